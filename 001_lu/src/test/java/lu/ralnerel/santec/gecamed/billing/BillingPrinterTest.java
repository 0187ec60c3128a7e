/*
 * Checks the billing prints end to end in an embedded container. A one-time setup stores a shared
 * set of records: an office, a physician, the address tables, a bailiff with two rate bands, a
 * bank account, an insurance, a patient with a billing address and one invoice. Each test renders
 * reports from these static records, exports each print to PDF and reads the text page by page.
 * The assertions therefore look for strings in the rendered text, not in report fields. The
 * zero-acts check inserts an admin setting and deletes it at its end, so later prints use the
 * default.
 */
package lu.ralnerel.santec.gecamed.billing;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Account;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Activity;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Bailiff;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.BailiffRate;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.InvoiceStub;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.PaymentMethod;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Settlement;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Statement;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Transaction;
import lu.ralnerel.santec.gecamed.billing.ejb.session.beans.BillingPrinterBean;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.BillingPrinterInterface;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.core.utils.printing.ireport.UtilFormatter;
import lu.ralnerel.santec.gecamed.core.utils.printing.ireport.UtilSettings;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Insurance;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientAddress;
import lu.ralnerel.santec.gecamed.testutils.Container;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

class BillingPrinterTest
{
	/**
	 * Used both to persist entities and to run raw SQL for the rows that no entity is built for
	 * here (office, office address, admin setting).
	 */
	static EntityStore store;
	static BillingPrinterInterface printer;
	/**
	 * Each of these holds the instance returned by store.store, so generated ids are known, for
	 * example for the expected invoice number.
	 */
	static Physician physician;
	static Patient patient;
	static Invoice invoice;
	static Insurance cns;
	static Account account;

	/**
	 * Months are 1-based here and shifted down because GregorianCalendar counts them from 0, so
	 * day(2024, 3, 4, 10) is 4 March 2024 at 10:00 local time.
	 */
	static Date day(int year, int month, int date, int hour)
	{
		return new GregorianCalendar(year, month - 1, date, hour, 0).getTime();
	}

	static Act act(String code, int quantity, double keyValue, Date performed)
	{
		// The coefficient is fixed at 1, so an act's amount follows quantity and key value: C1
		// gives 1 × 45.5 = 45.50 and V1 gives 2 × 40 = 80.00, as the invoice test expects.
		Act act = new Act();
		act.setCode(code);
		act.setQuantity(quantity);
		act.setCoefficient(1d);
		act.setKeyValue(keyValue);
		act.setPerformedDate(performed);
		return act;
	}

