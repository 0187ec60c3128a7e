/*
 * Runs the billing rules on invoices, patients and acts built only in memory. RulesObjectsHolder
 * wraps an invoice; SuffixHandler sets time-of-day, holiday and age suffixes on its acts, and
 * UnionAct groups same-day acts under one main act and restores them. The only container step is
 * initializing the factors once before all tests. Every act has a key value of 40, so suffix
 * effects show as amounts such as 52 on a Sunday and 60 at night.
 */
package lu.ralnerel.santec.gecamed.billing.utils.rules;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.session.beans.InvoiceBean;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.InvoiceInterface;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.testutils.Container;

class BillingRulesTest
{
	/**
	 * initializeFactors runs once before the tests, all of which compute suffixes or amounts after
	 * it.
	 */
	@BeforeAll
	static void factors() throws Exception
	{
		Container.start();
		((InvoiceInterface) ManagerFactory.getRemote(InvoiceBean.class)).initializeFactors();
	}

	/**
	 * Same 1-based month as in the other tests: at(2024, 3, 3, 10) is Sunday 3 March 2024 at
	 * 10:00.
	 */
	static Date at(int year, int month, int date, int hour)
	{
		return new GregorianCalendar(year, month - 1, date, hour, 0).getTime();
	}

	static Act act(Invoice invoice, String code, Date performed, String suffixes)
	{
		// The act is added to the invoice and also returned, so the test can read the suffixes and
		// amount the rules set on that same object. Its starting suffixes are taken as given, for
		// example "A".
		Act act = new Act();
		act.setCode(code);
		act.setCoefficient(1d);
		act.setKeyValue(40d);
		act.setPerformedDate(performed);
		act.setSuffixes(suffixes);
		invoice.getActs().add(act);
		return act;
	}

	static Invoice invoiceFor(Date birthDate)
	{
		Patient patient = new Patient();
		patient.setBirthDate(birthDate);
		Invoice invoice = new Invoice();
		invoice.setPatient(patient);
		return invoice;
	}

	@Test
	void nightSundayHolidayAndAgeSuffixesAreSetDayByDay()
	{
		// Born 1 June 1945, the patient is 78 on 6 March 2024, which is why C3 gets V beside A.
		// The dates are 3 March (Sunday), 10 March at 06:00 (Sunday, night), 5 March at 22:00
		// (Tuesday night), 15 August and 20 May 2024 (Whit Monday). Against 40 as a base, the
		// Sunday act is 52 (×1.3) and the night act 60 (×1.5).
		Invoice adult = invoiceFor(at(1945, 6, 1, 0));
		Act sundayMorning = act(adult, "C1", at(2024, 3, 3, 10), "");
		Act sundayNight = act(adult, "C1", at(2024, 3, 10, 6), "");
		Act weekdayNight = act(adult, "C1", at(2024, 3, 5, 22), "");
		Act assumption = act(adult, "C1", at(2024, 8, 15, 10), "");
		Act whitMonday = act(adult, "C2", at(2024, 5, 20, 9), "");
		Act weekday = act(adult, "C1", at(2024, 3, 6, 10), "");
		Act excluded = act(adult, "ECG", at(2024, 3, 3, 11), "");
		Act outsideT = act(adult, "G1", at(2024, 3, 3, 12), "A");
		Act aged = act(adult, "C3", at(2024, 3, 6, 11), "A");
		SuffixHandler.setSuffixes(new RulesObjectsHolder(adult));

		assertEquals("D", sundayMorning.getSuffixes());
		assertEquals("N", sundayNight.getSuffixes(), "night wins over Sunday");
		assertEquals("N", weekdayNight.getSuffixes());
		assertEquals("F", assumption.getSuffixes());
		assertEquals("F", whitMonday.getSuffixes(), "Easter's movable holidays");
		assertEquals("", weekday.getSuffixes());
		assertEquals("", excluded.getSuffixes(), "the excluded index");
		assertEquals("", outsideT.getSuffixes(), "D/G acts lose A");
		assertEquals("AV", aged.getSuffixes(), "78 on the day: V beside A");
		assertEquals(52d, sundayMorning.getAmount());
		assertEquals(60d, weekdayNight.getAmount());
		assertEquals(40d, weekday.getAmount());

		// Born 10 January 2019: on 9 January 2024 the child is 4 and gets E. On 10 January 2025
		// the child turns 6, so the P1 act loses E while C43 on the same day still gets E and V
		// with A.
		Invoice child = invoiceFor(at(2019, 1, 10, 0));
		Act underSix = act(child, "P1", at(2024, 1, 9, 10), "");
		Act sixAfterBirthday = act(child, "P1", at(2025, 1, 10, 10), "");
		Act underFourteen = act(child, "C43", at(2025, 1, 10, 11), "A");
		SuffixHandler.setSuffixes(new RulesObjectsHolder(child));
		assertEquals("E", underSix.getSuffixes());
		assertEquals("", sixAfterBirthday.getSuffixes());
		assertEquals("AEV", underFourteen.getSuffixes());
	}

