/*
 * Holds the postal address fields that several address entities share. As a mapped superclass it
 * has no table of its own: each getter's column annotation maps its field into the table of the
 * entity that extends it. Values are kept exactly as set, with no checks or normalisation.
 */
package lu.ralnerel.santec.gecamed.address.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * Base of the address beans of patients, physicians, offices and laboratories: type, street,
 * zip, locality and country.
 */
@MappedSuperclass
public class GECAMedAddressBean extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String type;
	private String streetName;
	private String streetNumber;
	/**
	 * Kept as text here, while the Zip entity stores its code as an Integer.
	 */
	private String zip;
	private String locality;
	private String country;
	/**
	 * Set apart from the locality text, so the id and the name can differ, or one can be null
	 * while the other is filled.
	 */
	private Integer localityId;

	@Column(name = "type")
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Column(name = "street_name")
	public String getStreetName()
	{
		return streetName;
	}

	public void setStreetName(String streetName)
	{
		this.streetName = streetName;
	}

	@Column(name = "street_number")
	public String getStreetNumber()
	{
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber)
	{
		this.streetNumber = streetNumber;
	}

	@Column(name = "zip")
	public String getZip()
	{
		return zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	@Column(name = "locality")
	public String getLocality()
	{
		return locality;
	}

	public void setLocality(String locality)
	{
		this.locality = locality;
	}

	@Column(name = "country")
	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	@Column(name = "locality_id")
	public Integer getLocalityId()
	{
		return localityId;
	}

	public void setLocalityId(Integer localityId)
	{
		this.localityId = localityId;
	}
}
