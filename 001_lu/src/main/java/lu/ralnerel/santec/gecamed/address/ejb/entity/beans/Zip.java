/*
 * Maps a row of address.zip: a numeric postal code tied to a locality id and an optional street.
 * The named query lists all rows sorted by code. toString builds the displayed form with an "L-"
 * prefix.
 */
package lu.ralnerel.santec.gecamed.address.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A postal code of a locality, for a street (or the whole locality when the street is empty).
 */
@NamedQueries({
	@NamedQuery(name = "findAllZips", query = "SELECT OBJECT(o) FROM Zip o ORDER BY o.zip")
})
@Entity
@Table(name = "zip", schema = "address")
public class Zip extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String findAllZips = "findAllZips";

	// Stored as an Integer, so a code's leading zeros are not kept: "01234" would be held as 1234.
	private Integer zip;
	private Integer localityId;
	private String street;

	@Column(name = "zip")
	public Integer getZip()
	{
		return zip;
	}

	public void setZip(Integer zip)
	{
		this.zip = zip;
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

	@Column(name = "street")
	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	@Override
	public String toString()
	{
		// Example: zip 1234 with street "Main" gives "L-1234 Main", while a null or empty street
		// gives just "L-1234".
		return "L-" + zip + (street == null || street.isEmpty() ? "" : " " + street);
	}
}
