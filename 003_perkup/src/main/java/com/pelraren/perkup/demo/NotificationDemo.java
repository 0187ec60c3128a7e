package com.pelraren.perkup.demo;

import com.pelraren.perkup.Notifier;

import javax.swing.JPanel;

/**
 * Interface for our demo notifications.
 * 
 */
public interface NotificationDemo {

	/**
	 * Obtains the <code>Notifier</code> for this demo.
	 * 
	 * @return the <code>Notifier</code>
	 */
	public Notifier getNotifier();

	/**
	 * Gets the panel to show the user so they can play with the demo.
	 * 
	 * @return the panel/
	 */
	public JPanel getPanel();

	/**
	 * @return The human readable name of the demo, to be used as the tab name.
	 */
	public String getName();
}
