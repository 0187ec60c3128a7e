package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

/**
 * The columns of an invoice that the lists print, read from the invoice table.
 */
@Entity
@Table(name = "invoice", schema = "billing")
public class InvoiceStub extends InvoiceSummary implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Separate from Activity's setting, so both must be set for lists to agree.
	 */
	private static boolean c_MaidenNameIsMarriedName = false;

	private Integer physicianId;
	private Patient patient;

	/**
	 * Not insertable or updatable, so a stub never writes the physician or patient of the invoice
	 * row it shares with Invoice.
	 */
	@Column(name = "physician_id", insertable = false, updatable = false)
	public Integer getPhysicianId()
	{
		return physicianId;
	}

	public void setPhysicianId(Integer physicianId)
	{
		this.physicianId = physicianId;
	}

	@ManyToOne
	@JoinColumn(name = "patient_id", insertable = false, updatable = false)
	public Patient getPatient()
	{
		return patient;
	}

	public void setPatient(Patient patient)
	{
		this.patient = patient;
	}

	/** Sets whether the maiden name field holds the name patients go by (the office's setting). */
	public static void setMaidenNameIsMarriedName(boolean maidenNameIsMarriedName)
	{
		c_MaidenNameIsMarriedName = maidenNameIsMarriedName;
	}

	/** @return the patient's name as the lists print it */
	@Transient
	public String getPatientName()
	{
		return patient == null ? "" : patient.formatName(c_MaidenNameIsMarriedName);
	}

	/** @return the invoice's number, as Invoice formats it in full */
	@Transient
	public String getInvoiceNumber()
	{
		// Always the full form with leading zeros, e.g. "12-0000345".
		return Invoice.formatInvoiceNumber(physicianId, getId(), false, true);
	}

	/** @return the total with the amount added (a null amount adds nothing) */
	public static BigDecimal addToTotal(BigDecimal total, Double amount)
	{
		// The total must not be null. BigDecimal.valueOf goes through the double's shortest
		// string, so 0.1 adds exactly 0.1.
		return amount == null ? total : total.add(BigDecimal.valueOf(amount));
	}

	/** @return the total rounded to cents */
	public static Double getTotal(BigDecimal total)
	{
		// HALF_UP rounds 2.345 up to 2.35.
		return total.setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
