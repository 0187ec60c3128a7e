/*
 * Persists a memo about a patient in patient.patient_memo. The patient is a bare id, while the
 * author is a user entity resolved through author_id, and the memo keeps its own creation
 * timestamp and a note of up to 4000 characters.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;

/**
 * A memo about a patient, by its author.
 */
@Entity
@Table(name = "patient_memo", schema = "patient")
public class PatientMemo extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer patientId;
	private GecamedUser author;
	private Date creationDate;
	private String note;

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
	 * No fetch type or cascade is given, so the JPA defaults for many-to-one apply: the author
	 * loads eagerly, and saving a memo neither saves nor removes the user.
	 */
	@ManyToOne
	@JoinColumn(name = "author_id")
	public GecamedUser getAuthor()
	{
		return author;
	}

	public void setAuthor(GecamedUser author)
	{
		this.author = author;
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

	@Column(name = "note", length = 4000)
	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
}
