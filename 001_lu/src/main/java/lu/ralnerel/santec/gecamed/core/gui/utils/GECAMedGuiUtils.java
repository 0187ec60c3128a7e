package lu.ralnerel.santec.gecamed.core.gui.utils;

import com.toedter.calendar.JDateChooser;

/**
 * Widgets built the same way throughout the client.
 */
public class GECAMedGuiUtils
{
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	public static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm";

	/**
	 * @param withTime - whether the chooser also edits the time of day
	 * @return a date chooser in the client's date format
	 */
	public static JDateChooser getDateChooser(boolean withTime)
	{
		// Starts with no date. With time, a value reads e.g. 31.01.2024 14:30.
		return new JDateChooser(null, withTime ? DATE_TIME_FORMAT : DATE_FORMAT);
	}
}
