/*
 * Maps a laboratory result to table result in schema labo. It holds the result's reference, date
 * and comment, the laboratory, patient and prescriber it refers to, and the contacts attached to
 * it. Only the laboratory and the contacts are cascaded from a result.
 */
package lu.ralnerel.santec.gecamed.labo.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;

/**
 * A laboratory's result for a patient, asked for by a prescriber.
 */
@Entity
@Table(name = "result", schema = "labo")
public class Result extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String reference;
	private Date resultDate;
	private String comment;
	private Laboratory laboratory;
	private Patient patient;
	private Physician prescriber;
	private Set<Contact> contactPersons = new HashSet<Contact>();

	@Column(name = "reference")
	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	/**
	 * TIMESTAMP keeps the time of day along with the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "result_date")
	public Date getResultDate()
	{
		return resultDate;
	}

	public void setResultDate(Date resultDate)
	{
		this.resultDate = resultDate;
	}

	/**
	 * The column holds at most 4000 characters.
	 */
	@Column(name = "comment", length = 4000)
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Saving, merging or refreshing a result reaches the laboratory, but removing a result leaves
	 * the laboratory in place, as many results may point to it.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
	@JoinColumn(name = "laboratory_id")
	public Laboratory getLaboratory()
	{
		return laboratory;
	}

	public void setLaboratory(Laboratory laboratory)
	{
		this.laboratory = laboratory;
	}

	/**
	 * Not cascaded: the patient must already be persisted when the result is saved, and the same
	 * holds for the prescriber below.
	 */
	@ManyToOne
	@JoinColumn(name = "patient_id")
	public Patient getPatient()
	{
		return patient;
	}

	public void setPatient(Patient patient)
	{
		this.patient = patient;
	}

	@ManyToOne
	@JoinColumn(name = "prescriber_id")
	public Physician getPrescriber()
	{
		return prescriber;
	}

	public void setPrescriber(Physician prescriber)
	{
		this.prescriber = prescriber;
	}

	/**
	 * Contacts load with the result and are saved and removed with it; the result_id key sits in
	 * table contact.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "result_id")
	public Set<Contact> getContactPersons()
	{
		return contactPersons;
	}

	public void setContactPersons(Set<Contact> contactPersons)
	{
		this.contactPersons = contactPersons;
	}
}
