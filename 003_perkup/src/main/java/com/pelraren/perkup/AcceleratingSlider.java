/*
 * Slides a window from a start point to an end point over the display time. The distance covered
 * grows with the square of the elapsed fraction, so movement starts slowly and speeds up.
 */
package com.pelraren.perkup;

import java.awt.Window;
import java.awt.geom.Point2D;

/**
 * A <code>WindowSlider</code> whose movement speeds up over the display time.
 * 
 * @see WindowSlider
 * 
 */
public class AcceleratingSlider extends WindowSlider {

	public AcceleratingSlider() {
		super();
	}

	public AcceleratingSlider(Window window) {
		super(window);
	}

	public AcceleratingSlider(long displayTime) {
		super(displayTime);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.WindowSlider#moveWindow(java.awt.geom.Point2D$Float,
	 *      java.awt.geom.Point2D$Float, java.awt.Window)
	 */
	protected void moveWindow(
			Point2D.Float start,
			Point2D.Float end,
			Window window) {

		long time = System.currentTimeMillis();
		long endTime = time + getDisplayTime();
		float status;
		double p;

		while ((time = System.currentTimeMillis()) < endTime) {

			status = (endTime - time);

			// The status is a float, so this division is fractional. With a 1000 ms display time
			// and 500 ms left, p is 0.5 and then 0.25 after squaring.
			p = (1 - status / getDisplayTime());
			p = p*p;

			window.setLocation(
					(int) ((end.x - start.x) * p + start.x),
					(int) ((end.y - start.y) * p + start.y));
		}

		// The loop can end before p reaches 1, so the window is placed exactly at the end point.
		window.setLocation((int) end.x, (int) end.y);

	}
}
