/*
 * Maps a row of address.locality: a named place linked to its municipality by a plain id column,
 * with no JPA relation. The named query lists every locality sorted by name. toString returns the
 * name, so choices and tables show it directly.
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
 * A locality (town or village) of a municipality.
 */
@NamedQueries({
	@NamedQuery(name = "findAllLocalities", query = "SELECT OBJECT(o) FROM Locality o ORDER BY o.name")
})
@Entity
@Table(name = "locality", schema = "address")
public class Locality extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Equal to the query name, so callers can pass it to createNamedQuery without repeating the
	// string.
	public final static String findAllLocalities = "findAllLocalities";

	private String name;
	private Integer municipalityId;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "municipality_id")
	public Integer getMunicipalityId()
	{
		return municipalityId;
	}

	public void setMunicipalityId(Integer municipalityId)
	{
		this.municipalityId = municipalityId;
	}

	@Override
	public String toString()
	{
		// Returns null when the name is unset.
		return name;
	}
}