	@Test
	void ageTurnsOnTheBirthdayAroundLeapYears()
	{
		// The age changes on the calendar date of the birthday: 5 on 9 June 2024 and 6 on 10 June.
		// For a child born 1 March 2020, it is 5 on 28 February 2026 and 6 on 1 March 2026.
		Invoice june = invoiceFor(at(2018, 6, 10, 0));
		RulesObjectsHolder inLeapYear = new RulesObjectsHolder(june);
		assertEquals(5, inLeapYear.getPatientAgeOnDayOfAct(act(june, "P1", at(2024, 6, 9, 10), "")), "the day before");
		assertEquals(6, inLeapYear.getPatientAgeOnDayOfAct(act(june, "P1", at(2024, 6, 10, 10), "")));
		Invoice march = invoiceFor(at(2020, 3, 1, 0));
		RulesObjectsHolder bornInLeapYear = new RulesObjectsHolder(march);
		assertEquals(5, bornInLeapYear.getPatientAgeOnDayOfAct(act(march, "P1", at(2026, 2, 28, 10), "")), "the day before");
		assertEquals(6, bornInLeapYear.getPatientAgeOnDayOfAct(act(march, "P1", at(2026, 3, 1, 10), "")));
	}

	@Test
	void sameDayUnionActsAreChargedUnderOneMainActAndSwappedBack()
	{
		// F10 and F12 share 6 March, F11 is alone on 7 March, and C1 on 6 March is not grouped.
		// The acts are replaced in place by UnionAct wrappers, so the count stays 4. The main act
		// carries 40 + 40 = 80 and the member 0.
		Invoice invoice = invoiceFor(at(1970, 1, 1, 0));
		Act first = act(invoice, "F10", at(2024, 3, 6, 9), "");
		Act second = act(invoice, "F12", at(2024, 3, 6, 10), "");
		Act otherDay = act(invoice, "F11", at(2024, 3, 7, 9), "");
		Act alone = act(invoice, "C1", at(2024, 3, 6, 11), "");
		invoice.monetize();

		assertTrue(UnionAct.insertUnionActs(new RulesObjectsHolder(invoice)));
		Map<String, Act> byCode = new HashMap<String, Act>();
		for (Act act : invoice.getActs())
			byCode.put(act.getCode(), act);
		assertEquals(4, invoice.getActs().size());
		UnionAct main = (UnionAct) byCode.get("F10");
		UnionAct member = (UnionAct) byCode.get("F12");
		assertEquals(80d, main.getValue(), "the main act carries the group's total");
		assertEquals(0d, member.getValue());
		assertEquals("[F10, F12]", new java.util.TreeSet<String>(main.getCodes()).toString());
		assertTrue(byCode.get("F11") instanceof UnionAct, "alone on its day, it is its own group");
		assertSame(alone, byCode.get("C1"));

		// After N is set on the main act, each grouped act is worth 60, so monetize gives 60 + 60
		// for the group plus 40 for F11 and 40 for C1, which is 200.
		main.setSuffix('N');
		assertEquals("N", member.getSuffixes(), "the main act hands changes to the group");
		assertEquals(60d + 60d + 40d + 40d, invoice.monetize());

		// replaceUnionActs puts the original acts back, and they keep the suffix and amount set
		// while they were grouped.
		UnionAct.replaceUnionActs(invoice);
		assertTrue(invoice.getActs().contains(first) && invoice.getActs().contains(second) && invoice.getActs().contains(otherDay));
		assertEquals("N", second.getSuffixes());
		assertEquals(60d, second.getAmount());
	}
}
