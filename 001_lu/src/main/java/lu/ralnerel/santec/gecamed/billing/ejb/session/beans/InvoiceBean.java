/*
 * Server side of the invoice calls: it loads suffix factors from a classpath properties file into
 * Act, refreshes an invoice's patient from the database, and lists a patient's invoices.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.session.beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.InvoiceInterface;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

/**
 * Handles the invoices.
 */
@Stateless
@Remote(InvoiceInterface.class)
public class InvoiceBean extends GECAMedSessionBean implements InvoiceInterface
{
	public void initializeFactors()
	{
		Properties factors = new Properties();
		try (InputStream stream = Act.class.getResourceAsStream("/lu/ralnerel/santec/gecamed/billing/utils/resources/suffixFactors.properties"))
		{
			factors.load(stream);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read the suffix factors", e);
		}
		Map<Character, Double> suffixFactors = new HashMap<Character, Double>();
		// Only a key's first character becomes the suffix, so key "A" with value "1.5 " maps 'A'
		// to 1.5. Keys sharing a first character overwrite each other, an empty key throws, and a
		// non-numeric value throws NumberFormatException.
		for (String suffix : factors.stringPropertyNames())
			suffixFactors.put(suffix.charAt(0), Double.valueOf(factors.getProperty(suffix).trim()));
		Act.setSuffixFactors(suffixFactors);
	}

	public Invoice fetchPatientForInvoice(Invoice invoice)
	{
		// Only an invoice whose patient has an id is changed: the patient is replaced by the
		// managed one the entity manager finds, which is null if no row has that id. The same
		// invoice instance is returned.
		if (invoice.getPatient() != null && invoice.getPatient().getId() != null)
			invoice.setPatient(m_EntityManager.find(Patient.class, invoice.getPatient().getId()));
		return invoice;
	}

	public Collection<Invoice> getInvoicesByPatient(Patient patient)
	{
		return new ArrayList<Invoice>(m_EntityManager.createQuery("SELECT OBJECT(o) FROM Invoice o WHERE o.patient = :patient ORDER BY o.invoiceDate, o.id",
				Invoice.class).setParameter("patient", patient).getResultList());
	}
}
