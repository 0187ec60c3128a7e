package lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;

/**
 * Handles the invoices.
 */
@Remote
public interface InvoiceInterface
{
	/** Sets the factors of the acts' suffixes (resources/suffixFactors.properties). */
	public void initializeFactors();

	/** @return the invoice with its patient as stored (addresses included) */
	public Invoice fetchPatientForInvoice(Invoice invoice);
}
