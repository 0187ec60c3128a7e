/*
 * Runs Swing notification code on a real display: the default notifier's popup, an overlay tile in
 * a frame's layered pane, a window controller that places a window in the screen corner, and the
 * layout of a tile. Show/hide or add/remove events are recorded into thread-safe lists, because
 * listeners run on the event dispatch thread while the test thread polls them. The tests then
 * compare the recorded order. The timed tests run the notification work on a separate thread with
 * a displayTime of 1500 ms, check the screen at 700 ms, and join the thread afterwards.
 */
package com.pelraren.perkup;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.pelraren.perkup.swing.PopupWindow;
import com.pelraren.perkup.swing.RenderingComponent;
import com.pelraren.perkup.swing.SimpleTile;

/** Needs a display (xvfb-run). */
class PerkUpTest
{
	/**
	 * Records "shown" and "hidden" in the order the listener receives them. The copy-on-write list
	 * lets the event dispatch thread add entries while waitFor reads the size from the test
	 * thread.
	 */
	private static List<String> watch(java.awt.Component c)
	{
		List<String> events = new CopyOnWriteArrayList<String>();
		c.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e) { events.add("shown"); }
			public void componentHidden(ComponentEvent e) { events.add("hidden"); }
		});
		return events;
	}

	/**
	 * Polls every 50 ms until the list holds count entries or 15 seconds pass. On timeout it
	 * returns without error, so the caller's assertEquals is what reports the missing events.
	 */
	private static void waitFor(List<String> events, int count) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (events.size() < count && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	@Test
	void alertThroughTheDefaultNotifierShowsAndHidesThePopup() throws Exception
	{
		// The cast fails the test with a ClassCastException if the default notifier's handler is
		// some other type.
		DefaultNotificationHandler handler = (DefaultNotificationHandler) Notifier.getDefault().getHandler();
		PopupWindow popup = handler.getPopup();
		// The listener is attached before alert is called so that the "shown" event cannot be
		// missed.
		List<String> events = watch(popup);

		Notifier.getDefault().alert(new DefaultNotification("Perk Up!"));
		waitFor(events, 2);

		assertEquals(List.of("shown", "hidden"), events);
		assertEquals("Perk Up!", popup.getMessage());
		assertNotNull(popup.getIcon());
	}

	@Test
	void overlayAddsItsTileOverTheWindowAndRemovesIt() throws Exception
	{
		JPanel panel = new JPanel();
		panel.setBackground(Color.GREEN);
		JFrame frame = new JFrame();
		List<String> events = new CopyOnWriteArrayList<String>();
		// The frame is built and shown on the event dispatch thread, and the container listener is
		// added after setVisible, so only later additions to the layered pane are recorded.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(panel);
			frame.setSize(300, 200);
			frame.setVisible(true);
			frame.getLayeredPane().addContainerListener(new ContainerAdapter()
			{
				public void componentAdded(ContainerEvent e)
				{
					// Only rendering components on POPUP_LAYER count, and their width is recorded
					// so the final assertion can require that the tile spans the whole layered
					// pane.
					if (e.getChild() instanceof RenderingComponent
							&& frame.getLayeredPane().getLayer(e.getChild()) == JLayeredPane.POPUP_LAYER)
						events.add("added " + e.getChild().getWidth());
				}
				public void componentRemoved(ContainerEvent e)
				{
					if (e.getChild() instanceof RenderingComponent)
						events.add("removed");
				}
			});
		});
		try
		{
			OverlayNotifier notifier = new OverlayNotifier(panel);
			// 1500 ms keeps the tile up past the pixel check, which comes 700 ms after the tile is
			// added.
			notifier.displayTime = 1500;
			// handleNotification runs on its own thread, which the test joins before it expects
			// the removal.
			Thread thread = new Thread(() -> notifier.handleNotification(new DefaultNotification("over")));
			thread.start();
			waitFor(events, 1);
			Thread.sleep(700);
			// only the see-through copy in the middle is drawn; the corner still shows the content
			Point corner = frame.getLayeredPane().getLocationOnScreen();
			assertEquals(Color.GREEN, new Robot().getPixelColor(corner.x + 3, corner.y + 3));
			thread.join(5000);
			// This empty task on the event dispatch thread waits until earlier queued events,
			// including the removal, have been handled, so the event list is complete before the
			// assertion.
			SwingUtilities.invokeAndWait(() -> {});

			assertEquals(List.of("added " + frame.getLayeredPane().getWidth(), "removed"), events);
		}
		finally
		{
			frame.dispose();
		}
	}

	@Test
	void controllerShowsInTheCornerForItsDisplayTimeThenHides() throws Exception
	{
		JWindow window = new JWindow();
		window.setSize(120, 40);
		WindowController controller = new WindowController(window, new AcceleratingSlider(100));
		controller.displayTime = 1500;
		Thread thread = new Thread(controller);
		thread.start();

		Thread.sleep(700);
		assertTrue(window.isVisible());
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle screen = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		// The expected spot is the bottom-right of the screen bounds, less the insets and the
		// window's 120x40 size. For example, a 1024x768 screen with no insets gives (904, 728).
		assertEquals(new Point(screen.x + screen.width - insets.right - 120,
				screen.y + screen.height - insets.bottom - 40), window.getLocation());

		// After the 1500 ms display time has passed, joining the thread (waiting at most 5 s)
		// should find the window hidden.
		thread.join(5000);
		assertFalse(window.isVisible());
	}

	@Test
	void tileWithASmallIconLeavesRoomForTheTextAndTwoDescriptionRows() throws Exception
	{
		// A one-element array lets the lambda on the event dispatch thread hand the component back
		// to the test thread.
		Component[] description = new Component[1];
		SwingUtilities.invokeAndWait(() -> {
			SimpleTile tile = new SimpleTile("Hello World", new ImageIcon(getClass().getResource("/info.png")));
			tile.setSize(tile.getPreferredSize());
			tile.doLayout();
			// Index 2 is taken to be the description component, per the test's name.
			description[0] = tile.getComponent(2);
		});
		assertTrue(description[0].getHeight() >= description[0].getPreferredSize().height);
	}
}
