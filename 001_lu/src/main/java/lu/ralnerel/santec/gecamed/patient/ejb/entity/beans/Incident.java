/*
 * Persists one consultation in patient.incident and owns its entries and measurement values. Both
 * collections are joined on incident_id, fetched eagerly and cascade every operation, so saving or
 * removing an incident saves or removes them with it. The named query lists a patient's incidents
 * newest first, and the public constant holds its name for callers. Patient, physician and a
 * related incident are kept as bare integer ids rather than mapped relations.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A consultation of a patient: what was found and done on a day.
 */
@NamedQueries({
	// Sorts by incidentDate descending, so the most recent consultation comes first; the result is
	// an empty list when the patient has no incidents.
	@NamedQuery(name = "findIncidentsByPatientId", query = "SELECT OBJECT(o) FROM Incident o WHERE o.patientId = :patientId ORDER BY o.incidentDate DESC")
})
@Entity
@Table(name = "incident", schema = "patient")
public class Incident extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Must equal the query name declared above; createNamedQuery with this constant fails at run
	// time if the two drift apart.
	public final static String findIncidentsByPatientId = "findIncidentsByPatientId";

	private Integer patientId;
	private Integer physicianId;
	private Date incidentDate;
	private Date accidentDate;
	private String accidentNr;
	// A bare integer id of another incident, not a mapped relation, so it is neither loaded nor
	// cascaded with this one.
	private Integer parentAccidentIncidentId;
	// Both collections start empty so a new incident can take entries and measurements before it
	// is saved; the setters replace the whole collection rather than merging into it.
	private List<IncidentEntry> incidentEntries = new ArrayList<IncidentEntry>();
	private Set<MeasurementValue> measurementValues = new HashSet<MeasurementValue>();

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

	// Stored as DATE, so any time of day set here is dropped on save, unlike incidentDate, which
	// keeps the full timestamp.
	@Temporal(TemporalType.DATE)
	@Column(name = "accident_date")
	public Date getAccidentDate()
	{
		return accidentDate;
	}

	public void setAccidentDate(Date accidentDate)
	{
		this.accidentDate = accidentDate;
	}

	@Column(name = "accident_nr")
	public String getAccidentNr()
	{
		return accidentNr;
	}

	public void setAccidentNr(String accidentNr)
	{
		this.accidentNr = accidentNr;
	}

	@Column(name = "parent_accident_incident_id")
	public Integer getParentAccidentIncidentId()
	{
		return parentAccidentIncidentId;
	}

	public void setParentAccidentIncidentId(Integer parentAccidentIncidentId)
	{
		this.parentAccidentIncidentId = parentAccidentIncidentId;
	}

	// Cascade ALL carries persist, merge and remove to every entry, and the entry rows get their
	// incident_id through this join column. No ordering is mapped, so callers that need creation
	// order must sort with IncidentEntry's compareTo.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "incident_id")
	public List<IncidentEntry> getIncidentEntries()
	{
		return incidentEntries;
	}

	public void setIncidentEntries(List<IncidentEntry> incidentEntries)
	{
		this.incidentEntries = incidentEntries;
	}

	// Held in a HashSet with no order. Because both collections are fetched eagerly, loading an
	// incident also reads all its entries and measurement values.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "incident_id")
	public Set<MeasurementValue> getMeasurementValues()
	{
		return measurementValues;
	}

	public void setMeasurementValues(Set<MeasurementValue> measurementValues)
	{
		this.measurementValues = measurementValues;
	}
}
