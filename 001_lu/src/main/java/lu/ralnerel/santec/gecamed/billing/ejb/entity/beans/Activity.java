/*
 * Maps one row of the billing activity table: when an act was performed, which physician id and
 * patient it belongs to, and its code, quantity and amount. Plain getters and setters carry the
 * columns. The one derived value is the patient's printed name, which depends on a static flag set
 * once for the whole class.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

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
 * An act a physician performed, as the activity list shows it.
 */
@Entity
@Table(name = "activity", schema = "billing")
public class Activity extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every Activity in the running JVM and false until setMaidenNameIsMarriedName is
	 * called. InvoiceStub keeps a separate flag of its own, so both must be set for the lists to
	 * agree.
	 */
	private static boolean c_MaidenNameIsMarriedName = false;

	private Date date;
	/**
	 * Stored as a bare id column rather than a relation, so loading an activity does not load a
	 * physician.
	 */
	private Integer physicianId;
	private Patient patient;
	private String code;
	private Integer quantity;
	private Double amount;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date")
	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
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

	@Column(name = "code")
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	@Column(name = "quantity")
	public Integer getQuantity()
	{
		return quantity;
	}

	public void setQuantity(Integer quantity)
	{
		this.quantity = quantity;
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
		// Without a patient this yields an empty string rather than null.
		return patient == null ? "" : patient.formatName(c_MaidenNameIsMarriedName);
	}
}
