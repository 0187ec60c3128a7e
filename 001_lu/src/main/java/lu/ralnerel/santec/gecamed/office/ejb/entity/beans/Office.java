/*
 * Maps the office to table office in schema office, with a set of dated addresses.
 * getLatestOfficeAddress picks the current address by date and reads an address without a date as
 * the earliest possible one.
 */
package lu.ralnerel.santec.gecamed.office.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The medical office, with the addresses it had over time.
 */
@Entity
@Table(name = "office", schema = "office")
public class Office extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String ucmCode;
	private String information;
	private String phone;
	private Set<OfficeAddress> officeAddress = new HashSet<OfficeAddress>();

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "ucm_code")
	public String getUcmCode()
	{
		return ucmCode;
	}

	public void setUcmCode(String ucmCode)
	{
		this.ucmCode = ucmCode;
	}

	@Column(name = "information")
	public String getInformation()
	{
		return information;
	}

	public void setInformation(String information)
	{
		this.information = information;
	}

	@Column(name = "phone")
	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	/**
	 * The office_id key lives in table office_address; addresses load with the office and every
	 * cascade operation reaches them.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "office_id")
	public Set<OfficeAddress> getOfficeAddress()
	{
		return officeAddress;
	}

	public void setOfficeAddress(Set<OfficeAddress> officeAddress)
	{
		this.officeAddress = officeAddress;
	}

	/** @return the address with the latest date, or null when the office has none */
	@Transient
	public OfficeAddress getLatestOfficeAddress()
	{
		// One pass keeps the address with the strictly later date, so among equal dates the one
		// met first in the unordered set stays. Example: with one undated and one dated address,
		// the undated one reads as the epoch and the dated one wins. Transient keeps this getter
		// out of the mapping.
		OfficeAddress latest = null;
		for (OfficeAddress address : officeAddress)
			if (latest == null || date(address).after(date(latest)))
				latest = address;
		return latest;
	}

	private static Date date(OfficeAddress address)
	{
		// The epoch stands in for a missing date, so any dated address is later and the comparison
		// never meets a null.
		return address.getDate() == null ? new Date(0) : address.getDate();
	}
}
