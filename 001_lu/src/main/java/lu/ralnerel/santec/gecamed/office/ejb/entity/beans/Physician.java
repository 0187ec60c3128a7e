/*
 * Maps a physician to table physician in schema office: names, title, speciality, two UCM fields,
 * contact numbers, a colour and one address of its own. Every field is a nullable object, so unset
 * values are stored as null.
 */
package lu.ralnerel.santec.gecamed.office.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A physician of the office, with the UCM code that identifies him towards the health insurance.
 */
@Entity
@Table(name = "physician", schema = "office")
public class Physician extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String name;
	private String ucmCode;
	/**
	 * Kept apart from ucmCode in its own column; nothing in this entity ties the two values
	 * together.
	 */
	private String ucmFacturation;
	private String speciality;
	private String title;
	private String phone;
	private PhysicianAddress physicianAddress;
	/**
	 * An Integer rather than an int, so the column may stay null when no colour is set.
	 */
	private Integer color;
	private String email;
	private String fax;
	private String gsm;
	private String phoneExtension;

	@Column(name = "first_name")
	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "ucm_code")
	public String getUcmCode()
	{
		return ucmCode;
	}

	public void setUcmCode(String ucmCode)
	{
		this.ucmCode = ucmCode;
	}

	@Column(name = "ucm_facturation")
	public String getUcmFacturation()
	{
		return ucmFacturation;
	}

	public void setUcmFacturation(String ucmFacturation)
	{
		this.ucmFacturation = ucmFacturation;
	}

	@Column(name = "speciality")
	public String getSpeciality()
	{
		return speciality;
	}

	public void setSpeciality(String speciality)
	{
		this.speciality = speciality;
	}

	@Column(name = "title")
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Column(name = "phone")
	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	/**
	 * The address_id key sits in table physician; saving, merging or removing the physician also
	 * saves, merges or removes its address, which belongs to this physician alone.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "address_id")
	public PhysicianAddress getPhysicianAddress()
	{
		return physicianAddress;
	}

	public void setPhysicianAddress(PhysicianAddress physicianAddress)
	{
		this.physicianAddress = physicianAddress;
	}

	@Column(name = "color")
	public Integer getColor()
	{
		return color;
	}

	public void setColor(Integer color)
	{
		this.color = color;
	}

	@Column(name = "email")
	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	@Column(name = "fax")
	public String getFax()
	{
		return fax;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}

	@Column(name = "gsm")
	public String getGsm()
	{
		return gsm;
	}

	public void setGsm(String gsm)
	{
		this.gsm = gsm;
	}

	/**
	 * Stored apart from phone in its own column, so the extension is not part of the phone text.
	 */
	@Column(name = "phone_extension")
	public String getPhoneExtension()
	{
		return phoneExtension;
	}

	public void setPhoneExtension(String phoneExtension)
	{
		this.phoneExtension = phoneExtension;
	}
}
