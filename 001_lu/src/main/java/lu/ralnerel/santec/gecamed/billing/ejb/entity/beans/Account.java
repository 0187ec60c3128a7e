/*
 * Maps a row of billing.account: bank name, IBAN, BIC, an active flag and an optional holder
 * physician joined through holder_id. The named query returns the active accounts sorted by id and
 * is used through its literal name, since no constant holds it. Values are stored as set, with no
 * format checks.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;

/**
 * A bank account of the office (no holder) or of one of its physicians.
 */
@NamedQueries({
	@NamedQuery(name = "getAllActiveAcconts", query = "SELECT OBJECT(o) FROM Account o WHERE o.active = true ORDER BY o.id")
})
@Entity
@Table(name = "account", schema = "billing")
public class Account extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String bankname;
	private String iban;
	// Many accounts may share one physician, and as a ManyToOne the holder is fetched eagerly by
	// JPA default.
	private Physician holder;
	// A Boolean rather than a boolean, so it can be null, and the query's "active = true" leaves
	// out rows whose flag is null.
	private Boolean active;
	private String bic;

	@Column(name = "bankname")
	public String getBankname()
	{
		return bankname;
	}

	public void setBankname(String bankname)
	{
		this.bankname = bankname;
	}

	@Column(name = "iban")
	public String getIban()
	{
		return iban;
	}

	public void setIban(String iban)
	{
		this.iban = iban;
	}

	@ManyToOne
	@JoinColumn(name = "holder_id")
	public Physician getHolder()
	{
		return holder;
	}

	public void setHolder(Physician holder)
	{
		this.holder = holder;
	}

	@Column(name = "active")
	public Boolean getActive()
	{
		return active;
	}

	public void setActive(Boolean active)
	{
		this.active = active;
	}

	/** @return the bank's name and the IBAN, as the letters print them */
	@Override
	public String toString()
	{
		// Unset parts print as "null": a null bank name gives "null " followed by the IBAN.
		return bankname + " " + iban;
	}

	@Column(name = "bic")
	public String getBic()
	{
		return bic;
	}

	public void setBic(String bic)
	{
		this.bic = bic;
	}
}
