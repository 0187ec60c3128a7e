/*
 * Maps a row of address.municipality, which holds only a name. The named query lists every
 * municipality sorted by name, and toString returns the name for display in choices and tables.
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
 * A municipality (commune), to which localities belong.
 */
@NamedQueries({
	@NamedQuery(name = "findAllMunicipalities", query = "SELECT OBJECT(o) FROM Municipality o ORDER BY o.name")
})
@Entity
@Table(name = "municipality", schema = "address")
public class Municipality extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Equal to the query name, so callers can pass it to createNamedQuery.
	public final static String findAllMunicipalities = "findAllMunicipalities";

	private String name;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// Returns null when the name is unset.
		return name;
	}
}
