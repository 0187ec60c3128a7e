package com.pelraren.perkup;

/**
 * Priority of a notification.
 * 
 * @see Notification#getPriority()
 */
public enum NotificationPriority {
	/**
	 * The only constant, so every priority compares equal to NORMAL.
	 */
	NORMAL
}
