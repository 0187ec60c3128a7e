package com.pelraren.perkup;

import com.pelraren.perkup.swing.RenderingComponent;
import com.pelraren.perkup.swing.SimpleTile;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Shows notifications as a see-through tile drawn over the window of a component, in a layer of
 * that window's layered pane, for a while, and then removes the tile again.
 */
public class OverlayNotifier implements NotificationHandler {

	private Component covered;
	long displayTime = 2000;

	/**
	 * @param covered
	 *            the component whose window the notifications are drawn over
	 */
	public OverlayNotifier(Component covered) {
		super();
		this.covered = covered;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelraren.perkup.NotificationHandler#handleNotification(com.pelraren.perkup.Notification)
	 */
	public void handleNotification(final Notification notification) {
		// One-element arrays let the EDT runnable hand its results back to this thread.
		final RenderingComponent[] overlay = new RenderingComponent[1];
		final JLayeredPane[] layers = new JLayeredPane[1];

		try {
			// Throws if called on the EDT, so handleNotification must run on another thread. It
			// blocks that thread for displayTime.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JRootPane root = SwingUtilities.getRootPane(covered);
					// a component that is in no window has nothing to draw over
					if (root == null)
						return;

					SimpleTile tile = new SimpleTile(notification.getMessage(), notification.getIcon(),
							notification.getDescription());
					// Sizes the tile before doLayout so its children are laid out at the preferred
					// size.
					tile.setSize(tile.getPreferredSize());
					tile.doLayout();

					layers[0] = root.getLayeredPane();
					overlay[0] = new RenderingComponent(tile);
					// The overlay spans the whole layered pane.
					overlay[0].setBounds(0, 0, layers[0].getWidth(), layers[0].getHeight());
					layers[0].add(overlay[0], JLayeredPane.POPUP_LAYER);
					layers[0].repaint();
				}
			});

			// No window: nothing was added, so there is nothing to remove.
			if (overlay[0] == null)
				return;

			Thread.sleep(displayTime);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} finally {
			// Removal is queued on the EDT even after an interrupt or failure, whenever the
			// overlay was added.
			if (overlay[0] != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						layers[0].remove(overlay[0]);
						layers[0].repaint();
					}
				});
			}
		}
	}
}
