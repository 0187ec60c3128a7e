package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A consultation of a patient: what was found and done on a day.
 */
@NamedQueries({
	@NamedQuery(name = "findIncidentsByPatientId", query = "SELECT OBJECT(o) FROM Incident o WHERE o.patientId = :patientId ORDER BY o.incidentDate DESC")
})
@Entity
@Table(name = "incident", schema = "patient")
public class Incident extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String findIncidentsByPatientId = "findIncidentsByPatientId";

	private Integer patientId;
	private Integer physicianId;
	private Date incidentDate;

	@Column(name = "patient_id")
	public Integer getPatientId()
	{
		return patientId;
	}

	public void setPatientId(Integer patientId)
	{
		this.patientId = patientId;
	}

	@Column(name = "physician_id")
	public Integer getPhysicianId()
	{
		return physicianId;
	}

	public void setPhysicianId(Integer physicianId)
	{
		this.physicianId = physicianId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "incident_date")
	public Date getIncidentDate()
	{
		return incidentDate;
	}

	public void setIncidentDate(Date incidentDate)
	{
		this.incidentDate = incidentDate;
	}
}
