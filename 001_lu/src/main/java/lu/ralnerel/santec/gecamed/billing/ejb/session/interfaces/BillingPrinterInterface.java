/*
 * Remote contract for report output and related billing lookups, with no implementation here. The
 * eight printing methods each take a HashMap of report parameters, return a filled JasperPrint and
 * may throw any Exception, so callers must handle checked failures. The other methods return maps,
 * flags, bailiff data and accounts, and one releases cached objects.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Account;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Activity;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Bailiff;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.BailiffRate;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.InvoiceStub;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Statement;
import lu.ralnerel.santec.gecamed.billing.utils.TimeSpan;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Prints the billing's invoices, reminders, statements and lists as filled reports.
 */
@Remote
public interface BillingPrinterInterface
{
	/**
	 * The flags are boxed Booleans, and the parameters are a concrete HashMap, which remote calls
	 * serialize along with the invoice.
	 */
	public JasperPrint createInvoicePrintObject(Invoice p_Invoice, Boolean p_MarkAsCopy, HashMap<String, Object> p_Parameter, Boolean forceOriginal) throws Exception;

	public JasperPrint createReminderList(Collection<InvoiceStub> p_InvoiceStubs, String p_Title, HashMap<String, Object> p_Parameter) throws Exception;

	public JasperPrint createInvoiceList(Collection<InvoiceStub> p_InvoiceStubs, HashMap<String, Object> p_Parameter) throws Exception;

	/**
	 * TimeSpan keys compare both dates by value, so a span rebuilt with equal dates finds its
	 * entry; a null end stands for an open span.
	 */
	public Map<Integer, Map<TimeSpan, Boolean>> getUnjoinableReportsForType(String p_TemplateType);

	public boolean canReportJoinReminders(int p_ReminderType, Integer p_PhysicianId, Date p_DateOfInterest);

	/**
	 * p_Invoices has the List type that InvoiceReportField.createFields takes, which turns each
	 * invoice into a row of number, date, amount and balance.
	 */
	public JasperPrint createNoticePrintObject(int p_NoticeType, Invoice p_Invoice, List<Invoice> p_Invoices, Account p_Account,
			Date p_LetterDate, Date p_SettlementVerificationDate, HashMap<String, Object> p_Parameter) throws Exception;

	public JasperPrint createStatementPrintObject(Statement p_Statement, Collection<InvoiceStub> p_InvoiceStubs, HashMap<String, Object> p_Parameter) throws Exception;

	/**
	 * Takes the same date range, physician and cashier types as AccountingInterface's transaction
	 * queries, plus three boxed flags.
	 */
	public JasperPrint createTransactionList(Date p_FromDate, Date p_UntilDate, Physician p_Physician, GecamedUser p_Cashier,
			Boolean p_EffectiveTransactions, Boolean p_IncludeTransfers, Boolean p_OnlyTotals, HashMap<String, Object> p_Parameters) throws Exception;

	public JasperPrint createIssuedInvoiceList(Collection<InvoiceStub> p_IssuedInvoices, Date p_From, Date p_Until, Boolean p_OnlyTotals,
			HashMap<String, Object> p_Parameters) throws Exception;

	public JasperPrint createActivityList(Collection<Activity> p_Activities, Date p_From, Date p_Until, HashMap<String, Object> p_Parameters) throws Exception;

	public String getBailiffForPatient(Patient patient, boolean returnCountryIfForeigner) throws Exception;

	public Bailiff fetchBailiffForInvoice(Invoice p_Invoice) throws Exception;

	/**
	 * Returns a primitive double, so it cannot answer null; failures come out only as exceptions.
	 */
	public double getBailiffRateForInvoice(Invoice p_Invoice) throws Exception;

	public Collection<BailiffRate> getBailiffRates();

	public List<Account> getAccounts();

	public List<Account> getAccounts(Physician p_Physician);

	public String formatAccountList(Physician p_Physician);

	public void releaseCachedObjects();
}
