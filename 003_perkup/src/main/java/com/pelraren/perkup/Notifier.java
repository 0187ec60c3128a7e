package com.pelraren.perkup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main class of the PerkUp notification system.
 * <p>
 * This class is responsible for distributing alerts asynchronously.
 * 
 */
public class Notifier {

	/**
	 * A single daemon worker hands queued alerts, one at a time in arrival order, to the handler,
	 * so it never keeps the JVM alive.
	 */
	private class AlertThread implements Runnable {

		private List alerts = Collections.synchronizedList(new ArrayList(4));
		private Thread alertThread;

		public AlertThread() {
			super();
		}

		public void start() {
			if (alertThread == null) {
				alertThread = new Thread(this, "AlertThread");
				alertThread.setDaemon(true);
				alertThread.start();
			}
		}

		public void stop() {
			Thread oldThread = alertThread;

			alertThread = null;

			if (oldThread != null) {
				oldThread.interrupt();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			Thread currentThread = Thread.currentThread();

			// Runs until stop clears alertThread; the interrupt then wakes getAlert, which returns
			// null.
			while (currentThread == alertThread) {
				Notification alert = getAlert();

				if (alert != null)
					handler.handleNotification(alert);
			}
		}

		/**
		 * notify wakes the worker that is blocked in getAlert, since both methods lock this
		 * object.
		 */
		synchronized public void addAlert(Notification alert) {
			alerts.add(alert);
			notify();
		}

		synchronized public Notification getAlert() {
			Object alert = null;

			try {
				// Looping guards against spurious wakeups; on interrupt the method returns null
				// instead of throwing.
				while (alerts.isEmpty()) {
					wait();
				}

				alert = alerts.remove(0);
			} catch (InterruptedException e) {}

			return (Notification) alert;
		}

	}

	private static Notifier perkup;

	/**
	 * Returns the default Notifier
	 * 
	 * @return the default Notifier
	 */
	public static Notifier getDefault() {

		// Lazy creation without locking; two threads calling this at once could each create a
		// Notifier.
		if (perkup == null)
			perkup = new Notifier();

		return perkup;
	}

	private AlertThread alertThread;
	private NotificationHandler handler = new DefaultNotificationHandler();

	/**
	 * Creates an alert with a simple string message.
	 * 
	 * @param message
	 */
	public void alert(String message) {
		alert(new DefaultNotification(message));
	}

	/**
	 * Adds an alert to the alert queue.
	 * 
	 * @param alert
	 *            the alert
	 */
	public void alert(Notification alert) {
		// The worker is started on the first alert, not when the Notifier is built.
		if (alertThread == null) {
			alertThread = new AlertThread();

			// start the thread
			alertThread.start();
		}

		alertThread.addAlert(alert);
	}

	/**
	 * @return a handler for notifications.
	 */
	public NotificationHandler getHandler() {
		return handler;
	}

	/**
	 * Sets the notification handler.
	 * 
	 * @param handler
	 */
	public void setHandler(NotificationHandler handler) {
		this.handler = handler;
	}

}