	@BeforeAll
	static void storeTheOffice() throws Exception
	{
		// The container has to be running before any ManagerFactory lookup below.
		Container.start();
		// the invoice and reminder prints are for the role gecam: log in for the tests' thread
		java.util.Properties login = new java.util.Properties();
		login.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		login.put("java.naming.security.principal", "cashier");
		login.put("java.naming.security.credentials", "cashier");
		// The context object is discarded; only constructing it with these properties is needed.
		new javax.naming.InitialContext(login);
		store = (EntityStore) ManagerFactory.getRemote(EntityStoreBean.class);
		printer = (BillingPrinterInterface) ManagerFactory.getRemote(BillingPrinterBean.class);
		// the bean reads the medical office as office 1
		store.execute("INSERT INTO office.office (id, name, ucm_code, phone) VALUES (?, ?, ?, ?)", 1, "Cabinet du Parc", "000000-00", "81 00 00");
		// This row is written by SQL with an explicit id and a date of 0, the epoch.
		store.execute("INSERT INTO office.office_address (id, office_id, street_name, zip, locality, country, date) VALUES (?, ?, ?, ?, ?, ?, ?)",
				900001, 1, "Avenue du Parc", "9010", "Ettelbruck", "luxembourg", new java.sql.Date(0));
		physician = new Physician();
		physician.setTitle("Dr");
		physician.setFirstName("Jean");
		physician.setName("Weber");
		physician.setUcmCode("123456-78");
		physician = store.store(physician);
		// Municipality, locality and zip are chained so that zip 9010 leads to the municipality
		// the bailiff is attached to. The payment-order test expects this bailiff for a patient
		// living in 9010.
		Municipality municipality = new Municipality();
		municipality.setName("Ettelbruck");
		municipality = store.store(municipality);
		Locality locality = new Locality();
		locality.setName("Ettelbruck");
		locality.setMunicipalityId(municipality.getId());
		locality = store.store(locality);
		Zip zip = new Zip();
		zip.setZip(9010);
		zip.setLocalityId(locality.getId());
		store.store(zip);
		Bailiff bailiff = new Bailiff();
		bailiff.setName("Etude Diekirch");
		bailiff.setMunicipality(municipality);
		store.store(bailiff);
		// Each triple is {lower, upper, rate}: 0 to 100 at 5, and from 100 with an upper threshold
		// of 0 at 10. The invoice total of 125.50 is over 100, and the payment order is expected
		// to show 10.00.
		for (double[] rate : new double[][] { { 0, 100, 5 }, { 100, 0, 10 } })
		{
			BailiffRate bailiffRate = new BailiffRate();
			bailiffRate.setLowerThreshold(rate[0]);
			bailiffRate.setUpperThreshold(rate[1]);
			bailiffRate.setRate(rate[2]);
			store.store(bailiffRate);
		}
		account = new Account();
		account.setBankname("BCEE");
		account.setIban("LU28 0019 4006 4475 0000");
		account.setActive(true);
		account = store.store(account);
		cns = new Insurance();
		cns.setAcronym("CNS");
		cns = store.store(cns);

		patient = new Patient();
		patient.setSurName("Muller");
		patient.setFirstName("Anne");
		patient.setSocialSecurityNumber("1980010112345");
		PatientAddress address = new PatientAddress();
		address.setType("billing");
		address.setStreetName("Grand-Rue");
		address.setZip("9010");
		address.setLocality("Ettelbruck");
		address.setCountry("luxembourg");
		patient.getAddress().add(address);
		patient = store.store(patient);

		// State 2 is the state for which the issued-invoice list later expects "Imprimée".
		invoice = new Invoice();
		invoice.setPhysician(physician);
		invoice.setPatient(patient);
		invoice.setHealthInsurance(cns);
		invoice.setInvoiceDate(day(2024, 3, 4, 0));
		invoice.setState(2);
		invoice.getActs().add(act("C1", 1, 45.5, day(2024, 3, 4, 10)));
		invoice.getActs().add(act("ECG", 0, 30, day(2024, 3, 4, 10)));
		invoice.getActs().add(act("V1", 2, 40, day(2024, 3, 4, 11)));
		// monetize runs before storing so the acts carry amounts: 45.5 + 0 (ECG, quantity 0) + 80
		// = 125.5. This total is checked in the invoice, reminder, notice and statement prints.
		invoice.monetize();
		invoice = store.store(invoice);
	}

	static HashMap<String, Object> parameters()
	{
		// A new map is built on each call, so any entries one print puts into it are not seen by
		// the next print.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("utilFormatter", new UtilFormatter(null));
		parameters.put("utilSettings", new UtilSettings());
		return parameters;
	}

	/** @return the text of each page of the print exported to PDF */
	static List<String> pages(JasperPrint print) throws Exception
	{
		List<String> pages = new ArrayList<String>();
		// The print is exported to PDF bytes and loaded again; try-with-resources closes the
		// document after the text is read.
		try (PDDocument pdf = Loader.loadPDF(JasperExportManager.exportReportToPdf(print)))
		{
			PDFTextStripper stripper = new PDFTextStripper();
			for (int page = 1; page <= pdf.getNumberOfPages(); page++)
			{
				// Setting the start and end page to the same 1-based number makes the stripper
				// return the text of that single page only.
				stripper.setStartPage(page);
				stripper.setEndPage(page);
				pages.add(stripper.getText(pdf));
			}
		}
		return pages;
	}

