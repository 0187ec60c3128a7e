/*
 * Persists the named kinds of incident entries in patient.incident_entry_type; each entry points
 * at one row here through entry_type_id.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The type of an incident's entry, by its name (e.g. "file", "letter", "soap.s").
 */
@Entity
@Table(name = "incident_entry_type", schema = "patient")
public class IncidentEntryType extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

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
		// Returns the bare name, so wherever a type is printed its name appears; the result is
		// null when no name has been set.
		return name;
	}
}
