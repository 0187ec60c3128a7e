package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A patient of the office.
 */
@Entity
@Table(name = "patient", schema = "patient")
public class Patient extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String surName;
	private Date birthDate;
	private String socialSecurityNumber;
	private Set<PatientAddress> address = new HashSet<PatientAddress>();

	@Column(name = "first_name")
	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	@Column(name = "sur_name")
	public String getSurName()
	{
		return surName;
	}

	public void setSurName(String surName)
	{
		this.surName = surName;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "birth_date")
	public Date getBirthDate()
	{
		return birthDate;
	}

	public void setBirthDate(Date birthDate)
	{
		this.birthDate = birthDate;
	}

	@Column(name = "social_security_number")
	public String getSocialSecurityNumber()
	{
		return socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber)
	{
		this.socialSecurityNumber = socialSecurityNumber;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "patient_id")
	public Set<PatientAddress> getAddress()
	{
		return address;
	}

	public void setAddress(Set<PatientAddress> address)
	{
		this.address = address;
	}

	/** @return the address of type "billing", or null when the patient has none */
	@Transient
	public PatientAddress getBillingAddress()
	{
		for (PatientAddress patientAddress : address)
			if ("billing".equals(patientAddress.getType()))
				return patientAddress;
		return null;
	}

	@Override
	public String toString()
	{
		return (surName == null ? "" : surName.toUpperCase()) + " " + (firstName == null ? "" : firstName);
	}
}
