/*
 * Persists one measurement of a consultation in patient.measurement_value. Its kind, loaded
 * eagerly from measurement_type, gives the reading its meaning and unit, and the reading itself is
 * held as a number or as text. Incident keeps these rows in a cascading set joined on the same
 * incident_id column.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;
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
 * A measurement taken during an incident: a number or a text.
 */
@Entity
@Table(name = "measurement_value", schema = "patient")
public class MeasurementValue extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer incidentId;
	private MeasurementType measurementType;
	/**
	 * Both value fields are nullable wrappers, and nothing here forces exactly one of them to be
	 * set, so a reader has to check both.
	 */
	private Double valueNumeric;
	private String valueString;
	private Date measurementDate;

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
	 * Eager and without cascade: many values share one type row, and saving a value never creates
	 * or changes a type.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "measurement_type_id")
	public MeasurementType getMeasurementType()
	{
		return measurementType;
	}

	public void setMeasurementType(MeasurementType measurementType)
	{
		this.measurementType = measurementType;
	}

	@Column(name = "value_numeric")
	public Double getValueNumeric()
	{
		return valueNumeric;
	}

	public void setValueNumeric(Double valueNumeric)
	{
		this.valueNumeric = valueNumeric;
	}

	@Column(name = "value_string")
	public String getValueString()
	{
		return valueString;
	}

	public void setValueString(String valueString)
	{
		this.valueString = valueString;
	}

	/**
	 * A full timestamp of its own, kept apart from the incident's date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "measurement_date")
	public Date getMeasurementDate()
	{
		return measurementDate;
	}

	public void setMeasurementDate(Date measurementDate)
	{
		this.measurementDate = measurementDate;
	}
}
