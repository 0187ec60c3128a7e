/*
 * JPA entity for one prescription of a consultation. It holds either free text or a set of drugs
 * with posologies, plus the prints made of it. The consultation, patient and physician are plain
 * integer ids, not relations; the named query filters on the consultation id. Drugs and prints are
 * loaded eagerly with the prescription, so a client that receives it remotely can read both sets,
 * as the consultation view's list labels do.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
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
 * A prescription of a consultation: a text, or drugs with their posologies; and its prints.
 */
@NamedQueries({
	// DISTINCT keeps each prescription once in the result; sorting by id gives the order in which
	// rows received their ids.
	@NamedQuery(name = "findPrescriptionsByIncidentId", query = "SELECT DISTINCT o FROM Prescription o WHERE o.incidentId = :incidentId ORDER BY o.id")
})
@Entity
@Table(name = "prescription", schema = "prescription")
public class Prescription extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Must equal the name in the NamedQuery annotation above, since callers look the query up by
	// this constant.
	public final static String findPrescriptionsByIncidentId = "findPrescriptionsByIncidentId";

	// Stored as a bare integer; its meaning is defined by the code that sets it.
	private Integer prescriptionTypeId;
	// A timestamp, so the time of day is kept. accidentDate and expiryDate below are date-only.
	private Date prescriptionDate;
	private String textContent;
	private Set<PrescriptionDrug> prescriptionDrugs;
	private Set<PrintPrescription> printPrescriptions;
	private Integer incidentId;
	private Integer patientId;
	private Integer physicianId;
	private Boolean isChronic;
	private String accidentNr;
	private Date accidentDate;
	private Date creationDate;
	private Date expiryDate;

	@Column(name = "prescription_type_id")
	public Integer getPrescriptionTypeId()
	{
		return prescriptionTypeId;
	}

	public void setPrescriptionTypeId(Integer prescriptionTypeId)
	{
		this.prescriptionTypeId = prescriptionTypeId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "prescription_date")
	public Date getPrescriptionDate()
	{
		return prescriptionDate;
	}

	public void setPrescriptionDate(Date prescriptionDate)
	{
		this.prescriptionDate = prescriptionDate;
	}

	// The column is declared with room for 10000 characters of free text.
	@Column(name = "text_content", length = 10000)
	public String getTextContent()
	{
		return textContent;
	}

	public void setTextContent(String textContent)
	{
		this.textContent = textContent;
	}

	// Unidirectional: the prescription_id column lives in the drug table. Cascade ALL stores and
	// deletes drugs with the prescription, and orphanRemoval deletes a drug as soon as it leaves
	// this set.
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JoinColumn(name = "prescription_id")
	public Set<PrescriptionDrug> getPrescriptionDrugs()
	{
		return prescriptionDrugs;
	}

	public void setPrescriptionDrugs(Set<PrescriptionDrug> prescriptionDrugs)
	{
		this.prescriptionDrugs = prescriptionDrugs;
	}

	// The inverse side: PrintPrescription.prescription owns the link. A print must have its
	// prescription set to be linked, since adding it to this set alone writes no column. Removing
	// a print from the set does not delete it, because orphanRemoval is not set.
	@OneToMany(mappedBy = "prescription", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	public Set<PrintPrescription> getPrintPrescriptions()
	{
		return printPrescriptions;
	}

	public void setPrintPrescriptions(Set<PrintPrescription> printPrescriptions)
	{
		this.printPrescriptions = printPrescriptions;
	}

	// A plain id rather than a relation; findPrescriptionsByIncidentId matches on it.
	@Column(name = "incident_id")
	public Integer getIncidentId()
	{
		return incidentId;
	}

	public void setIncidentId(Integer incidentId)
	{
		this.incidentId = incidentId;
	}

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

	// A Boolean wrapper, so the value may be null as well as true or false.
	@Column(name = "is_chronic")
	public Boolean getIsChronic()
	{
		return isChronic;
	}

	public void setIsChronic(Boolean isChronic)
	{
		this.isChronic = isChronic;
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

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creation_date")
	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "expiry_date")
	public Date getExpiryDate()
	{
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate)
	{
		this.expiryDate = expiryDate;
	}
}
