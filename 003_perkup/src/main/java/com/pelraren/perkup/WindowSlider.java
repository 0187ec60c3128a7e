package com.pelraren.perkup;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Point2D;

/**
 * Slides a window up from below the bottom edge of the screen into the bottom-right corner of the
 * usable screen area, and back down again when it is hidden.
 * <p>
 * Both calls block until the motion has ended.
 * 
 * @see AcceleratingSlider
 */
public class WindowSlider implements WindowPresenter {

	/**
	 * Milliseconds between two moves.
	 */
	private static final long STEP_TIME = 15;

	private Window screenWindow;
	private long displayTime = 500;

	public WindowSlider() {
		super();
	}

	/**
	 * @param window
	 *            the window whose screen the slides take place on
	 */
	public WindowSlider(Window window) {
		this();
		this.screenWindow = window;
	}

	/**
	 * @param displayTime
	 *            the length of one slide in milliseconds
	 */
	public WindowSlider(long displayTime) {
		this();
		this.displayTime = displayTime;
	}

	/**
	 * @return the length of one slide in milliseconds
	 */
	public long getDisplayTime() {
		return displayTime;
	}

	public void showWindow(Window window) {
		Point2D.Float hidden = hiddenLocation(window);
		// Placed below the screen before it becomes visible, so it never shows at its old place.
		window.setLocation((int) hidden.x, (int) hidden.y);
		window.setVisible(true);
		moveWindow(hidden, shownLocation(window), window);
	}

	public void hideWindow(Window window) {
		moveWindow(new Point2D.Float(window.getX(), window.getY()), hiddenLocation(window), window);
		// Hidden only after it has left the screen.
		window.setVisible(false);
	}

	/**
	 * Moves the window from start to end in even steps spread over the display time.
	 */
	protected void moveWindow(Point2D.Float start, Point2D.Float end, Window window) {
		// For example, 500 / 15 gives 33 steps: 32 moves with sleeps (480 ms), then the final
		// jump. Times under 15 ms give one step, a direct jump to the end.
		long steps = Math.max(1, getDisplayTime() / STEP_TIME);

		try {
			for (long i = 1; i < steps; i++) {
				window.setLocation(
						(int) (start.x + (end.x - start.x) * i / steps),
						(int) (start.y + (end.y - start.y) * i / steps));
				Thread.sleep(STEP_TIME);
			}
		} catch (InterruptedException e) {
			// An interrupt ends the motion early with the flag restored; the window still lands at
			// the end.
			Thread.currentThread().interrupt();
		}

		window.setLocation((int) end.x, (int) end.y);
	}

	private GraphicsConfiguration getConfiguration(Window window) {
		// The screen comes from the window given to the constructor if any, else from the moving
		// window itself.
		Window screen = (screenWindow != null) ? screenWindow : window;
		GraphicsConfiguration gc = screen.getGraphicsConfiguration();

		// A window without a configuration falls back to the default screen.
		if (gc == null)
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice().getDefaultConfiguration();

		return gc;
	}

	private Point2D.Float shownLocation(Window window) {
		GraphicsConfiguration gc = getConfiguration(window);
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

		// The right and bottom insets keep the window clear of task bars.
		return new Point2D.Float(
				bounds.x + bounds.width - insets.right - window.getWidth(),
				bounds.y + bounds.height - insets.bottom - window.getHeight());
	}

	private Point2D.Float hiddenLocation(Window window) {
		Rectangle bounds = getConfiguration(window).getBounds();

		// Same x as the shown place, with y at the screen's bottom edge, ignoring insets.
		return new Point2D.Float(shownLocation(window).x, bounds.y + bounds.height);
	}
}
