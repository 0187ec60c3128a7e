/*
 * Persists one entry of a consultation in patient.incident_entry. A single row holds text, a
 * stored and an uploaded file name, and a sick-leave period side by side, and its type is loaded
 * eagerly from incident_entry_type. Entries sort by creation time and then by id, so entries made
 * at the same instant still get a stable order.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * An entry of an incident: a note, a file or letter stored in the patient's files, a sick leave...
 */
@Entity
@Table(name = "incident_entry", schema = "patient")
public class IncidentEntry extends GECAMedEntityBean implements Serializable, Comparable<IncidentEntry>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Maps the same incident_id column that Incident uses as the join column for its cascading
	 * entry list.
	 */
	private Integer incidentId;
	private IncidentEntryType entryType;
	private String code;
	private String textContent;
	private String fileName;
	private String originalFilename;
	private Date sickLeaveStartDate;
	private Date sickLeaveEndDate;
	private Date created;

	@Column(name = "incident_id")
	public Integer getIncidentId()
	{
		return incidentId;
	}

	public void setIncidentId(Integer incidentId)
	{
		this.incidentId = incidentId;
	}

	/**
	 * Many entries share one type row; it is fetched eagerly, and no cascade is set, so saving an
	 * entry never creates or changes a type.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "entry_type_id")
	public IncidentEntryType getEntryType()
	{
		return entryType;
	}

	public void setEntryType(IncidentEntryType entryType)
	{
		this.entryType = entryType;
	}

	@Column(name = "code")
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * The widest text column of these entities, sized to 10000 characters; the setter does not
	 * check the length.
	 */
	@Column(name = "text_content", length = 10000)
	public String getTextContent()
	{
		return textContent;
	}

	public void setTextContent(String textContent)
	{
		this.textContent = textContent;
	}

	@Column(name = "file_name")
	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	@Column(name = "original_filename")
	public String getOriginalFilename()
	{
		return originalFilename;
	}

	public void setOriginalFilename(String originalFilename)
	{
		this.originalFilename = originalFilename;
	}

	/**
	 * Both sick-leave dates are stored as DATE, so only the day survives; nothing here checks that
	 * the start comes before the end.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "sick_leave_start_date")
	public Date getSickLeaveStartDate()
	{
		return sickLeaveStartDate;
	}

	public void setSickLeaveStartDate(Date sickLeaveStartDate)
	{
		this.sickLeaveStartDate = sickLeaveStartDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "sick_leave_end_date")
	public Date getSickLeaveEndDate()
	{
		return sickLeaveEndDate;
	}

	public void setSickLeaveEndDate(Date sickLeaveEndDate)
	{
		this.sickLeaveEndDate = sickLeaveEndDate;
	}

	/**
	 * Full timestamp, used as the primary sort key by compareTo.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "created")
	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	/** Entries come in the order they were made. */
	public int compareTo(IncidentEntry other)
	{
		// Compares creation timestamps first, with a null date sorting before any date, then
		// breaks ties by id, again with nulls first. For example, two entries created at the same
		// instant with ids 7 and 9 sort 7 then 9, and an entry with no id sorts before both. Two
		// entries with equal dates and equal ids, or both null, compare as 0, and the comparator
		// is rebuilt on every call.
		return Comparator.comparing(IncidentEntry::getCreated, Comparator.nullsFirst(Comparator.<Date> naturalOrder()))
				.thenComparing(IncidentEntry::getId, Comparator.nullsFirst(Comparator.<Integer> naturalOrder())).compare(this, other);
	}
}
