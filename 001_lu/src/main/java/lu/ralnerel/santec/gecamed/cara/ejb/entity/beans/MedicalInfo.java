/*
 * Maps one row of table medical_info in schema cara, holding free-text allergy, drug
 * contraindication and implant notes for a patient.
 */
package lu.ralnerel.santec.gecamed.cara.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * Rows are matched on the patient_id column; no unique constraint is declared in this mapping, so
 * callers should be ready for more than one result.
 */
@NamedQueries(
	value = {
			@NamedQuery(name = "findMedicalInfoByPatientID",           query = "SELECT OBJECT(o) FROM MedicalInfo o WHERE o.patientID = :patientID")
	})
@Entity
@Table( name = "medical_info", schema="cara" )
public class MedicalInfo extends GECAMedEntityBean implements Serializable{

	public final static String               findMedicalInfoByPatientID = "findMedicalInfoByPatientID";
	
	private static final long serialVersionUID = 1L;
	

	
	// The patient is stored as a plain integer key, not an entity relation, so loading this record
	// never loads the patient itself.
	private Integer                 patientID;
	private String                  allergies;
	private String                  drugContraindictions;
	private String                  implants;
	

	@Column( name = "allergies" )
	public String getAllergies() {
		return allergies;
	}

	public void setAllergies(String code) {
		this.allergies = code;
	}

	@Column( name = "drug_contraindictions" )
	public String getDrugContraindictions() {
		return drugContraindictions;
	}

	public void setDrugContraindictions(String name) {
		this.drugContraindictions = name;
	}

	@Column( name = "implants" )
	public String getImplants() {
		return implants;
	}

	public void setImplants(String implants) {
		this.implants = implants;
	}

	@Column( name = "patient_id" )
	public Integer getPatientID() {
		return patientID;
	}

	public void setPatientID(Integer patientID) {
		this.patientID = patientID;
	}
		
}
