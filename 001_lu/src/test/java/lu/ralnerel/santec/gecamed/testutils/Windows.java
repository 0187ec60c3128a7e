package lu.ralnerel.santec.gecamed.testutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

/** Test helper: waits for a window the program opens (a dialog, a chooser). */
public final class Windows
{
	/** @return the first component of the type that a showing window is or holds, once there is one */
	public static <T extends Component> T showing(Class<T> type, int seconds) throws InterruptedException
	{
		// Polls every 50 ms. The deadline is checked only after a full scan, so at least one scan
		// runs even with zero seconds.
		for (long end = System.currentTimeMillis() + seconds * 1000L;; Thread.sleep(50))
		{
			for (Window window : Window.getWindows())
			{
				T found = window.isShowing() ? find(window, type) : null;
				if (found != null)
					return found;
			}
			assertTrue(System.currentTimeMillis() < end, "no " + type.getSimpleName() + " shown");
		}
	}

	/**
	 * Depth-first search: the component itself wins over its children, and earlier children win
	 * over later ones.
	 */
	private static <T extends Component> T find(Component component, Class<T> type)
	{
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
