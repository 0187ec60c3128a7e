/*
 * Maps an address of the office to table office_address in schema office and adds the date it
 * holds from; the other fields come from GECAMedAddressBean.
 */
package lu.ralnerel.santec.gecamed.office.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;

/**
 * An address of the office, valid from its date on.
 */
@Entity
@Table(name = "office_address", schema = "office")
public class OfficeAddress extends GECAMedAddressBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date date;

	/**
	 * DATE keeps only the day, so two addresses of the same day compare as equal in Office.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "date")
	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}
}
