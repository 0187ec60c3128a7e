/*
 * Persists a patient's photo as raw bytes in patient.patient_foto. Patient owns these rows through
 * a cascading, eagerly fetched set joined on patient_id, a column not among the fields declared
 * here.
 */
package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A photo of a patient.
 */
@Entity
@Table(name = "patient_foto", schema = "patient")
public class PatientFoto extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] data;

	/**
	 * The column is sized for up to 10000000 bytes, and the setter does not check the size.
	 */
	@Column(name = "data", length = 10000000)
	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
