/*
 * Holds the invoice columns that Invoice and InvoiceStub share as a mapped superclass, so the
 * date, amount, payment, balance, state and reminder count map the same way in both without a
 * table of their own. It only stores values; Invoice.monetize writes the amount and balance here.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The columns of the invoice table that an invoice and its stub share: date, amounts, state and
 * reminders.
 */
@MappedSuperclass
public class InvoiceSummary extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date invoiceDate;
	/**
	 * The amounts start at 0 rather than null, so Invoice.monetize can subtract the payment on a
	 * new invoice. The setters can still store null.
	 */
	private Double amount = 0d;
	private Double payment = 0d;
	private Double balance = 0d;
	private Integer state = 0;
	/**
	 * Starts at 0 for a new invoice, like the counters above it.
	 */
	private Integer numberOfReminders = 0;

	@Temporal(TemporalType.DATE)
	@Column(name = "invoice_date")
	public Date getInvoiceDate()
	{
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate)
	{
		this.invoiceDate = invoiceDate;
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

	@Column(name = "payment")
	public Double getPayment()
	{
		return payment;
	}

	public void setPayment(Double payment)
	{
		this.payment = payment;
	}

	@Column(name = "balance")
	public Double getBalance()
	{
		return balance;
	}

	public void setBalance(Double balance)
	{
		this.balance = balance;
	}

	@Column(name = "state")
	public Integer getState()
	{
		return state;
	}

	public void setState(Integer state)
	{
		this.state = state;
	}

	@Column(name = "number_of_reminders")
	public Integer getNumberOfReminders()
	{
		return numberOfReminders;
	}

	public void setNumberOfReminders(Integer numberOfReminders)
	{
		this.numberOfReminders = numberOfReminders;
	}
}
