package lu.ralnerel.santec.gecamed.billing.utils.rules;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.RateIndex;

/**
 * What the billing rules work on: an invoice, its acts grouped by day, the patient's age, and the
 * rate chapters of the codes (resources/rates.properties: code=chapter label).
 */
public class RulesObjectsHolder
{
	private static final Map<String, String> c_IndexLabelsByCode = new HashMap<String, String>();

	static
	{
		Properties rates = new Properties();
		// The path is relative to this class's package.
		try (InputStream stream = RulesObjectsHolder.class.getResourceAsStream("resources/rates.properties"))
		{
			rates.load(stream);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read the rates", e);
		}
		for (String code : rates.stringPropertyNames())
			c_IndexLabelsByCode.put(code, rates.getProperty(code).trim());
	}

	private final Invoice invoice;

	public RulesObjectsHolder(Invoice invoice)
	{
		this.invoice = invoice;
	}

	public Invoice getInvoice()
	{
		return invoice;
	}

	/** @return the invoice's acts by day, the days in order and each day's acts by time */
	public List<List<Act>> getSortedActs()
	{
		// Days are keyed as yyyy-MM-dd, so the string order is date order. Undated acts go under
		// "" and come first.
		TreeMap<String, List<Act>> days = new TreeMap<String, List<Act>>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (Act act : invoice.getActs())
			days.computeIfAbsent(act.getPerformedDate() == null ? "" : day.format(act.getPerformedDate()), d -> new ArrayList<Act>())
					.add(act);
		List<List<Act>> sorted = new ArrayList<List<Act>>(days.values());
		for (List<Act> acts : sorted)
			acts.sort(Comparator.comparing(Act::getPerformedDate, Comparator.nullsFirst(Comparator.naturalOrder())));
		return sorted;
	}

	/** @return the patient's age in whole years on the day of the act, -1 when it is not known */
	public int getPatientAgeOnDayOfAct(Act act)
	{
		// An unknown age gives -1, so rules must check for it before comparing ages.
		if (invoice.getPatient() == null || invoice.getPatient().getBirthDate() == null || act.getPerformedDate() == null)
			return -1;
		Calendar birth = calendar(invoice.getPatient().getBirthDate());
		Calendar day = calendar(act.getPerformedDate());
		// For example, someone born 15 June 2000 is 10 by years on 14 June 2010, but one less
		// because the birthday has not come yet, so 9.
		int age = day.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (day.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| day.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
			age--;
		return age;
	}

	private static Calendar calendar(Date date)
	{
		// Uses the default time zone, so the day a date falls on follows the server's zone.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	public static RateIndex getRateIndex(String label)
	{
		return new RateIndex(label, c_IndexLabelsByCode);
	}

	/** @return the codes of the chapter and its sub-chapters */
	public static Collection<String> getAllCodesOfRateIndex(RateIndex index)
	{
		Collection<String> codes = new ArrayList<String>();
		// Codes come out in no set order.
		for (String code : c_IndexLabelsByCode.keySet())
			if (index.includesCode(code))
				codes.add(code);
		return codes;
	}

	/** @return the label of the code's chapter, "" for an unknown code */
	public static String getIndexLabelOfCode(String code)
	{
		String label = c_IndexLabelsByCode.get(code);
		return label == null ? "" : label;
	}

	/** @return whether the label of the act's chapter matches the regular expression */
	public static boolean indexIncludes(String regex, Act act)
	{
		// The whole label must match. An unknown code is tested as "".
		return getIndexLabelOfCode(act.getCode()).matches(regex);
	}
}
