package lu.ralnerel.santec.gecamed.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Accident numbers as the health insurance asks for them.
 */
public class AccidentNumberFormatter
{
	/** @return the number of an accident that has none of its own: "U" and its date, e.g. U20240131 */
	public static String getAccidentNumber(Date accidentDate)
	{
		// Without a date the result is "", not "U".
		if (accidentDate == null)
			return "";
		// A new format is made on each call, so calls from several threads never share a
		// SimpleDateFormat.
		return "U" + new SimpleDateFormat("yyyyMMdd").format(accidentDate);
	}
}
