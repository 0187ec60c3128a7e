/*
 * Persists one typed phone number in patient.patient_phone. Patient owns these rows through a
 * cascading, eagerly fetched set joined on patient_id, a column not among the fields declared
 * here.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A phone number of a patient, with its type (private, office, mobile...).
 */
@Entity
@Table(name = "patient_phone", schema = "patient")
public class PatientPhone extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Free text; nothing here limits it to a fixed set of types.
	 */
	private String type;
	private String number;

	@Column(name = "type")
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Column(name = "number")
	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}
}
