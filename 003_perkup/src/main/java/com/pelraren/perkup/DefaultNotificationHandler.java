package com.pelraren.perkup;

import com.pelraren.perkup.swing.PopupWindow;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Shows notifications in a sliding popup window.
 */
public class DefaultNotificationHandler implements NotificationHandler {
	
	private PopupWindow popup;
	private WindowController controller;
	
	private Icon defaultIcon;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.NotificationHandler#handleNotification(com.pelraren.perkup.Notification)
	 */
	public void handleNotification(Notification notifcation) {
		// set the contents of the popup
		getPopup().setMessage(notifcation.getMessage());
		getPopup().setDescription(notifcation.getDescription());
		
		Icon icon = notifcation.getIcon();
		
		// A notification without an icon gets the shared default icon.
		if (icon == null)
			icon = getDefaultIcon();
			
		
		getPopup().setIcon(icon);
		
		// ensure the popup is made the right size
		getPopup().pack();
		
		// run the window controller to show the popup
		getWindowController().run();
	}
	
	/**
	 * @return the windowController
	 */
	public WindowController getWindowController() {
		// Built lazily and bound to the popup that exists at that time.
		if (controller == null)
			controller = new WindowController(getPopup(), new WindowSlider());

		return controller;
	}

	/**
	 * @return the popup
	 */
	public PopupWindow getPopup() {
		if (popup == null)
			popup = new PopupWindow();

		return popup;
	}

	/**
	 * Sets the popup
	 * 
	 * @param popup
	 *            the new alert window
	 */
	public void setPopup(PopupWindow popup) {
		// The controller is pointed at the new popup first; that call may create the controller
		// around the old popup before it is replaced.
		getWindowController().setWindow(popup);
		this.popup = popup;
	}
	/**
	 * @return the default icon
	 */
	public Icon getDefaultIcon() {
		// Loaded from the classpath root on first use; if the resource is absent, getResource
		// returns null.
		if (defaultIcon == null)
			defaultIcon = new ImageIcon(getClass().getResource("/info_big.png"));
		
		return defaultIcon;
	}

	/**
	 * @param defaultIcon the defaultIcon to set
	 */
	public void setDefaultIcon(Icon defaultIcon) {
		this.defaultIcon = defaultIcon;
	}
}
