package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;

/**
 * The person who answers for a patient's invoices (a guarantor), with the address they go to.
 */
@Entity
@Table(name = "patient_contact", schema = "patient")
public class PatientContact extends GECAMedAddressBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only the name is added here; the address fields come from the parent. The contact is saved
	 * and deleted with its patient.
	 */
	private String name;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
