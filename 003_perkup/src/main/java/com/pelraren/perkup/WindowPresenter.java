package com.pelraren.perkup;

import java.awt.Window;

/**
 * Interface used by <code>WindowController</code> to show and hide windows.
 * <p>
 * Windows are also responsible for removing themselves if need be.
 * 
 * @see WindowController
 * @see AcceleratingSlider
 * @see WindowSlider
 * 
 */
public interface WindowPresenter {

	/**
	 * Shows the window, and will continue displaying the window until
	 * <code>hideWindow</code> is called.
	 * 
	 * @param window
	 */
	void showWindow(Window window);

	/**
	 * Hides the window. This does not remove it, but should dispose of almost
	 * any native resources.
	 * 
	 * @param window
	 */
	void hideWindow(Window window);
}
