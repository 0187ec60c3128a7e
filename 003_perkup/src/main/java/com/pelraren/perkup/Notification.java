package com.pelraren.perkup;

import javax.swing.Icon;

/**
 * Interface for basic alerts
 * 
 */
public interface Notification {
	/**
	 * @return a brief message describing the alert
	 */
	public String getMessage();
	
	/**
	 * @return a more detailed description of the alert
	 */
	public String getDescription();
	
	/**
	 * @return an icon representing the alert
	 */
	public Icon getIcon();

	/**
	 * @return the priority of the alert
	 */
	public NotificationPriority getPriority();
	
	/**
	 * @return the source of the alert, or <code>null</code> if non specified
	 */
	public Object getSource();
	
}
