/*
 * Maps an invoice row with its relations: physician, patient, settlement, insurances and
 * hospitalisation class, plus the acts and memos it owns through invoice_id. Amount, payment,
 * balance, state and reminders are inherited from InvoiceSummary. monetize lets each act compute
 * its own amount, then writes the total and the remaining balance into those inherited fields. The
 * static number formatter is also called by InvoiceStub, so both print numbers alike.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Insurance;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

/**
 * An invoice of a physician to a patient: its acts, amounts, settlement, reminders and accident data.
 */
@Entity
@Table(name = "invoice", schema = "billing")
public class Invoice extends InvoiceSummary implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	private Physician physician;
	private Patient patient;
	/**
	 * Starts empty so getNumberOfActs and monetize work on a new invoice; a null set passed to
	 * setActs would make both throw a NullPointerException.
	 */
	private Set<Act> acts = new HashSet<Act>();
	private Settlement settlement;
	private Date settlementDate;
	private Date reminderDate;
	private Date accidentDate;
	private String accidentNumber;
	private HospitalisationClass hospitalisationClass;
	private Insurance thirdPartyPayer;
	private Insurance healthInsurance;
	private boolean accident;
	private Boolean firstClassRequired;
	private Double deduction;
	private Double majoration = 1d;
	private Date dueDate;
	private Set<Memo> memos = new HashSet<Memo>();

	@ManyToOne
	@JoinColumn(name = "physician_id")
	public Physician getPhysician()
	{
		return physician;
	}

	public void setPhysician(Physician physician)
	{
		this.physician = physician;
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

	/**
	 * With cascade ALL, saving or removing the invoice saves or removes its acts too. Eager
	 * fetching loads the acts together with the invoice.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "invoice_id")
	public Set<Act> getActs()
	{
		return acts;
	}

	public void setActs(Set<Act> acts)
	{
		this.acts = acts;
	}

	@ManyToOne
	@JoinColumn(name = "settlement_id")
	public Settlement getSettlement()
	{
		return settlement;
	}

	public void setSettlement(Settlement settlement)
	{
		this.settlement = settlement;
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

	@Temporal(TemporalType.DATE)
	@Column(name = "reminder_date")
	public Date getReminderDate()
	{
		return reminderDate;
	}

	public void setReminderDate(Date reminderDate)
	{
		this.reminderDate = reminderDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "accident_date")
	public Date getAccidentDate()
	{
		return accidentDate;
	}

	public void setAccidentDate(Date accidentDate)
	{
		this.accidentDate = accidentDate;
	}

	@Column(name = "accident_number")
	public String getAccidentNumber()
	{
		return accidentNumber;
	}

	public void setAccidentNumber(String accidentNumber)
	{
		this.accidentNumber = accidentNumber;
	}

	@ManyToOne
	@JoinColumn(name = "hospitalisation_class_id")
	public HospitalisationClass getHospitalisationClass()
	{
		return hospitalisationClass;
	}

	public void setHospitalisationClass(HospitalisationClass hospitalisationClass)
	{
		this.hospitalisationClass = hospitalisationClass;
	}

	@ManyToOne
	@JoinColumn(name = "third_party_payer_id")
	public Insurance getThirdPartyPayer()
	{
		return thirdPartyPayer;
	}

	public void setThirdPartyPayer(Insurance thirdPartyPayer)
	{
		this.thirdPartyPayer = thirdPartyPayer;
	}

	@ManyToOne
	@JoinColumn(name = "health_insurance_id")
	public Insurance getHealthInsurance()
	{
		return healthInsurance;
	}

	public void setHealthInsurance(Insurance healthInsurance)
	{
		this.healthInsurance = healthInsurance;
	}

	@Column(name = "accident")
	public boolean isAccident()
	{
		return accident;
	}

	public void setAccident(boolean accident)
	{
		this.accident = accident;
	}

	/** @return whether the patient asked for the first class; never null */
	@Column(name = "first_class_required")
	public Boolean getFirstClassRequired()
	{
		// A stored null reads as false, but the setter keeps whatever it is given, including null.
		return Boolean.TRUE.equals(firstClassRequired);
	}

	public void setFirstClassRequired(Boolean firstClassRequired)
	{
		this.firstClassRequired = firstClassRequired;
	}

	@Transient
	public int getNumberOfActs()
	{
		return acts.size();
	}

	/**
	 * Recomputes the amount from the acts and the balance left after the payments.
	 * 
	 * @return the amount
	 */
	public double monetize()
	{
		// Each act's monetize rounds its own amount to cents and notifies its listeners, so this
		// sums amounts that are already rounded.
		double total = 0d;
		for (Act act : acts)
			total += act.monetize();
		// Rounds again to cents, because adding doubles can leave a tail such as
		// 0.30000000000000004.
		setAmount(Math.round(total * 100d) / 100d);
		// A null payment counts as 0. For example, an amount of 125.50 with a payment of 100.00
		// gives a balance of 25.50. This line reads the amount set just above, so it must come
		// after it.
		setBalance(Math.round((getAmount() - (getPayment() == null ? 0d : getPayment())) * 100d) / 100d);
		return getAmount();
	}

	/** @return a copy of the invoice with its own set of the same acts */
	@Override
	public Invoice clone()
	{
		try
		{
			// super.clone copies every field shallowly, so the patient, physician, memos and the
			// other fields are shared with the original.
			Invoice copy = (Invoice) super.clone();
			// This is a new set holding the same Act objects. Adding or removing acts on the copy
			// leaves the original's set alone, but editing an act changes both.
			copy.acts = new HashSet<Act>(acts);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Invoice implements Cloneable, so this cannot occur. It is wrapped unchecked so that
			// clone needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param shortNumber - only the invoice's own number, without its physician's
	 * @param leadingZeros - the number on seven digits
	 * @return the invoice's number
	 */
	public String formatInvoiceNumber(boolean shortNumber, boolean leadingZeros)
	{
		// A missing physician passes null, which the static formatter prints as 0.
		return formatInvoiceNumber(physician == null ? null : physician.getId(), getId(), shortNumber, leadingZeros);
	}

	/** @return the number of the physician's invoice, "physician-number" unless short */
	public static String formatInvoiceNumber(Integer physicianId, Integer invoiceId, boolean shortNumber, boolean leadingZeros)
	{
		// A null id formats as 0.
		int id = invoiceId == null ? 0 : invoiceId;
		String number = leadingZeros ? String.format("%07d", id) : String.valueOf(id);
		// For physician 12 and invoice 345, the full number with zeros is 12-0000345 and the short
		// number without zeros is 345. %07d only pads, so longer ids keep all their digits.
		return shortNumber ? number : (physicianId == null ? 0 : physicianId) + "-" + number;
	}

	@Column(name = "deduction")
	public Double getDeduction()
	{
		return deduction;
	}

	public void setDeduction(Double deduction)
	{
		this.deduction = deduction;
	}

	@Column(name = "majoration")
	public Double getMajoration()
	{
		return majoration;
	}

	public void setMajoration(Double majoration)
	{
		this.majoration = majoration;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "due_date")
	public Date getDueDate()
	{
		return dueDate;
	}

	public void setDueDate(Date dueDate)
	{
		this.dueDate = dueDate;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "invoice_id")
	public Set<Memo> getMemos()
	{
		return memos;
	}

	public void setMemos(Set<Memo> memos)
	{
		this.memos = memos;
	}
}
