/*
 * Demo entry for the default notifier: it names the demo, hands out Notifier.getDefault, and
 * supplies a panel with wrapped text that describes the sliding popup.
 */
package com.pelraren.perkup.demo;

import com.pelraren.perkup.Notifier;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DefaultNotificationDemo implements NotificationDemo {

	JPanel demoPanel;

	public String getName() {
		return "Default Notification";
	}

	public Notifier getNotifier() {
		return Notifier.getDefault();
	}

	public JPanel getPanel() {

		// The panel is built on the first call, and the same panel is returned afterwards.
		if (demoPanel == null) {

			demoPanel = new JPanel();
			demoPanel.setLayout(new BorderLayout());

			JTextArea text = new JTextArea("This is the default notification demo.\n\nThe alert is shown in a small popup window that slides up into the bottom-right corner of the screen, stays there for a moment and then slides away again. Alerts are queued and shown one after the other.");
			text.setLineWrap(true);
			text.setWrapStyleWord(true);

			demoPanel.add(text, BorderLayout.CENTER);
		}

		return demoPanel;
	}
}
