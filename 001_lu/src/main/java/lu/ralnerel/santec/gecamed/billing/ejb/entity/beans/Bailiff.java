/*
 * Maps a bailiff row, a name tied to one municipality; the named query below finds bailiffs by
 * that municipality.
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

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The bailiff who serves the payment orders of a municipality.
 */
@NamedQueries({
	// Compares whole entities, so the caller binds a Municipality object and not its id. More than
	// one row can match, since nothing here makes the municipality unique.
	@NamedQuery(name = "getBailiffByMunicipality", query = "SELECT OBJECT(o) FROM Bailiff o WHERE o.municipality = :municipality")
})
@Entity
@Table(name = "bailiff", schema = "billing")
public class Bailiff extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private Municipality municipality;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	// Many bailiffs may point at the same municipality through municipality_id.
	@ManyToOne
	@JoinColumn(name = "municipality_id")
	public Municipality getMunicipality()
	{
		return municipality;
	}

	public void setMunicipality(Municipality municipality)
	{
		this.municipality = municipality;
	}
}
