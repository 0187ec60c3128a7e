/*
 * Builds the rows of a multi-invoice reminder: each row is a snapshot of number, date, amount and
 * balance taken at construction, so later changes to the invoice do not show.
 */
package lu.ralnerel.santec.gecamed.billing.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;

/**
 * An invoice as a line of a reminder that joins several invoices.
 */
public class InvoiceReportField
{
	private final String invoiceNumber;
	private final String formatedDate;
	private final Double amount;
	private final Double balance;

	public InvoiceReportField(Invoice invoice)
	{
		invoiceNumber = invoice.formatInvoiceNumber(false, true);
		// A null invoice date prints as an empty string; any other date prints as day/month/year.
		formatedDate = invoice.getInvoiceDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(invoice.getInvoiceDate());
		amount = invoice.getAmount();
		balance = invoice.getBalance();
	}

	/**
	 * Keeps the order of the list and returns an empty list for an empty input.
	 */
	public static List<InvoiceReportField> createFields(List<Invoice> invoices)
	{
		List<InvoiceReportField> fields = new ArrayList<InvoiceReportField>();
		for (Invoice invoice : invoices)
			fields.add(new InvoiceReportField(invoice));
		return fields;
	}

	public String getInvoiceNumber()
	{
		return invoiceNumber;
	}

	public String getFormatedDate()
	{
		return formatedDate;
	}

	public Double getAmount()
	{
		return amount;
	}

	public Double getBalance()
	{
		return balance;
	}
}
