/*
 * A button whose background shows the current colour; a click opens the Swing colour dialog, and a
 * chosen colour is set on the button and reported to the registered listeners.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;

import lu.ralnerel.santec.gecamed.formeditor.gui.controller.ColorChangeListener;

/**
 * A button showing a colour; clicked, it lets the user choose another.
 */
public class GECAMedColorChooser extends JButton
{
	private static final long serialVersionUID = 1L;

	private final List<ColorChangeListener> listeners = new ArrayList<ColorChangeListener>();
	private Color color = Color.BLACK;

	public GECAMedColorChooser(final Component parent, final String title)
	{
		setText(" ");
		setBackground(color);
		addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(parent, title, color);
			// A cancelled dialog returns null, leaving the colour and listeners untouched. A
			// chosen colour reaches each listener twice: colorChanged from setColor, then
			// colorChangedByAction.
			if (chosen != null)
			{
				setColor(chosen);
				for (ColorChangeListener l : listeners)
					l.colorChangedByAction(chosen);
			}
		});
	}

	/**
	 * Changes made by code notify only colorChanged, so listeners can tell them from the user's
	 * choices.
	 */
	public void setColor(Color c)
	{
		color = c;
		setBackground(c);
		for (ColorChangeListener l : listeners)
			l.colorChanged(c);
	}

	public Color getColor()
	{
		return color;
	}

	public void addColorChangeListener(ColorChangeListener l)
	{
		listeners.add(l);
	}
}
