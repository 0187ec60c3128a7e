package com.pelraren.perkup;

import javax.swing.Icon;

/**
 * 
 * @see Notification
 */
public class DefaultNotification implements Notification {

	/**
	 * Any of these fields may be null; the shorter constructors leave the unused ones null.
	 */
	String message;
	String description;
	Icon icon;
	Object source;

	/**
	 * Constructs a new notification.
	 * 
	 * @param source
	 * @param message
	 * @param description
	 * @param icon
	 * @see Notification
	 * @see Notification#getMessage()
	 * @see Notification#getSource()
	 * @see Notification#getDescription()
	 * @see Notification#getIcon()
	 */
	public DefaultNotification(
			Object source,
			String message,
			String description,
			Icon icon) {
		super();
		this.message = message;
		this.source = source;
		this.description = description;
		this.icon = icon;
	}
	/**
	 * Constructs a notification without a specific icon.
	 * 
	 * @param source
	 * @param message
	 * @param description
	 */
	public DefaultNotification(
			Object source,
			String message,
			String description) {
			// A null icon makes handlers that check for it, such as the default handler, use their
			// own default icon.
			this(source, message, description, null);
	}
	/**
	 * Constructs a notification without a description or icon.
	 * 
	 * @param source
	 * @param message
	 */
	public DefaultNotification(
			Object source,
			String message) {
		this(source, message, null, null);
	}

	/**
	 * Constructs a notification with only a message.
	 * 
	 * @param message
	 */
	public DefaultNotification(
			String message) {
		// With no source given, getSource returns null, as the interface allows.
		this(null, message, null, null);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.Notification#getMessage()
	 */
	public String getMessage() {
		return message;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.Notification#getSource()
	 */
	public Object getSource() {
		return source;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.Notification#getPriority()
	 */
	public NotificationPriority getPriority() {
		// Every notification of this class has NORMAL priority, whatever it holds.
		return NotificationPriority.NORMAL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.Notification#getDescription()
	 */
	public String getDescription() {
		return description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.Notification#getIcon()
	 */
	public Icon getIcon() {
		return icon;
	}
}
