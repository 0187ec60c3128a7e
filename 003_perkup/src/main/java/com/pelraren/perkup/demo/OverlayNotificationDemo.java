/*
 * Provides the overlay demo tab as a panel of wrapped text, along with its own Notifier whose
 * handler is an OverlayNotifier built on that same panel. Both the panel and the notifier are
 * created on first request and reused afterwards.
 */
package com.pelraren.perkup.demo;

import com.pelraren.perkup.Notifier;
import com.pelraren.perkup.OverlayNotifier;
import com.pelraren.perkup.swing.RenderingComponent;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OverlayNotificationDemo implements NotificationDemo {

	Notifier overlayAlerter;
	JPanel demoPanel;
	
	public String getName() {
		return "Overlay Notification";
	}
	
	public Notifier getNotifier() {
		if (overlayAlerter == null) {
			overlayAlerter = new Notifier();
			// getPanel() creates the demo panel if needed, so the overlay handler is attached to
			// the same panel shown in the tab.
			overlayAlerter.setHandler(new OverlayNotifier(getPanel()));
		}
		
		return overlayAlerter;
	}
	
	public JPanel getPanel() {
		
		if (demoPanel == null) {
			
			demoPanel = new JPanel();
			demoPanel.setLayout(new BorderLayout());
			
			JTextArea text = new JTextArea("This is the overlay notification demo.  As you'll see, it has some rendering issues at the moment.  However once they'r sorted out, it should really be a rather neat notifier.\n\nThis displays a transparent alert over the current application window. It also supports filtering of the notification.\n\nAnyone with some Java/Swing experience might want to have a look at "+RenderingComponent.class.getName()+", and perhaps you can help sort out what is going on.");
			// Word wrapping keeps the long explanation within the panel's width instead of one
			// very long line.
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			
			demoPanel.add(text, BorderLayout.CENTER);
		}
		
		return demoPanel;
	}
}
