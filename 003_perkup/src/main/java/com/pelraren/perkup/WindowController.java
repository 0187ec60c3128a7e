package com.pelraren.perkup;

import java.awt.Window;

/**
 * Controls a <code>Window</code> by showing it for a certain amount of time
 * with a specified <code>WindowPresenter</code>.
 * <p>
 * This provides an easy way to fade and tween popup windows, and could be
 * extended to other uses.
 * 
 */
public class WindowController implements Runnable {

	private Window window;
	private WindowPresenter presenter;
	boolean singleShot = false;
	long displayTime = 2000;

	/**
	 * Creates a new <code>WindowController</code> for the specified window
	 * with the desired presentation.
	 * 
	 * @param window
	 *            the window to control
	 * @param presenter
	 *            how the window should be shown and hidden
	 */
	public WindowController(Window window, WindowPresenter presenter) {
		super();

		setWindow(window);
		setPresenter(presenter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		// Interrupting the sleep ends display early, and finally still hides the window.
		try {
			getPresenter().showWindow(getWindow());
			Thread.sleep(displayTime);
		} catch (InterruptedException e) {

		} finally {
			getPresenter().hideWindow(getWindow());
		}

		// Only single-shot controllers dispose the window; otherwise it is kept for reuse.
		if (singleShot)
			getWindow().dispose();
	}

	/**
	 * @return The presenter for the managed window.
	 */
	public WindowPresenter getPresenter() {
		return presenter;
	}

	/**
	 * Sets the window presentation method.
	 * 
	 * @param presenter
	 */
	public void setPresenter(WindowPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * @return The managed window.
	 */
	public Window getWindow() {
		return window;
	}

	/**
	 * Sets the managed window.
	 * 
	 * @param window
	 */
	public void setWindow(Window window) {
		this.window = window;
	}

}
