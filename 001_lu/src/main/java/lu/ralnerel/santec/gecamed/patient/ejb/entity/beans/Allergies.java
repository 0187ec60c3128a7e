/*
 * Persists one allergy in patient.allergies as an allergen name and a free comment. It is tied to
 * its patient only by a bare patient_id column, not by a mapped relation, so a patient's allergies
 * are found by querying on that value.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * An allergy of a patient.
 */
@Entity
@Table(name = "allergies", schema = "patient")
public class Allergies extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Foreign key value only; nothing here checks that a patient with this id exists.
	 */
	private Integer patientId;
	private String allergenName;
	private String comment;

	@Column(name = "patient_id")
	public Integer getPatientId()
	{
		return patientId;
	}

	public void setPatientId(Integer patientId)
	{
		this.patientId = patientId;
	}

	@Column(name = "allergen_name")
	public String getAllergenName()
	{
		return allergenName;
	}

	public void setAllergenName(String allergenName)
	{
		this.allergenName = allergenName;
	}

	@Column(name = "comment")
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}
}
