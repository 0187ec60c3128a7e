package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

/**
 * A booking of the accounts: an amount paid (or paid back, negative) on an invoice through a settlement, by a cashier.
 */
@Entity
@Table(name = "accounting_transaction", schema = "billing")
public class Transaction extends GECAMedEntityBean implements Serializable
{
	/**
	 * Fixed so that serialized transactions stay compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every transaction in the JVM. It stays false until setMaidenNameIsMarriedName is
	 * called.
	 */
	private static boolean c_MaidenNameIsMarriedName = false;

	private Integer invoiceId;
	private Integer physicianId;
	private Integer cashierId;
	private Patient patient;
	private Integer settlementId;
	private Date settlementDate;
	private Double amount;

	/**
	 * The mappings sit on the getters because the id is mapped on a getter in GECAMedEntityBean,
	 * which gives the entity property access.
	 */
	@Column(name = "invoice_id")
	public Integer getInvoiceId()
	{
		return invoiceId;
	}

	public void setInvoiceId(Integer invoiceId)
	{
		this.invoiceId = invoiceId;
	}

	@Column(name = "physician_id")
	public Integer getPhysicianId()
	{
		return physicianId;
	}

	public void setPhysicianId(Integer physicianId)
	{
		this.physicianId = physicianId;
	}

	@Column(name = "cashier_id")
	public Integer getCashierId()
	{
		return cashierId;
	}

	public void setCashierId(Integer cashierId)
	{
		this.cashierId = cashierId;
	}

	@ManyToOne
	@JoinColumn(name = "patient_id")
	public Patient getPatient()
	{
		return patient;
	}

	public void setPatient(Patient patient)
	{
		this.patient = patient;
	}

	@Column(name = "settlement_id")
	public Integer getSettlementId()
	{
		return settlementId;
	}

	public void setSettlementId(Integer settlementId)
	{
		this.settlementId = settlementId;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "settlement_date")
	public Date getSettlementDate()
	{
		return settlementDate;
	}

	public void setSettlementDate(Date settlementDate)
	{
		this.settlementDate = settlementDate;
	}

	@Column(name = "amount")
	public Double getAmount()
	{
		return amount;
	}

	public void setAmount(Double amount)
	{
		this.amount = amount;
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
		// A transaction with no patient gives "", so list rows print blank rather than failing.
		return patient == null ? "" : patient.formatName(c_MaidenNameIsMarriedName);
	}

	/** @return whether the other transaction cancels this one: the opposite amount on the same invoice */
	public boolean canceledBy(Transaction other)
	{
		// Both amounts must be set, and the values are compared exactly. For example, 25.0 and
		// -25.0 on invoice 7 cancel each other, but 25.0 and -24.999 do not. Two zero amounts also
		// cancel. Two null invoice ids count as the same invoice.
		return other != null && amount != null && other.amount != null && amount.doubleValue() == -other.amount.doubleValue()
				&& Objects.equals(invoiceId, other.invoiceId);
	}
}
