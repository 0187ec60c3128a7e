package lu.ralnerel.santec.gecamed.formeditor.gui.controller;

import java.awt.Color;

/**
 * Told when a colour chooser's colour changes: set by the program, or chosen by the user.
 */
public interface ColorChangeListener
{
	void colorChanged(Color c);

	/**
	 * Called after colorChanged when the user chose the colour.
	 */
	void colorChangedByAction(Color c);
}
