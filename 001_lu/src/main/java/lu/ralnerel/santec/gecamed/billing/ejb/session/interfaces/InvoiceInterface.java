package lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces;

import java.util.Collection;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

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

	/** @return the patient's invoices, in the order they were made */
	public Collection<Invoice> getInvoicesByPatient(Patient patient);
}
