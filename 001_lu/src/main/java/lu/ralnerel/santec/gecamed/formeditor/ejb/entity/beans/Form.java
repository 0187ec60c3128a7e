/*
 * A JPA entity for one filled-in form: the template and patient it belongs to, when it was
 * created, and its values as strings keyed by component key, kept in a separate form_value table
 * joined by form_id. The mappings sit on the getters, so the provider reads and writes through the
 * accessors.
 */
package lu.ralnerel.santec.gecamed.formeditor.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A form filled in for a patient from a template: the value of each component, by its key.
 */
@Entity
@Table(name = "form", schema = "formeditor")
public class Form extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer templateId;
	private Integer patientId;
	private Date creationDate;
	/**
	 * Starts empty rather than null, so a new form can take values before it is first saved;
	 * setValues replaces the whole map.
	 */
	private Map<String, String> values = new HashMap<String, String>();

	@Column(name = "template_id")
	public Integer getTemplateId()
	{
		return templateId;
	}

	public void setTemplateId(Integer templateId)
	{
		this.templateId = templateId;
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

	/**
	 * Kept as a full timestamp, so forms from the same day still order by time when chart reads
	 * sort by creation date.
	 */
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

	/**
	 * Loaded together with the form; each map entry is one row, its key in value_key and its text
	 * in form_value.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "form_value", schema = "formeditor", joinColumns = @JoinColumn(name = "form_id"))
	@MapKeyColumn(name = "value_key")
	@Column(name = "form_value")
	public Map<String, String> getValues()
	{
		return values;
	}

	public void setValues(Map<String, String> values)
	{
		this.values = values;
	}
}
