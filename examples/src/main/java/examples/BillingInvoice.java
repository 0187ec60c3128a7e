/*
 * Runs the billing chain end to end in one process. It starts the embedded server, fills the
 * database from a SQL script and opens a local naming context as the cashier. It then builds an
 * invoice from the first physician, patient and insurance in the reference lists, applies the
 * suffix and union-act rules, and prints each act and the total. Finally it renders the invoice,
 * exports it to PDF and swaps the inserted union acts back on the invoice.
 */
package examples;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.session.beans.BillingPrinterBean;
import lu.ralnerel.santec.gecamed.billing.ejb.session.beans.InvoiceBean;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.BillingPrinterInterface;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.InvoiceInterface;
import lu.ralnerel.santec.gecamed.billing.utils.rules.RulesObjectsHolder;
import lu.ralnerel.santec.gecamed.billing.utils.rules.SuffixHandler;
import lu.ralnerel.santec.gecamed.billing.utils.rules.UnionAct;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.ListManagerBean;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;
import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.core.utils.printing.ireport.UtilFormatter;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Insurance;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Example of the billing: starts the server, loads the sample data, builds an invoice of the
 * patient with acts on a Sunday, at night and of a union group, applies the rules, prints it
 * through the billing printer (logged in as the cashier) and writes the PDF.
 * Arguments: sampleSqlFile pdfFile
 */
public class BillingInvoice
{
	/**
	 * Builds an act with coefficient 1, performed at the given whole hour. GregorianCalendar
	 * months start at 0, so the month argument 2 is the third month.
	 */
	static Act act(String code, double keyValue, int day, int hour)
	{
		Act act = new Act();
		act.setCode(code);
		act.setCoefficient(1d);
		act.setKeyValue(keyValue);
		act.setPerformedDate(new GregorianCalendar(2024, 2, day, hour, 0).getTime());
		return act;
	}

	public static void main(String[] args) throws Exception
	{
		MainFrame.startServer();
		// The gecamed.db.url system property overrides the database URL, and otherwise the
		// MainFrame default is used.
		try (Connection connection = DriverManager.getConnection(System.getProperty("gecamed.db.url", MainFrame.c_DefaultDatabase), "sa", "");
				Statement statement = connection.createStatement())
		{
			// The script is split at a semicolon that ends a line. A piece holding only -- comment
			// lines and blanks is skipped, so a trailing comment after the last statement is never
			// executed.
			for (String sql : new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8).split(";\\s*\\n"))
				if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty())
					statement.execute(sql);
		}
		Properties login = new Properties();
		login.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		login.put("java.naming.security.principal", "cashier");
		login.put("java.naming.security.credentials", "cashier");
		// The context is not kept. Building it through OpenEJB's local factory with a principal
		// and credentials logs in as the cashier for the lookups that follow.
		new InitialContext(login);

		ListManagerInterface lists = (ListManagerInterface) ManagerFactory.getRemote(ListManagerBean.class);
		Invoice invoice = new Invoice();
		// The script must load at least one physician, patient and insurance, or get(0) throws.
		invoice.setPhysician(lists.getListReference(Physician.class).get(0));
		invoice.setPatient(lists.getListReference(Patient.class).get(0));
		invoice.setHealthInsurance(lists.getListReference(Insurance.class).get(0));
		invoice.setInvoiceDate(new GregorianCalendar(2024, 2, 12).getTime());
		// The acts differ in day and hour so the rules see different timings, and F10 and F12 fall
		// on the same day.
		invoice.getActs().add(act("C1", 45.5, 3, 10));
		invoice.getActs().add(act("C1", 45.5, 5, 22));
		invoice.getActs().add(act("F10", 20, 6, 9));
		invoice.getActs().add(act("F12", 15, 6, 10));

		((InvoiceInterface) ManagerFactory.getRemote(InvoiceBean.class)).initializeFactors();
		// Suffixes are set before union acts are inserted, and both work on this one holder built
		// from the invoice.
		RulesObjectsHolder rules = new RulesObjectsHolder(invoice);
		SuffixHandler.setSuffixes(rules);
		UnionAct.insertUnionActs(rules);
		for (Act act : invoice.getActs())
			System.out.println(act.getCode() + " " + act.getSuffixes() + " " + act.getValue());
		// The total is taken after the rules have changed the acts.
		System.out.println("Total: " + invoice.monetize());

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The invoice report receives a UtilFormatter under the parameter name utilFormatter.
		parameters.put("utilFormatter", new UtilFormatter(null));
		BillingPrinterInterface printer = (BillingPrinterInterface) ManagerFactory.getRemote(BillingPrinterBean.class);
		JasperPrint print = printer.createInvoicePrintObject(invoice, false, parameters, false);
		JasperExportManager.exportReportToPdfFile(print, args[1]);
		System.out.println("Wrote " + args[1] + " (" + print.getPages().size() + " page)");
		// After the export, the union acts inserted by the rules are replaced again on the
		// invoice.
		UnionAct.replaceUnionActs(invoice);
		System.exit(0);
	}
}