	/**
	 * The cached InvoiceStub list is reset first, so it is reloaded with what the store holds now.
	 * It is then copied, so the test gets a snapshot rather than the shared list; the unchecked
	 * cast is needed because the list reference is untyped.
	 */
	@SuppressWarnings("unchecked")
	static Collection<InvoiceStub> stubs()
	{
		GECAMedLists.resetListAndNotifyListener(InvoiceStub.class);
		return new ArrayList<InvoiceStub>((List<InvoiceStub>) GECAMedLists.getListReference(InvoiceStub.class));
	}

	/**
	 * The boolean after the invoice selects the copy (true, marked "COPIE") or the original
	 * (false). The number is the physician id, a dash, and the invoice id padded to seven digits;
	 * ids 3 and 12 would give "3-0000012". The patient name is accepted in either case form.
	 */
	@Test
	void anInvoiceIsPrintedWithItsActsAndZeroActsLeftOutWhenSet() throws Exception
	{
		List<String> copy = pages(printer.createInvoicePrintObject(invoice, true, parameters(), false));
		assertEquals(1, copy.size());
		String text = copy.get(0);
		assertTrue(text.contains("FACTURE n° " + physician.getId() + "-" + String.format("%07d", invoice.getId())), text);
		assertTrue(text.contains("COPIE"), text);
		assertTrue(text.contains("MULLER ANNE") || text.contains("Muller Anne"), text);
		assertTrue(text.contains("L-9010 Ettelbruck"), text);
		assertTrue(text.contains("Dr Jean WEBER"), text);
		assertTrue(text.contains("ECG") && text.contains("45.50") && text.contains("80.00") && text.contains("Total : 125.50"), text);

		String original = pages(printer.createInvoicePrintObject(invoice, false, parameters(), false)).get(0);
		assertFalse(original.contains("COPIE"), original);

		// With the Billing setting PrintZeroActs set to "false", the next print leaves out ECG,
		// whose quantity is 0, and keeps V1. The row is deleted afterwards so the other prints use
		// the default again.
		store.execute("INSERT INTO usermanagement.admin_setting (id, plugin, name, setting_value) VALUES (?, ?, ?, ?)", 900002, "Billing",
				"PrintZeroActs", "false");
		String withoutZero = pages(printer.createInvoicePrintObject(invoice, false, parameters(), false)).get(0);
		assertFalse(withoutZero.contains("ECG"), withoutZero);
		assertTrue(withoutZero.contains("V1"), withoutZero);
		store.execute("DELETE FROM usermanagement.admin_setting WHERE id = ?", 900002);
	}

	@Test
	void remindersAndPaymentOrdersArePrinted() throws Exception
	{
		String reminders = pages(printer.createReminderList(stubs(), "Rappels de mars", parameters())).get(0);
		assertTrue(reminders.contains("Rappels de mars") && reminders.contains("MULLER Anne") && reminders.contains("125.50"), reminders);
		String list = pages(printer.createInvoiceList(stubs(), parameters())).get(0);
		assertTrue(list.contains("LISTE DES FACTURES") && list.contains(String.format("%07d", invoice.getId())), list);

		List<Invoice> invoices = Collections.singletonList(invoice);
		// Level 1 yields the first reminder. The first date is printed after the locality as "le
		// 02/05/2024", and the total due is the invoice's 125.50.
		String first = pages(printer.createNoticePrintObject(1, invoice, invoices, account, day(2024, 5, 2, 0), day(2024, 4, 30, 0), parameters()))
				.get(0);
		assertTrue(first.contains("PREMIER RAPPEL") && first.contains("Total dû : 125.50") && first.contains("Ettelbruck, le 02/05/2024"), first);

		// Level 3 yields the payment order. It names the bailiff district, the bailiff found
		// through the patient's municipality, the rate band over 100, the total in French words
		// and the account's IBAN.
		String order = pages(printer.createNoticePrintObject(3, invoice, invoices, account, day(2024, 6, 3, 0), day(2024, 6, 1, 0), parameters()))
				.get(0);
		assertTrue(order.contains("SOMMATION DE PAYER - arrondissement de Diekirch"), order);
		assertTrue(order.contains("Huissier : Etude Diekirch") && order.contains("10.00"), "the bailiff of the patient's municipality and the rate over 100");
		assertTrue(order.contains("cent vingt-cinq euro cinquante"), order);
		assertTrue(order.contains("LU28 0019 4006 4475 0000"), order);
	}

