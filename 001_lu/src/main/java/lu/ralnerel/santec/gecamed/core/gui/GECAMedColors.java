package lu.ralnerel.santec.gecamed.core.gui;

import java.awt.Color;

/**
 * The colours of the client.
 */
public class GECAMedColors
{
	/** The colour of field captions. */
	public static final Color c_LabelColor = new Color(0x33, 0x4d, 0x80);
}
