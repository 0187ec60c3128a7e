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
	private String maidenName;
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

	@Column(name = "maiden_name")
	public String getMaidenName()
	{
		return maidenName;
	}

	public void setMaidenName(String maidenName)
	{
		this.maidenName = maidenName;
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
		return getAddressOfType("billing");
	}

	/** @return the address of type "home", or null when the patient has none */
	@Transient
	public PatientAddress getHomeAddress()
	{
		return getAddressOfType("home");
	}

	private PatientAddress getAddressOfType(String type)
	{
		for (PatientAddress patientAddress : address)
			if (type.equals(patientAddress.getType()))
				return patientAddress;
		return null;
	}

	/**
	 * @return the social security number in groups (birth date, then the rest), e.g.
	 *         "1980 01 01 123 45"; as stored when it is not of 13 digits
	 */
	public String formatSocialSecurityNumber()
	{
		if (socialSecurityNumber == null || !socialSecurityNumber.matches("\\d{13}"))
			return socialSecurityNumber;
		return socialSecurityNumber.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{3})(\\d{2})", "$1 $2 $3 $4 $5");
	}

	/**
	 * @param maidenNameIsMarriedName - whether the maiden name field holds the name the patient
	 *            goes by (the office's setting)
	 * @return the family name in capitals, then the first name
	 */
	public String formatName(boolean maidenNameIsMarriedName)
	{
		String name = maidenNameIsMarriedName && maidenName != null ? maidenName : surName;
		return ((name == null ? "" : name.toUpperCase()) + " " + (firstName == null ? "" : firstName)).trim();
	}

	/** @return the name and the social security number, for logs */
	public String toShortString()
	{
		return toString() + " (" + socialSecurityNumber + ")";
	}

	@Override
	public String toString()
	{
		return (surName == null ? "" : surName.toUpperCase()) + " " + (firstName == null ? "" : firstName);
	}
}
