/*
 * Persists a patient's medical summary in patient.patient_datas as two free-text fields, active
 * problems and chronic treatments. It is linked to the patient only by the bare patient_id column.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The medical summary of a patient: active problems and chronic treatments.
 */
@Entity
@Table(name = "patient_datas", schema = "patient")
public class PatientDatas extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A plain key, not a mapped relation, so the summary is fetched by this value.
	 */
	private Integer patientId;
	private String activeProblem;
	private String chronicalTreatments;

	@Column(name = "patient_id")
	public Integer getPatientId()
	{
		return patientId;
	}

	public void setPatientId(Integer patientId)
	{
		this.patientId = patientId;
	}

	/**
	 * Both text columns are sized to 4000 characters, and the setters do not check the length.
	 */
	@Column(name = "active_problem", length = 4000)
	public String getActiveProblem()
	{
		return activeProblem;
	}

	public void setActiveProblem(String activeProblem)
	{
		this.activeProblem = activeProblem;
	}

	@Column(name = "chronical_treatments", length = 4000)
	public String getChronicalTreatments()
	{
		return chronicalTreatments;
	}

	public void setChronicalTreatments(String chronicalTreatments)
	{
		this.chronicalTreatments = chronicalTreatments;
	}
}
