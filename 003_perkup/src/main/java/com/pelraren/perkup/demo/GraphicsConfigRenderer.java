/*
 * Shows list entries that are graphics configurations as their device ID and screen size. Any
 * other value keeps the text the default renderer gives it.
 */
package com.pelraren.perkup.demo;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class GraphicsConfigRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// The superclass call sets the colours, font and default text first. Only the text is
		// replaced below.
		super.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);

		if (value instanceof GraphicsConfiguration) {
			GraphicsConfiguration gc = (GraphicsConfiguration) value;
			Rectangle rect = gc.getBounds();

			setText(gc.getDevice().getIDstring() + " (" + rect.getWidth() + "x"
					+ rect.getHeight() + ")");
		}
		
		return this;
	}
}
