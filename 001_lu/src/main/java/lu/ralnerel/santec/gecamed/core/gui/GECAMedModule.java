package lu.ralnerel.santec.gecamed.core.gui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A module of the client, shown as a tab of the main frame; and the client's common icons
 * (core/gui/resources/icons).
 */
public abstract class GECAMedModule extends GECAMedTab
{
	private static final long serialVersionUID = 1L;

	/**
	 * An absolute classpath path, so the lookup works the same whatever the package of the calling
	 * module.
	 */
	private static final String c_IconFolder = "/lu/ralnerel/santec/gecamed/core/gui/resources/icons/";

	/** @return the common icon of the name at 16 pixels */
	public static ImageIcon getSmallIcon(String name)
	{
		return getScaledIcon(name, 16);
	}

	/** @return the common icon of the name at the size in pixels */
	public static ImageIcon getScaledIcon(String name, int size)
	{
		URL url = GECAMedModule.class.getResource(c_IconFolder + name);
		// A missing icon yields a transparent square of the asked size, so callers never get null
		// and layouts keep their spacing.
		if (url == null)
			return new ImageIcon(new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB));
		return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/** @return the tab the main frame shows now */
	public static JComponent getCurrentModule()
	{
		// Null while the main frame has no tab.
		return MainFrame.getInstance().getCurrentTab();
	}
}
