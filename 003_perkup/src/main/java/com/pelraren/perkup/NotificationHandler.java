package com.pelraren.perkup;

/**
 * Interface for handlers of notifications.
 * 
 */
public interface NotificationHandler {
	/**
	 * Handles the alert synchronously.
	 * 
	 * @param notification
	 *            the alert
	 */
	public void handleNotification(Notification notification);

}