	@Test
	void statementsTransactionsIssuedInvoicesAndActivitiesArePrinted() throws Exception
	{
		Statement statement = new Statement();
		statement.setStartDate(day(2024, 3, 1, 0));
		statement.setEndDate(day(2024, 3, 31, 0));
		statement.getPhysicians().add(physician);
		statement.getThirdPartyPayers().add(cns);
		statement = store.store(statement);
		HashMap<String, Object> parameters = parameters();
		// Two pages are expected: a summary with the third-party payers and the total, then the
		// list of invoices with the patient and a count.
		List<String> pages = pages(printer.createStatementPrintObject(statement, stubs(), parameters));
		assertEquals(2, pages.size());
		assertTrue(pages.get(0).contains("RELEVÉ n° " + statement.formatStatementNumber()) && pages.get(0).contains("Tiers payants : CNS"), pages.get(0));
		assertTrue(pages.get(0).contains("Montant total : 125.50"), pages.get(0));
		assertTrue(pages.get(1).contains("MULLER Anne") && pages.get(1).contains("Total : 125.50 EUR, 1 factures"), pages.get(1));

		PaymentMethod cash = new PaymentMethod();
		cash.setMethod("Espèces");
		Settlement settlement = new Settlement();
		settlement.setPayment(store.store(cash));
		settlement = store.store(settlement);
		// Three transactions on one invoice and settlement sum to 50 − 50 + 20 = 20. With the
		// fifth argument true, neither 50.00 nor -50.00 appears and the total is 20.00. With the
		// sixth true and the physician given, the -50.00 line shows and the total stays 20.00.
		for (double amount : new double[] { 50, -50, 20 })
		{
			Transaction transaction = new Transaction();
			transaction.setInvoiceId(invoice.getId());
			transaction.setPatient(patient);
			transaction.setPhysicianId(physician.getId());
			transaction.setSettlementId(settlement.getId());
			transaction.setSettlementDate(day(2024, 3, 10, 0));
			transaction.setAmount(amount);
			store.store(transaction);
		}
		String effective = pages(printer.createTransactionList(day(2024, 3, 1, 0), day(2024, 3, 31, 0), null, null, true, false, false, parameters()))
				.get(0);
		assertTrue(effective.contains("Total : 20.00") && !effective.contains("50.00"), effective);
		String all = pages(printer.createTransactionList(day(2024, 3, 1, 0), day(2024, 3, 31, 0), physician, null, false, true, false, parameters()))
				.get(0);
		assertTrue(all.contains("-50.00") && all.contains("Total : 20.00"), all);

		String issued = pages(printer.createIssuedInvoiceList(stubs(), day(2024, 3, 1, 0), day(2024, 3, 31, 0), false, parameters())).get(0);
		assertTrue(issued.contains("FACTURES ÉMISES") && issued.contains("Imprimée"), issued);

		// The activity is not stored; it is handed to createActivityList directly. Its 45.5 gives
		// the expected "Total : 45.50".
		Activity activity = new Activity();
		activity.setDate(day(2024, 3, 4, 10));
		activity.setPhysicianId(physician.getId());
		activity.setPatient(patient);
		activity.setCode("C1");
		activity.setQuantity(1);
		activity.setAmount(45.5);
		String activities = pages(printer.createActivityList(Arrays.asList(activity), day(2024, 3, 1, 0), day(2024, 3, 31, 0), parameters())).get(0);
		assertTrue(activities.contains("Dr Jean WEBER") && activities.contains("C1") && activities.contains("Total : 45.50"), activities);
	}
}
