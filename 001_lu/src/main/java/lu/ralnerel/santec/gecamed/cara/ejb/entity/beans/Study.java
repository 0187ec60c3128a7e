/*
 * Maps one row of table study in schema cara to a JPA entity describing an imaging examination of
 * a patient: paired local and hospital identifiers, descriptions and study codes, modality
 * details, contrast or isotope data, dates, physicians, status, report text and DICOM identifiers.
 * Three named queries fetch studies by patient, accession number or DICOM ID, and the string
 * constants carry their names for callers. Column annotations sit on the getters, so the
 * persistence provider reads and writes state through these accessors.
 */
package lu.ralnerel.santec.gecamed.cara.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

@NamedQueries(
	value = {
			@NamedQuery(name = "findStudiesByPatientID",           query = "SELECT OBJECT(o) FROM Study o WHERE o.patientID = :patientID ORDER BY o.date DESC"),
			@NamedQuery(name = "findStudiesByAccessionNumber", query = "SELECT OBJECT(o) FROM Study o WHERE o.accessionNumber = :accessionNumber"),
			@NamedQuery(name = "findStudiesByDicomID",         query = "SELECT OBJECT(o) FROM Study o WHERE o.dicomIDs = :dicomID") 
			}
	)
@Entity
@Table( name = "study", schema="cara" )
public class Study extends GECAMedEntityBean implements Serializable{

	public final static String               findStudiesByPatientID = "findStudiesByPatientID";
	// Constant names here differ from the query names they hold, so match a constant to its
	// NamedQuery by the string value, not by the constant's name.
	public final static String               findStudiesByAccesionNumber = "findStudiesByAccessionNumber";
	public final static String               findStudyByDicomID = "findStudiesByDicomID";
	
	private static final long serialVersionUID = 1L;
	
	// The patient is a plain integer value compared directly by findStudiesByPatientID, not a
	// mapped relation.
	private Integer                 patientID;
	private String                  caraID;
	private String                  hospID;
	private String                  caraDescription;
	private String                  hospDescription;
	private String                  caraStudyCode;
	private String                  hospStudyCode;
	private String                  modality;
	private String                  laterality;
	private String                  incidence;
	// date is the field ordered on in findStudiesByPatientID; prescriptionDate is a separate
	// column and plays no part in that order.
	private Date                     date;
	private Date                     prescriptionDate;
	private String                  prescribingPhysician;
	private String                  hospital;
	private String                  responsiblePhysician;
    private String                  events;
	private String                  contrastProduct;
	// Volume and activity are nullable Double wrappers, so a study without contrast or isotope
	// keeps null instead of zero.
	private Double                  contrastProductVolume;
	private String                  isotope;
	private Double                  activity;
	private String                  status;
	private String                  dicomIDs;
	private String                  report;
	private String                  accessionNumber;
		
	@Column( name = "hosp_id" )
	public String getHospID() {
		return hospID;
	}

	public void setHospID(String hospID) {
		this.hospID = hospID;
	}
	
	@Column( name = "cara_id" )
	public String getCaraID() {
		return caraID;
	}

	public void setCaraID(String caraID) {
		this.caraID = caraID;
	}

	@Column( name = "cara_desc" )
	public String getCaraDescription() {
		return caraDescription;
	}

	public void setCaraDescription(String caraDescription) {
		this.caraDescription = caraDescription;
	}

	@Column( name = "patient_id" )
	public Integer getPatientID() {
		return patientID;
	}

	public void setPatientID(Integer patientID) {
		this.patientID = patientID;
	}	
	
	@Column( name = "activity" )
	public Double getActivity() {
		return activity;
	}

	public void setActivity(Double activity) {
		this.activity = activity;
	}

	@Column( name = "cara_study_code" )
	public String getCaraStudyCode() {
		return caraStudyCode;
	}

	public void setCaraStudyCode(String caraStudyCode) {
		this.caraStudyCode = caraStudyCode;
	}

	@Column( name = "contrast_product" )
	public String getContrastProduct() {
		return contrastProduct;
	}

	public void setContrastProduct(String contrastProduct) {
		this.contrastProduct = contrastProduct;
	}

	@Column( name = "contrast_product_volume" )
	public Double getContrastProductVolume() {
		return contrastProductVolume;
	}

	public void setContrastProductVolume(Double contrastProductVolume) {
		this.contrastProductVolume = contrastProductVolume;
	}

	@Column( name = "date" )
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Column( name = "events" )
    public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}

	@Column( name = "hosp_desc" )
	public String getHospDescription() {
		return hospDescription;
	}

	public void setHospDescription(String hospDescription) {
		this.hospDescription = hospDescription;
	}

	@Column( name = "hospital" )
	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	@Column( name = "hosp_study_code" )
	public String getHospStudyCode() {
		return hospStudyCode;
	}

	public void setHospStudyCode(String hospStudyCode) {
		this.hospStudyCode = hospStudyCode;
	}

	@Column( name = "incidence" )
	public String getIncidence() {
		return incidence;
	}

	public void setIncidence(String incidence) {
		this.incidence = incidence;
	}

	@Column( name = "isotope" )
	public String getIsotope() {
		return isotope;
	}

	public void setIsotope(String isotope) {
		this.isotope = isotope;
	}

	@Column( name = "laterality" )
	public String getLaterality() {
		return laterality;
	}

	public void setLaterality(String laterality) {
		this.laterality = laterality;
	}

	@Column( name = "modality" )
	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	@Column( name = "prescribing_physician" )
	public String getPrescribingPhysician() {
		return prescribingPhysician;
	}

	public void setPrescribingPhysician(String prescribingPhysician) {
		this.prescribingPhysician = prescribingPhysician;
	}

	@Column( name = "prescription_date" )
	public Date getPrescriptionDate() {
		return prescriptionDate;
	}

	public void setPrescriptionDate(Date prescriptionDate) {
		this.prescriptionDate = prescriptionDate;
	}

	// The column is named responsable_physician while the property is responsiblePhysician; JPQL
	// queries use the property name, native SQL the column name.
	@Column( name = "responsable_physician" )
	public String getResponsiblePhysician() {
		return responsiblePhysician;
	}

	public void setResponsiblePhysician(String resposablePhysician) {
		this.responsiblePhysician = resposablePhysician;
	}

	@Column( name = "status" )
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Column( name = "dicom_ids" )
	public String getDicomIDs() {
		return dicomIDs;
	}

	public void setDicomIDs(String dicomIds) {
		this.dicomIDs = dicomIds;
	}

	// Backs findStudiesByAccessionNumber; the query returns a list, so several studies sharing one
	// number all come back.
	@Column( name = "accession_number" )
	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}
	
	@Column( name = "report" )
	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}	
	
}
