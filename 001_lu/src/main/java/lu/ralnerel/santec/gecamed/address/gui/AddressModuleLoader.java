package lu.ralnerel.santec.gecamed.address.gui;

import java.net.URL;

import javax.swing.ImageIcon;

import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Sets up the address module: its translations and its icons (address/gui/resources).
 */
public class AddressModuleLoader
{
	/**
	 * Absolute class path, so the lookup does not depend on the package of the calling class.
	 */
	private static final String c_Resources = "/lu/ralnerel/santec/gecamed/address/gui/resources/";

	/** Adds the module's translations. */
	public static void InitAddressModule()
	{
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.address.gui.resources.AddressResources");
	}

	/** @return the module's icon of the name */
	public static ImageIcon getIconResource(String name)
	{
		URL url = AddressModuleLoader.class.getResource(c_Resources + name);
		// Null when the resource is missing, rather than an empty icon.
		return url == null ? null : new ImageIcon(url);
	}
}
