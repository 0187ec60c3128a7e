/*
 * Maps a laboratory's name to table laboratory in schema labo and holds its addresses as a
 * one-to-many set.
 */
package lu.ralnerel.santec.gecamed.labo.ejb.entity.beans;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A laboratory that sends results, with its addresses.
 */
@Entity
@Table(name = "laboratory", schema = "labo")
public class Laboratory extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private Set<LaboratoryAddress> addresses = new HashSet<LaboratoryAddress>();

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Addresses load together with the laboratory and every cascade operation reaches them; the
	 * laboratory_id key lives in table laboratory_address and is written from this side. The set
	 * starts empty rather than null.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "laboratory_id")
	public Set<LaboratoryAddress> getAddresses()
	{
		return addresses;
	}

	public void setAddresses(Set<LaboratoryAddress> addresses)
	{
		this.addresses = addresses;
	}
}
