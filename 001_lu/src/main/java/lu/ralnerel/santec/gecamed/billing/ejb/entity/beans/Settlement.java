/*
 * Maps a settlement row that an Invoice refers to through settlement_id. It links to a payment
 * method and to a transfer account, and keeps a settlement method number alongside them.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * How invoices are settled: by a payment method, or by a transfer to an account.
 */
@Entity
@Table(name = "settlement", schema = "billing")
public class Settlement extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private PaymentMethod payment;
	private Account transferAccount;
	/**
	 * A plain integer column. This class gives its values no meaning and does not check them
	 * against which of the two links is filled.
	 */
	private Integer settlementMethod;

	@ManyToOne
	@JoinColumn(name = "payment_id")
	public PaymentMethod getPayment()
	{
		return payment;
	}

	public void setPayment(PaymentMethod payment)
	{
		this.payment = payment;
	}

	@ManyToOne
	@JoinColumn(name = "transfer_account_id")
	public Account getTransferAccount()
	{
		return transferAccount;
	}

	public void setTransferAccount(Account transferAccount)
	{
		this.transferAccount = transferAccount;
	}

	@Column(name = "settlement_method")
	public Integer getSettlementMethod()
	{
		return settlementMethod;
	}

	public void setSettlementMethod(Integer settlementMethod)
	{
		this.settlementMethod = settlementMethod;
	}
}
