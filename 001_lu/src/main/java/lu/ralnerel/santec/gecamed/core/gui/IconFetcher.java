package lu.ralnerel.santec.gecamed.core.gui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads a module's own icons, from the resources/icons folder beside its class.
 */
public class IconFetcher
{
	public static final int MINI_SIZE = 12;

	/** @return the module's icon of the name at 12 pixels, blank when the module has none */
	public static ImageIcon getMiniIcon(Class<?> module, String name)
	{
		// The name resolves against the module class's package, e.g. a module in .../patient/gui
		// reads .../patient/gui/resources/icons/name.
		URL url = module.getResource("resources/icons/" + name);
		if (url == null)
			return new ImageIcon(new java.awt.image.BufferedImage(MINI_SIZE, MINI_SIZE, java.awt.image.BufferedImage.TYPE_INT_ARGB));
		return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(MINI_SIZE, MINI_SIZE, Image.SCALE_SMOOTH));
	}
}
