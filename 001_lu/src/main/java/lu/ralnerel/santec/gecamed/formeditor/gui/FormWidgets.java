package lu.ralnerel.santec.gecamed.formeditor.gui;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import lu.ralnerel.santec.gecamed.core.gui.widgets.NamedComponent;

/**
 * Small helpers of the form editor's widgets.
 */
public class FormWidgets
{
	/** The date and time format values are exchanged in, whatever the user's locale. */
	public static final String INTERNATIONAL_DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** @return the number the text holds, or the default when it holds none */
	public static int parseInt(String text, int defaultValue)
	{
		try
		{
			// Null text also throws NumberFormatException, so it gives the default too. The text
			// is not trimmed, so " 5" gives the default.
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** @return the flag the text holds ("true" or "false"), or the default for any other text */
	public static boolean parseBool(String text, boolean defaultValue)
	{
		// Case is ignored. Null or any other text gives the default.
		if ("true".equalsIgnoreCase(text))
			return true;
		if ("false".equalsIgnoreCase(text))
			return false;
		return defaultValue;
	}

	/**
	 * Shows or hides a component together with the name written above it: the NamedComponent it
	 * stands in, or the component itself when it has no name.
	 */
	public static void setNamedComponentVisibility(JComponent component, boolean visible)
	{
		// The nearest NamedComponent the component lies in, or null when there is none.
		Component named = SwingUtilities.getAncestorOfClass(NamedComponent.class, component);
		(named != null ? named : component).setVisible(visible);
	}

	public static String formatAsInternationalDateAndTimeFormat(Date date)
	{
		// A new format each call, since SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat(INTERNATIONAL_DATE_AND_TIME_FORMAT).format(date);
	}
}
