package lu.ralnerel.santec.gecamed.billing.utils.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;

/**
 * Sets the date/time suffixes N, D and F and the age suffixes E and V on the acts of an invoice,
 * one day at a time.
 */
public class SuffixHandler {

	/**
	 * Acts which should be excluded 
	 * for any reason from Night/Holiday/Sunday suffix setting.
	 */
	private static Collection<String> actsExcludedFromDateAndTimeSuffixes = new HashSet<String>();
	
	/**
	 * Single codes to exclude. The list is empty, so only the codes of the listed indexes are
	 * excluded when the class loads.
	 */
	private static final String[] codesExcludedFromDateAndTimeSuffixes = new String[] {};
	
	/**
	 * Given indexes are here to exclude automatically all their acts
	 */
	private static final String[] indexesExcludedFromDateAndTimeSuffixes = new String[] { "T_6_1_1" };
	
	static {
		// Some acts should be excluded from consideration for computing day and night suffixes
		// Extend this list according to your needs.
		for (String index : indexesExcludedFromDateAndTimeSuffixes)
			for (String exclude : RulesObjectsHolder.getAllCodesOfRateIndex(RulesObjectsHolder.getRateIndex(index)))
				actsExcludedFromDateAndTimeSuffixes.add(exclude);
		// Runs once when the class loads, so the rate index must be resolvable by then.
		for (String exclude : codesExcludedFromDateAndTimeSuffixes)
			actsExcludedFromDateAndTimeSuffixes.add(exclude);
	}
	
	// Add a particular act to the acts that cannot be affected day/holiday/sunday date/time suffixes
	public static void excludeFromDayAndTimeSuffixes(String code) {
		// Exclusions are static and never removed, so they hold for every invoice processed
		// afterwards.
		actsExcludedFromDateAndTimeSuffixes.add(code);
	}
	
	public static void excludeFromDayAndTimeSuffixes(Collection<String> codes) {
		actsExcludedFromDateAndTimeSuffixes.addAll(codes);
	}	
	
	public static boolean isExcludedFromDayAndTimeSuffixes(String code) {
		return actsExcludedFromDateAndTimeSuffixes.contains(code);
	}
	
	
	/**
	 * A is not cleared, because setAgeSuffixes reads it to decide on V.
	 */
	public static void resetSuffixes(Invoice invoice) {
		for (Act act : invoice.getActs()) {
			act.clearSuffix('N');
			act.clearSuffix('D');
			act.clearSuffix('F');
			act.clearSuffix('E');
			act.clearSuffix('R');
			act.clearSuffix('V');
		}
	}	
	
	/**
	 * The day and time step ends by monetizing the invoice. Age suffixes are set after that and
	 * are not monetized here.
	 */
	public static void setSuffixes(RulesObjectsHolder roh) {
		setDayAndTimeSuffixes(roh);
		setAgeSuffixes(roh);
	}
	
	/**
	 * Make sure you are not overwriting some suffixes you manually set before.
	 */
	private static void setDayAndTimeSuffixes(RulesObjectsHolder roh) {
		for (List<Act> actsOfDay : roh.getSortedActs()) {
			// An empty or null day ends the whole loop, so later days get no suffixes and
			// monetize() is not called.
			if (actsOfDay == null || actsOfDay.size() <= 0)
				return;

			//check if the first (and all) is day/holiday/night act
			Act firstAct = actsOfDay.get(0);
			// Sunday and holiday are read from the first act only, so all acts of one list must
			// share the same date.
			boolean isSunday = firstAct.performedOnSunday();
			boolean isHoliday = firstAct.performedOnHoliday();
			
			//check if specific acts are performed
			HashSet<String> codesOfDay = new HashSet<String>();
			for (Act act : actsOfDay)
				codesOfDay.add(act.getCode());
			
			// V26: no day/night suffix
			if (codesOfDay.contains("V26"))
				continue;
			
			// Any V26 act on a day keeps every act of that day free of day/night suffixes.
			for (Act act : actsOfDay)
				setDayAndTimeSuffixes(act, isSunday, isHoliday);
				
		}
		
		// Cumulate annotations on suffixes to cost
		roh.getInvoice().monetize();
	}

	
	/**
	 * Make sure you are not overwriting some suffixes you manually set before.
	 * The patient age used is the age on the day of each act.
	 */
	private static void setAgeSuffixes(RulesObjectsHolder roh) {
		
		for (List<Act> actsOfDay : roh.getSortedActs()) {
			if (actsOfDay == null || actsOfDay.isEmpty())
				continue;
			// Age is read once per day, from the first act of that day.
			Integer age = null;
			for (Act act : actsOfDay) {
				if (age == null) {
					age = roh.getPatientAgeOnDayOfAct(act);
					// A negative age leaves the rest of that day without E or V suffixes.
					if (age < 0)
						break;
				} 
				
				// E applies under 14 to T_5_1_2 and T_1_4_2, but to the T_1_6 indexes only under
				// 6. Age 5 qualifies for all three, age 10 only for the first two.
				if (age < 14) { 
					String rateIndexKey = RulesObjectsHolder.getIndexLabelOfCode(act.getCode());
					if (rateIndexKey.equals("T_5_1_2") || rateIndexKey.equals("T_1_4_2")
							|| (age < 6 && rateIndexKey.startsWith("T_1_6"))) {
						act.setSuffix('E');
					}
				}

				if (act.suffixAlreadySet('A')) {
					// Acts of the D/G indexes lose their A suffix
					if (RulesObjectsHolder.indexIncludes("D?G(_[1-9][0-9]?)*", act)) {
						act.clearSuffix('A');
						continue;
					}

					// Other acts with an A suffix get a V suffix if the patient is aged 75 or more or under 14
					if (age < 75 && age >= 14)
						continue;
					// Age 80 or 13 gets V; age 40 keeps only A.
					act.setSuffix('V');
				}	
			}
		}
	}	
	
	
	private static void setDayAndTimeSuffixes(Act act, boolean sunday, boolean holiday) {
		String code = act.getCode();
		if (isExcludedFromDayAndTimeSuffixes(code))
			return;
		if (!RulesObjectsHolder.getRateIndex("T").includesCode(code)) 
			return;
		if (act.isRental() || act.isMaterial()) 
			return;
		
		// Night runs from 20:00 to 06:59 and wins over Sunday, which wins over holiday. A Sunday
		// act at 6 gets N; at 10 it gets D.
		int hour = act.getPerformedHour();
		if (hour >= 20 || hour < 7)
			act.setSuffix('N');
		else if (sunday)
			act.setSuffix('D');
		else if (holiday)
			act.setSuffix('F');
	}
	
}
