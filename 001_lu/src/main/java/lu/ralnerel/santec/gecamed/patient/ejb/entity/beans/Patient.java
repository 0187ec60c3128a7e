/*
 * Persists a patient in patient.patient together with what the patient owns. Addresses, phones and
 * photos sit in eagerly fetched sets joined on patient_id, and the contact is joined by
 * patient_contact_id; all of these cascade every operation, so they are saved and removed with the
 * patient. Children and parents are other Patient rows linked through two join tables without
 * cascade, and both insurances are shared rows. Beside the mapped properties, the class picks the
 * billing and home address out of the address set and formats the name and the social security
 * number.
 */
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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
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
	private Integer doctorID;
	private String title;
	private String gender;
	private String birthLocality;
	private Integer status;
	private String maritalStatus;
	private Integer childrenNumber;
	private String job;
	private String nationality;
	private String language;
	private String email;
	private String mrDeclarationNo;
	private String idLuxembourg;
	private String idEuropean;
	private String idFutureNational;
	private String idRIS;
	private Insurance insurance;
	private Insurance complementary;
	private Integer spouseId;
	private String spouseName;
	private String parentName;
	private String otherPhysicians;
	/**
	 * Both relative sets point to other Patient rows and are fetched eagerly, so loading a patient
	 * also loads its children and parents, and theirs in turn through the same mapping.
	 */
	private Set<Patient> children = new HashSet<Patient>();
	private Set<Patient> parents = new HashSet<Patient>();
	private Set<PatientPhone> phones = new HashSet<PatientPhone>();
	private Set<PatientFoto> fotos = new HashSet<PatientFoto>();
	private PatientContact patientContact;
	private Date creationDate;
	private Date lastModification;
	private Integer modifiedBy;
	/**
	 * Starts empty so getAddressOfType can loop over it on a new patient; if the setter is passed
	 * null, those lookups throw.
	 */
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

	/**
	 * Cascades every operation to the addresses, so they are saved and removed with the patient,
	 * through the patient_id join column.
	 */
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
		// @Transient keeps this derived value out of the table. When several addresses share the
		// type, whichever one the HashSet yields first is returned.
		return getAddressOfType("billing");
	}

	/** @return the address of type "home", or null when the patient has none */
	@Transient
	public PatientAddress getHomeAddress()
	{
		// Same lookup as the billing address; the match is case-sensitive, so an address typed
		// "Home" is not found.
		return getAddressOfType("home");
	}

	/**
	 * Scans the set and returns the first address whose type equals the argument. Because equals
	 * is called on the argument, an address with a null type is skipped rather than throwing; the
	 * result is null when nothing matches or the set is empty.
	 */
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
		// Returns null as null, and returns anything other than exactly 13 digits unchanged, for
		// example a number that contains spaces or has 11 digits.
		if (socialSecurityNumber == null || !socialSecurityNumber.matches("\\d{13}"))
			return socialSecurityNumber;
		// The 13-digit check above guarantees that the pattern matches the whole string, so every
		// digit lands in one of the five groups of 4, 2, 2, 3 and 2.
		return socialSecurityNumber.replaceFirst("(\\d{4})(\\d{2})(\\d{2})(\\d{3})(\\d{2})", "$1 $2 $3 $4 $5");
	}

	/**
	 * @param maidenNameIsMarriedName - whether the maiden name field holds the name the patient
	 *            goes by (the office's setting)
	 * @return the family name in capitals, then the first name
	 */
	public String formatName(boolean maidenNameIsMarriedName)
	{
		// Takes the maiden name only when the flag is set and a maiden name exists; otherwise it
		// falls back to the surname. For example, with the flag true, maiden "Cd", surname "Ab"
		// and first name "Ef", the result is "CD Ef".
		String name = maidenNameIsMarriedName && maidenName != null ? maidenName : surName;
		// trim drops the separating space when a part is missing: with no first name the result is
		// "CD", and with both parts missing it is an empty string, never null. toUpperCase uses
		// the default locale.
		return ((name == null ? "" : name.toUpperCase()) + " " + (firstName == null ? "" : firstName)).trim();
	}

	/** @return the name and the social security number, for logs */
	public String toShortString()
	{
		// Prints "null" inside the parentheses when no social security number is set, because
		// string concatenation writes out nulls.
		return toString() + " (" + socialSecurityNumber + ")";
	}

	@Override
	public String toString()
	{
		// Always uses the surname, never the maiden name. Unlike formatName it does not trim, so a
		// patient with no first name gives a trailing space, as in "AB ".
		return (surName == null ? "" : surName.toUpperCase()) + " " + (firstName == null ? "" : firstName);
	}

	@Column(name = "doctor_id")
	public Integer getDoctorID()
	{
		return doctorID;
	}

	public void setDoctorID(Integer doctorID)
	{
		this.doctorID = doctorID;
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

	@Column(name = "gender")
	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	@Column(name = "birth_locality")
	public String getBirthLocality()
	{
		return birthLocality;
	}

	public void setBirthLocality(String birthLocality)
	{
		this.birthLocality = birthLocality;
	}

	@Column(name = "status")
	public Integer getStatus()
	{
		return status;
	}

	public void setStatus(Integer status)
	{
		this.status = status;
	}

	@Column(name = "marital_status")
	public String getMaritalStatus()
	{
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus)
	{
		this.maritalStatus = maritalStatus;
	}

	@Column(name = "children_number")
	public Integer getChildrenNumber()
	{
		return childrenNumber;
	}

	public void setChildrenNumber(Integer childrenNumber)
	{
		this.childrenNumber = childrenNumber;
	}

	@Column(name = "job")
	public String getJob()
	{
		return job;
	}

	public void setJob(String job)
	{
		this.job = job;
	}

	@Column(name = "nationality")
	public String getNationality()
	{
		return nationality;
	}

	public void setNationality(String nationality)
	{
		this.nationality = nationality;
	}

	@Column(name = "language")
	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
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

	@Column(name = "mr_declaration_no")
	public String getMrDeclarationNo()
	{
		return mrDeclarationNo;
	}

	public void setMrDeclarationNo(String mrDeclarationNo)
	{
		this.mrDeclarationNo = mrDeclarationNo;
	}

	@Column(name = "id_luxembourg")
	public String getIdLuxembourg()
	{
		return idLuxembourg;
	}

	public void setIdLuxembourg(String idLuxembourg)
	{
		this.idLuxembourg = idLuxembourg;
	}

	@Column(name = "id_european")
	public String getIdEuropean()
	{
		return idEuropean;
	}

	public void setIdEuropean(String idEuropean)
	{
		this.idEuropean = idEuropean;
	}

	@Column(name = "id_future_national")
	public String getIdFutureNational()
	{
		return idFutureNational;
	}

	public void setIdFutureNational(String idFutureNational)
	{
		this.idFutureNational = idFutureNational;
	}

	@Column(name = "id_ris")
	public String getIdRIS()
	{
		return idRIS;
	}

	public void setIdRIS(String idRIS)
	{
		this.idRIS = idRIS;
	}

	/**
	 * Both insurance references join to shared Insurance rows without cascade, so saving a patient
	 * never creates, changes or removes an insurer; the JPA default eager fetch for many-to-one
	 * loads them with the patient.
	 */
	@ManyToOne
	@JoinColumn(name = "insurance_id")
	public Insurance getInsurance()
	{
		return insurance;
	}

	public void setInsurance(Insurance insurance)
	{
		this.insurance = insurance;
	}

	@ManyToOne
	@JoinColumn(name = "complementary_id")
	public Insurance getComplementary()
	{
		return complementary;
	}

	public void setComplementary(Insurance complementary)
	{
		this.complementary = complementary;
	}

	/**
	 * The spouse is kept as a bare id plus a free-text name, not as a mapped relation, so the two
	 * can be filled independently.
	 */
	@Column(name = "spouse_id")
	public Integer getSpouseId()
	{
		return spouseId;
	}

	public void setSpouseId(Integer spouseId)
	{
		this.spouseId = spouseId;
	}

	@Column(name = "spouse_name")
	public String getSpouseName()
	{
		return spouseName;
	}

	public void setSpouseName(String spouseName)
	{
		this.spouseName = spouseName;
	}

	@Column(name = "parent_name")
	public String getParentName()
	{
		return parentName;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	@Column(name = "other_physicians")
	public String getOtherPhysicians()
	{
		return otherPhysicians;
	}

	public void setOtherPhysicians(String otherPhysicians)
	{
		this.otherPhysicians = otherPhysicians;
	}

	/**
	 * No cascade is set: adding a child only writes a row in patient_child, so the child has to be
	 * saved on its own first. patient_parent is a separate table, so linking A as B's child does
	 * not make B appear among A's parents.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "patient_child", schema = "patient", joinColumns = @JoinColumn(name = "patient_id"), inverseJoinColumns = @JoinColumn(name = "relative_id"))
	public Set<Patient> getChildren()
	{
		return children;
	}

	public void setChildren(Set<Patient> children)
	{
		this.children = children;
	}

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "patient_parent", schema = "patient", joinColumns = @JoinColumn(name = "patient_id"), inverseJoinColumns = @JoinColumn(name = "relative_id"))
	public Set<Patient> getParents()
	{
		return parents;
	}

	public void setParents(Set<Patient> parents)
	{
		this.parents = parents;
	}

	/**
	 * Phones and photos cascade every operation and are fetched eagerly, so the bytes of every
	 * photo are read whenever a patient is loaded.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "patient_id")
	public Set<PatientPhone> getPhones()
	{
		return phones;
	}

	public void setPhones(Set<PatientPhone> phones)
	{
		this.phones = phones;
	}

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "patient_id")
	public Set<PatientFoto> getFotos()
	{
		return fotos;
	}

	public void setFotos(Set<PatientFoto> fotos)
	{
		this.fotos = fotos;
	}

	/**
	 * One contact per patient, referenced through patient_contact_id in this table; cascade ALL
	 * saves and removes it with the patient, and the default eager one-to-one fetch applies.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "patient_contact_id")
	public PatientContact getPatientContact()
	{
		return patientContact;
	}

	public void setPatientContact(PatientContact patientContact)
	{
		this.patientContact = patientContact;
	}

	/**
	 * These audit fields are plain columns that only their setters change, so whoever saves the
	 * patient has to fill them.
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

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_modification")
	public Date getLastModification()
	{
		return lastModification;
	}

	public void setLastModification(Date lastModification)
	{
		this.lastModification = lastModification;
	}

	@Column(name = "modified_by")
	public Integer getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(Integer modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	/** @return the patient's id and name, for logs */
	public String toLogString()
	{
		// Prefixes the surname-first toString with the id in brackets, for example "[42] AB Ef".
		return "[" + getId() + "] " + toString();
	}
}
