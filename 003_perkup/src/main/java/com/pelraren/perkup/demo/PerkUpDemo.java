/*
 * Builds the demo frame, where each demo's panel becomes a tab. A footer button sends a sample
 * notification through the notifier of whichever demo's tab is selected. A map from panel to demo
 * leads from the selected tab back to its demo.
 */
package com.pelraren.perkup.demo;

import com.pelraren.perkup.DefaultNotification;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PerkUpDemo extends JFrame implements ActionListener {

	JTabbedPane demoTabs = new JTabbedPane();
	Map<JPanel, NotificationDemo> demos = new HashMap<JPanel, NotificationDemo>();
	
	JButton showPopup;
	
	public PerkUpDemo() {
		getContentPane().add(demoTabs, BorderLayout.CENTER);
		
		// add our demos
		addDemo(new DefaultNotificationDemo());
		addDemo(new OverlayNotificationDemo());
		
		JPanel footer = new JPanel();
		footer.add(getShowPopup());
		
		getContentPane().add(footer, BorderLayout.SOUTH);
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	protected void addDemo(NotificationDemo demo) {
		// The panel is the map key, so a demo whose panel is already registered is skipped. This
		// only works because getPanel returns the same panel on every call.
		if (!demos.containsKey(demo.getPanel())) {
			demos.put(demo.getPanel(), demo);
			demoTabs.add(demo.getPanel(), demo.getName());
		}
	}
	
	protected JButton getShowPopup() {
		if (showPopup == null) {
			showPopup = new JButton("Show popup");
			showPopup.setToolTipText("Displays a sample popup alert.");
			showPopup.addActionListener(this);
		}
		
		return showPopup;
	}
	
	/**
	 * Sends a sample notification through the demo of the selected tab.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == showPopup) {
			DefaultNotification n = new DefaultNotification(this, "Perk Up!", "Have a look around.");
			// The selected tab component is a demo panel, which is used to look up its demo. With
			// no tab selected the result is null and nothing is sent.
			NotificationDemo demo = demos.get(demoTabs.getSelectedComponent());
			if (demo != null)
				demo.getNotifier().alert(n);
		}
	}
	
	public static void main(String[] argv) {
		PerkUpDemo demo = new PerkUpDemo();
		demo.pack();
		demo.show();
		demo.setSize(312, 384);
		demo.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
