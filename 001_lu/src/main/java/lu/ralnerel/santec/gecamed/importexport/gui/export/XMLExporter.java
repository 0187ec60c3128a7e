/*
 * Builds a per-patient XML export with XMLBeans and, when file or letter entries are requested, a
 * ZIP archive of their binary content beside it. generateXMLForPatient creates the GecamedData
 * document, and storePatient fills one patient element section by section according to the
 * INCLUDE_ bit flags. The data comes from remote managers that are looked up once and kept in
 * static fields. Binary attachments are first copied to files/<identifier>, then zipUpFiles packs
 * them into <identifier>.zip and removes the folder; it runs at the end of storePatient, so a zip
 * failure stops the export before the XML is saved. Every physician referenced by the patient, an
 * incident, a prescription or an invoice is added to the document root once through addPhysician.
 */
package lu.ralnerel.santec.gecamed.importexport.gui.export;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.xml.namespace.QName;

import lu.gecamed.schemas.ximport.ActDocument;
import lu.gecamed.schemas.ximport.AddressDocument;
import lu.gecamed.schemas.ximport.AddressType;
import lu.gecamed.schemas.ximport.AllergyDocument;
import lu.gecamed.schemas.ximport.AntecedentDocument;
import lu.gecamed.schemas.ximport.ChildrenDocument;
import lu.gecamed.schemas.ximport.ColorDocument;
import lu.gecamed.schemas.ximport.EntryType;
import lu.gecamed.schemas.ximport.FileEntryDocument;
import lu.gecamed.schemas.ximport.GecamedDataDocument;
import lu.gecamed.schemas.ximport.GecamedDataType;
import lu.gecamed.schemas.ximport.GenderDocument;
import lu.gecamed.schemas.ximport.GuarantorDocument;
import lu.gecamed.schemas.ximport.IdDocument;
import lu.gecamed.schemas.ximport.IncidentDocument;
import lu.gecamed.schemas.ximport.InvoiceDocument;
import lu.gecamed.schemas.ximport.MaritalStatusDocument;
import lu.gecamed.schemas.ximport.MeasurementDocument;
import lu.gecamed.schemas.ximport.MemoDocument;
import lu.gecamed.schemas.ximport.ParentsDocument;
import lu.gecamed.schemas.ximport.PatientDocument;
import lu.gecamed.schemas.ximport.PersonType;
import lu.gecamed.schemas.ximport.PhoneWithTypeType;
import lu.gecamed.schemas.ximport.PhysicianDocument;
import lu.gecamed.schemas.ximport.PrescriptionDocument;
import lu.gecamed.schemas.ximport.SettlementDocument;
import lu.gecamed.schemas.ximport.StateDocument;
import lu.gecamed.schemas.ximport.StatusDocument;
import lu.gecamed.schemas.ximport.StreetDocument;
import lu.gecamed.schemas.ximport.TitleTranslation;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Memo;
import lu.ralnerel.santec.gecamed.billing.ejb.session.beans.InvoiceBean;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.InvoiceInterface;
import lu.ralnerel.santec.gecamed.core.gui.plugin.filehandler.FileOpener;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.office.ejb.session.beans.OfficeManagerBean;
import lu.ralnerel.santec.gecamed.office.ejb.session.interfaces.OfficeManagerInterface;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Allergies;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Antecedents;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.IncidentEntry;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.IncidentEntryType;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.MeasurementValue;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientAddress;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientContact;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientDatas;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientFoto;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientMemo;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientPhone;
import lu.ralnerel.santec.gecamed.patient.ejb.session.beans.HistoryManagerBean;
import lu.ralnerel.santec.gecamed.patient.ejb.session.beans.PatientAdminBean;
import lu.ralnerel.santec.gecamed.patient.ejb.session.beans.PatientMemoManagerBean;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.HistoryManager;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.PatientAdminInterface;
import lu.ralnerel.santec.gecamed.patient.ejb.session.interfaces.PatientMemoInterface;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.beans.PrescriptionManagerBean;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.interfaces.PrescriptionManager;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.session.beans.UserAdminBean;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.session.interfaces.UserAdminInterface;
import lu.ralnerel.santec.i18n.Translatrix;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCalendar;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlOptions;

/**
 * Export Manager class using ApacheXMLBeans to generate an export file for
 * a patient.
 */
public class XMLExporter {

	private static Logger logger = Logger
			.getLogger(XMLExporter.class.getName());
	
	/**
	 * The XML options used when saving the document
	 */
	private static final XmlOptions OPTS = new XmlOptions();
	static {
		OPTS.setSavePrettyPrint();
		// At this point no entries have been put into the prefix map, and none are added anywhere
		// in this class, so XMLBeans chooses the namespace prefixes itself when saving.
		OPTS.setSaveSuggestedPrefixes(getPrefixes());
		OPTS.setSaveAggressiveNamespaces();
		OPTS.setUseDefaultNamespace();
		OPTS.setCharacterEncoding("UTF-8");
	}

	/** The prefixes saved in the xml file */
	private static Map<String, String> prefixes = null;

	/**
	 * Return an already created map of prefixes
	 * 
	 * @return map of prefixes
	 */
	private static Map<String, String> getPrefixes() {
		// The map is created on first use and the same instance is returned afterwards.
		if (prefixes == null) {
			prefixes = new HashMap<String, String>();
		}
		return prefixes;
	}
	
	// References to remote interfaces
	/** The reference to the office manager remote interface */
	private static OfficeManagerInterface officeManager = null;
	/** The reference to the patient memo manager remote interface */
	private static PatientMemoInterface memoManager = null;
	/** The reference to the prescription manager remote interface */
	private static PrescriptionManager prescriptionManager = null;
	/** The reference to the history manager remote interface */
	private static HistoryManager historyManager = null;
	/** The Reference to the Invoice manager remote interface */
	private static InvoiceInterface invoiceManager = null;
	/** The Reference to the Patient manager remote interface */
	private static PatientAdminInterface patientManager = null;
	/** The Reference to the User manager remote interface */
	private static UserAdminInterface userManager = null;

	/**
	 * These are bit flags for the options argument and can be combined with bitwise OR; for
	 * example, INCLUDE_MASTER_DATA | INCLUDE_INVOICES gives 1 + 8 = 9. Each flag is tested with a
	 * bitwise AND greater than zero, and INCLUDE_EXTENDED_MASTER_DATA already brings the master
	 * data with it.
	 */
	public static final int INCLUDE_MASTER_DATA = 1;
	public static final int INCLUDE_EXTENDED_MASTER_DATA = 2;
	public static final int INCLUDE_CONSULTATIONS = 4;
	public static final int INCLUDE_INVOICES = 8;
	public static final int INCLUDE_PRESCRIPTIONS = 16;
	public static final int INCLUDE_FORMS = 32;
	public static final int INCLUDE_ACTIVE_PROBLEMS = 64;
	public static final int INCLUDE_ALLERGIES = 128;
	public static final int INCLUDE_ANTECEDENTS = 256;
	public static final int INCLUDE_CHRONICAL_TREATMENTS = 512;
	public static final int INCLUDE_FILE = 1024;
	public static final int INCLUDE_LETTERS = 2048;

	/**
	 * The XML file and the ZIP file both get the patient identifier as their base name; this
	 * suffix is added only to the XML file.
	 */
	private final static String SUFFIX = ".xml";
	/**
	 * This is the temporary folder under the output folder where attachments are copied before
	 * zipping. Each patient gets a subfolder named by the patient identifier, and zipUpFiles
	 * deletes the whole folder afterwards.
	 */
	private static final String FILE_FOLDER_NAME = "files";

	/**
	 * Generate an XML export file for the given patient in the output folder
	 * 
	 * @param gecamedPatient
	 *            Patient to export
	 * @param options
	 *            Options to see what to include in the xml file
	 * @param outputFolder
	 *            Output Folder
	 * @return The File Object that was created
	 * @throws PatientFileNotFoundException
	 *             Exception if an action file is not found
	 * @throws IllegalArgumentException
	 *             Exception if outputFolder is not a folder
	 */
	public static File generateXMLForPatient(Patient gecamedPatient,
			int options, File outputFolder) throws PatientFileNotFoundException, IllegalArgumentException {
		// Passes force as false, so any attachment that cannot be loaded or written aborts the
		// export with PatientFileNotFoundException.
		return generateXMLForPatient(gecamedPatient, options, outputFolder, false);
	}
	
	/**
	 * Generate an XML export file for the given patient in the output folder
	 * 
	 * @param gecamedPatient
	 *            Patient to export
	 * @param options
	 *            Options to see what to include in the xml file
	 * @param outputFolder
	 *            Output Folder
	 * @param force
	 *            if set to true, ignore PatientFileNotFoundExceptions
	 * @return The File Object that was created 
	 * @throws PatientFileNotFoundException
	 *             if there were files that could not be found
	 * @throws IllegalArgumentException
	 *             Exception if outputFolder is not a folder
	 */
	public static File generateXMLForPatient(Patient gecamedPatient,
			int options, File outputFolder, boolean force) throws PatientFileNotFoundException, IllegalArgumentException {
		// A path that does not exist and an existing plain file are both rejected before any data
		// is read from the managers.
		if (!outputFolder.exists() || !outputFolder.isDirectory()) {
			throw new IllegalArgumentException("The given file object must be a folder");
		}
		GecamedDataDocument document = GecamedDataDocument.Factory
				.newInstance();
		GecamedDataType gecamedData = document.addNewGecamedData();
		// storePatient fills the tree and zips the attachments at its end.
		// PatientFileNotFoundException and IllegalArgumentException thrown there pass straight to
		// the caller, and in that case no XML file is written.
		storePatient(gecamedPatient, gecamedData, options, outputFolder, force);
		XmlCursor documentCursor = document.newCursor();
		// toFirstChild moves the cursor from the document start onto the GecamedData root element,
		// which is where the xsi:schemaLocation attribute has to go.
		if (documentCursor.toFirstChild()) {
			documentCursor.setAttributeText(new QName(
					"http://www.w3.org/2001/XMLSchema-instance",
					"schemaLocation"),
					"http://gecamed.example/_media/download/xml_schema/gecameddata.xsd");
		}
		try {
			// The XML file is named with the same identifier as the attachment folder and the ZIP,
			// so the outputs can be matched; a patient with identifier 42_A_B_C_123 gives
			// 42_A_B_C_123.xml.
			File file = new File(outputFolder.getAbsolutePath()
					+ File.separatorChar + getPatientIdentifier(gecamedPatient)
					+ SUFFIX);
			document.save(file, OPTS);
			return file;
		} catch (IOException e) {
			logger.error("Error while trying to create export file of patient "+gecamedPatient.toLogString(), e);
			return null;
		}
		
	}

	/**
	 * Simple method to store the patient specific data to the given gecamed
	 * data type
	 * 
	 * @param gecamedPatient
	 *            Patient to export
	 * @param gecamedData
	 *            Gecamed Data Type to set
	 * @param options
	 *            Options to set
	 * @param outputSavePath
	 *            the path also containing the xml file where we will save the folders
	 * @throws PatientFileNotFoundException
	 *             Exception if an action file is not found
	 */
	private static void storePatient(Patient gecamedPatient,
			GecamedDataType gecamedData, int options, File outputSavePath,
			boolean force) throws PatientFileNotFoundException, IllegalArgumentException {
		// The document holds a single patient element, and every section below appends to it.
		PatientDocument.Patient patient = gecamedData.addNewPatient();

		// addExtendedMasterDataToPatient calls addMasterDataToPatient itself, so the else keeps
		// the master data from being written twice when both flags are set.
		if ((options & INCLUDE_EXTENDED_MASTER_DATA) > 0) {
			addExtendedMasterDataToPatient(patient, gecamedPatient);
		} else if ((options & INCLUDE_MASTER_DATA) > 0) {
			addMasterDataToPatient(patient, gecamedPatient);
		}

		// Allergies without an allergen name are skipped with a warning, and the comment is
		// optional. An exception ends only this section: allergies already added stay in the
		// document and the export continues.
		if ((options & INCLUDE_ALLERGIES) > 0) {
			try {
				Vector<Allergies> patientAllergies = getHistoryManager()
						.getAllergies(gecamedPatient.getId());
				for (Allergies patientAllergy : patientAllergies) {
					if (checkForValue(patientAllergy.getAllergenName())) {
						AllergyDocument.Allergy newAllergy = patient
								.addNewAllergy();
						newAllergy.setAllergen(patientAllergy.getAllergenName());
						if (checkForValue(patientAllergy.getComment())) {
							newAllergy.setComment(patientAllergy.getComment());
						}
					}else
						logger.warn("Empty allergy found for patient "+gecamedPatient.toLogString()+". Allergy will not be exported.");
				}
			} catch (Exception e) {
				logger.error("Error while trying to export allergies of patient "+gecamedPatient.toLogString(), e);
			}
		}

		// Unlike allergies, every antecedent is exported. A missing title or description becomes
		// an empty string, so both elements are always present.
		if ((options & INCLUDE_ANTECEDENTS) > 0) {
			try {
				Collection<Antecedents> gecamedAntecedents = getHistoryManager()
						.getAntecedentsByPatientID(gecamedPatient.getId());
				for (Antecedents antecedent : gecamedAntecedents) {
					AntecedentDocument.Antecedent newAntecedent = patient
							.addNewAntecedent();
					if (checkForValue(antecedent.getShortcut())) {
						newAntecedent.setAntecedentTitle(antecedent
								.getShortcut());
					} else {
						newAntecedent.setAntecedentTitle("");
					}
					if (checkForValue(antecedent.getDescription())) {
						newAntecedent.setDescription(antecedent
								.getDescription());
					} else {
						newAntecedent.setDescription("");
					}
				}
			} catch (Exception e) {
				logger.error("Error while trying to export antecedents of patient "+gecamedPatient.toLogString(), e);
			}
		}

		// Incidents are read whatever the options, because entry types not named in the skip test
		// below are exported unconditionally. Exceptions from this call are not caught and end the
		// export.
		Collection<Incident> incidents = new ArrayList<Incident>(
				getHistoryManager().getPatientIncidents(gecamedPatient.getId()));

		//Now we need to check at this step if the patient has files. In that case, we need to copy all the
		//files to a folder. This check can only be done through examination of each incident. Some errors for file export can occur:
		//1. File is not present
		//2. Problem with Input Output exception.
		//For both cases, the file is not exported and, unless force is set, the xml creation is aborted.
		if(checkForValue(incidents)){
			// Failed attachments are collected here, keyed by file name. A second failure under
			// the same name replaces the state recorded for the first.
			Map<String, PatientFileNotFoundException.ErrorStates> fileErrors = new HashMap<String, PatientFileNotFoundException.ErrorStates>();
			
			// Attachments are copied to <output>/files/<identifier>, which is the folder
			// zipUpFiles later packs and deletes.
			File backupFolder = new File(outputSavePath.getAbsolutePath() + File.separatorChar + FILE_FOLDER_NAME + File.separatorChar
					+ getPatientIdentifier(gecamedPatient));
			
			for (Incident incident : incidents) {
				// The XML incident is created only when the first entry, measurement or
				// prescription is actually exported, so an incident with nothing to export leaves
				// no element behind.
				IncidentDocument.Incident newIncident = null;

				List<IncidentEntry> listIE = new ArrayList<IncidentEntry>();
				// Collections.sort works in place on the list the incident returns and uses the
				// entries' natural ordering. That ordering decides the order of the entry elements
				// in the XML.
				listIE = incident.getIncidentEntries();
				Collections.sort(listIE);

				for (IncidentEntry entry : listIE) {
					IncidentEntryType entryType = entry.getEntryType();
					
					// An entry is skipped when it has no type (this test runs before getName, so a
					// null type is never dereferenced). It is also skipped when it is a form and
					// INCLUDE_FORMS is off, or an Ac or soap.s/o/a/p entry and
					// INCLUDE_CONSULTATIONS is off. Measurement and prescription entries are
					// always skipped, because those are exported below from the incident's
					// measurement values and from the prescription manager.
					if (checkForValue(entryType)
							&& (((options & INCLUDE_FORMS) == 0 && entryType
									.getName().equals("form"))
									|| (((options & INCLUDE_CONSULTATIONS) == 0) && (entryType
											.getName().equals("Ac")
											|| entryType.getName().equals("soap.s")
											|| entryType.getName().equals("soap.o")
											|| entryType.getName().equals("soap.a")
											|| entryType.getName().equals("soap.p"))))
							|| (!checkForValue(entryType))
							|| entryType.getName().equals("measurement")
							|| entryType.getName().equals("prescription")) {
						continue;
					}

					// A file entry is exported only if its binary can be loaded and written to the
					// backup folder. Any failure is recorded in fileErrors, and the entry is left
					// out of the XML.
					if ((options & INCLUDE_FILE) > 0
							&& entryType.getName().equals("file")) {
						try {
							byte[] binary;
							try{
								// Any exception while loading counts as a missing file, and the
								// loop continues with the next entry.
								binary = FileOpener
							.loadBinary(entry);
							}catch(Exception IOE){
								fileErrors.put(entry.getFileName(), PatientFileNotFoundException.ErrorStates.FILE_NOT_FOUND);
								continue;
							}
							// A null result from the loader is treated the same way as a loading
							// exception.
							if (binary == null) {
								fileErrors.put(entry.getFileName(), PatientFileNotFoundException.ErrorStates.FILE_NOT_FOUND);
								continue;
							}
							
							// FileUtils.writeByteArrayToFile creates any missing parent folders,
							// so the backup folder exists once the first file is written. A write
							// failure is recorded as IO_EXCEPTION rather than FILE_NOT_FOUND.
							FileUtils.writeByteArrayToFile(new File(backupFolder, entry.getFileName()), binary);
						}catch (IOException e) {
							fileErrors.put(entry.getFileName(), PatientFileNotFoundException.ErrorStates.IO_EXCEPTION);
							continue;
						}
						
						if (newIncident == null) {
							newIncident = patient.addNewIncident();
						}
						EntryType newEntry = newIncident.addNewEntry();
						// substitute replaces the generic entry element with a fileEntry element
						// from the substitution group. The setters below must therefore use the
						// returned object and not newEntry.
						FileEntryDocument.FileEntry newFileEntry = (FileEntryDocument.FileEntry) newEntry.substitute(
								FileEntryDocument.type.getDocumentElementName(),
								FileEntryDocument.FileEntry.type);
						// The displayed name prefers the original filename. The location always
						// uses the stored name relative to the ZIP root, for example
						// 42_A_B_C_123/stored.pdf, which matches the entry names zipUpFiles
						// writes.
						if (checkForValue(entry.getOriginalFilename())) {
							newFileEntry.setFileName(entry.getOriginalFilename());
						} else {
							newFileEntry.setFileName(entry.getFileName());
						}
						newFileEntry.setFileLocation(getPatientIdentifier(gecamedPatient) + "/" + entry.getFileName());
						newFileEntry.setType(EntryType.Type.Member.FILE);
						if(!backupFolder.exists()){
							backupFolder.mkdirs();
						}
						if (checkForValue(entry.getCode())) {
							newFileEntry.setCode(entry.getCode());
						}
						if (checkForValue(entry.getTextContent())) {
							newFileEntry.setText(entry.getTextContent());
						}
					} 
					else if ((options & INCLUDE_LETTERS) > 0
					&& entryType.getName().equals("letter")) {
						try {
							byte[] binary;
							try{
								binary = FileOpener
							.loadBinary(entry);
							}catch(Exception IOE){
								fileErrors.put(entry.getOriginalFilename(), PatientFileNotFoundException.ErrorStates.FILE_NOT_FOUND);
								continue;
							}
							if (binary == null) {
								fileErrors.put(entry.getOriginalFilename(), PatientFileNotFoundException.ErrorStates.FILE_NOT_FOUND);
								continue;
							}
							FileUtils.writeByteArrayToFile(new File(backupFolder, entry.getOriginalFilename()), binary);
							
							
						}catch (IOException e) {
							fileErrors.put(entry.getOriginalFilename(), PatientFileNotFoundException.ErrorStates.IO_EXCEPTION);
							continue;
						}
						
						if (newIncident == null) {
							newIncident = patient.addNewIncident();
						}
						EntryType newEntry = newIncident.addNewEntry();
						FileEntryDocument.FileEntry newFileEntry = (FileEntryDocument.FileEntry) newEntry.substitute(
								FileEntryDocument.type.getDocumentElementName(),
								FileEntryDocument.FileEntry.type);
						if (checkForValue(entry.getFileName())) {
							newFileEntry.setFileName(entry.getFileName());
						} else {
							newFileEntry.setFileName(entry.getOriginalFilename());
						}
						newFileEntry.setFileLocation(getPatientIdentifier(gecamedPatient) + "/" + entry.getOriginalFilename());
						newFileEntry.setType(EntryType.Type.Member.LETTER);
						if(!backupFolder.exists()){
							backupFolder.mkdirs();
						}
						if (checkForValue(entry.getCode())) {
							newFileEntry.setCode(entry.getCode());
						}
						if (checkForValue(entry.getTextContent())) {
							newFileEntry.setText(entry.getTextContent());
						}
					} else if(entryType.getName().equals("file") || entryType.getName().equals("letter")){
								continue; //files and letters are only exported through the branches above
					} else {
						// Every other entry type is exported as a generic entry whatever the
						// options, copying the code, sick leave dates and text when present.
						if (newIncident == null) {
							newIncident = patient.addNewIncident();
						}
						EntryType newEntry = newIncident.addNewEntry();
						if (checkForValue(entry.getCode())) {
							newEntry.setCode(entry.getCode());
						}
						if (checkForValue(entry.getSickLeaveStartDate())) {
							newEntry.setSickLeaveStartDate(new XmlCalendar(
									entry.getSickLeaveStartDate()));
						}
						if (checkForValue(entry.getSickLeaveEndDate())) {
							newEntry.setSickLeaveEndDate(new XmlCalendar(entry
									.getSickLeaveEndDate()));
						}
						if (checkForValue(entry.getTextContent())) {
							newEntry.setText(entry.getTextContent());
						}
						// The schema type is looked up from the entry type's toString. forString
						// yields null when there is no match, and the check then leaves the type
						// unset.
						if (checkForValue(entryType)
								&& checkForValue(EntryType.Type.Member.Enum
										.forString(entryType.toString()))) {
							newEntry.setType(EntryType.Type.Member.Enum
									.forString(entryType.toString()));
						}
					}
				}

				// Measurements belong to the consultation option. A measurement with neither a
				// string nor a numeric value is skipped, and it does not create an incident
				// element.
				if ((options & INCLUDE_CONSULTATIONS) > 0) {
					Set<MeasurementValue> measurementValues = incident
							.getMeasurementValues();
					if (checkForValue(measurementValues)) {
						for (MeasurementValue measurement : measurementValues) {
							if (checkForValue(measurement.getValueString())
									|| checkForValue(measurement
											.getValueNumeric())) {
								if (newIncident == null) {
									newIncident = patient.addNewIncident();
								}
								MeasurementDocument.Measurement newMeasurement = newIncident
										.addNewMeasurement();
								if (checkForValue(measurement
										.getMeasurementDate())) {
									newMeasurement.setPerformed(new XmlCalendar(
											measurement.getMeasurementDate()));
								}
								// isNumeric is true whenever a numeric value exists, even if a
								// string value is also set. The value written below follows this
								// flag, so in that case the numeric value is written.
								newMeasurement
										.setIsNumeric(checkForValue(measurement
												.getValueNumeric()));
								if (checkForValue(measurement
										.getMeasurementType())) {
									// The aliases POU, WEI and HEI are replaced by the schema's
									// pulse, weight and height names. Any other alias is written
									// unchanged, and the unit is always taken from the measurement
									// type.
									String measurementAlias = measurement.getMeasurementType().getAlias();
									if(measurementAlias.equals("POU")){
										measurementAlias = MeasurementDocument.Measurement.MeasurementType.Member.PULSE.toString();
									}else if(measurementAlias.equals("WEI")){
										measurementAlias = MeasurementDocument.Measurement.MeasurementType.Member.WEIGHT.toString();
									}else if(measurementAlias.equals("HEI")){
										measurementAlias = MeasurementDocument.Measurement.MeasurementType.Member.HEIGHT.toString();
									}
									newMeasurement.setMeasurementType(measurementAlias);
									newMeasurement.setUnit(measurement
											.getMeasurementType().getUnit());
								}
								if (newMeasurement.getIsNumeric()) {
									newMeasurement.setValue(measurement
											.getValueNumeric().toString());
								} else {
									newMeasurement.setValue(measurement
											.getValueString());
								}
							}
						}
					}
				}
				if ((options & INCLUDE_PRESCRIPTIONS) > 0) {
					// Prescriptions are fetched per incident from the prescription manager. This
					// call has no surrounding try, so an exception here ends the whole export.
					List<Prescription> prescriptions = getPrescriptionManager()
							.getPrescriptionByIncidentId(incident.getId());
					if (checkForValue(prescriptions)) {
						for (Prescription prescription : prescriptions) {
							if (newIncident == null) {
								newIncident = patient.addNewIncident();
							}
							PrescriptionDocument.Prescription newPrescription = newIncident
									.addNewPrescription();
							if (checkForValue(prescription.getAccidentDate())) {
								newPrescription.setAccidentDate(new XmlCalendar(
										prescription.getAccidentDate()));
							}
							if (checkForValue(prescription.getAccidentNr())) {
								newPrescription.setAccidentNr(prescription
										.getAccidentNr());
							}
							if (checkForValue(prescription.getCreationDate())) {
								newPrescription.setCreationTime(new XmlCalendar(
										prescription.getCreationDate()));
							}
							if (checkForValue(prescription.getExpiryDate())) {
								newPrescription.setExpiryDate(new XmlCalendar(
										prescription.getExpiryDate()));
							}
							// The prescription's physician is also added to the document root. A
							// failed lookup is only logged, which leaves the ID in place without a
							// matching physician element.
							if (checkForValue(prescription.getPhysicianId())) {
								newPrescription.setPhysicianID(prescription
										.getPhysicianId());
								try {
									addPhysician(getOfficeManager().getPhysician(prescription.getPhysicianId()), gecamedData);
								} catch (Exception e) {
									logger.error("Error while trying to export a physician with ID "+prescription.getPhysicianId(), e);
								}
							} 
							// A prescription always gets a content element, written as an empty
							// string when there is no text.
							if (checkForValue(prescription.getTextContent())) {
								newPrescription
										.setPrescriptionContent(prescription
												.getTextContent());
							} else {
								newPrescription.setPrescriptionContent("");
							}
							// When no prescription date is set, the creation date is used instead,
							// so the prescription date element is always written.
							if (checkForValue(prescription
									.getPrescriptionDate())) {
								newPrescription.setPrescriptionDate(new XmlCalendar(
										prescription.getPrescriptionDate()));
							} else {
								newPrescription
										.setPrescriptionDate(new XmlCalendar(
												prescription.getCreationDate()));
							}
						}
					}
				}
				// The incident-level fields are set only after the content has been processed,
				// because only then is it known whether an element was created.
				if (newIncident != null) {
					//without a parent accident incident, the accident data of this incident itself is exported
					if(checkForValue(incident.getParentAccidentIncidentId())){
						if(checkForValue(incident.getParentAccidentIncidentId())){
							// The parent's ID is written instead of the accident date and number,
							// so the accident data is carried only by the parent incident.
							newIncident.setAccidentParentId(incident.getParentAccidentIncidentId().toString());
						}
					}else{
						if (checkForValue(incident.getAccidentDate())) {
							newIncident.setAccidentDate(new XmlCalendar(incident
									.getAccidentDate()));
						}
						if (checkForValue(incident.getAccidentNr())) {
							newIncident.setAccidentNr(incident.getAccidentNr());
						}	
					}
					// The database ID is stored as text so an importer can resolve accident parent
					// references between incidents.
					newIncident.setId(incident.getId().toString());
					if (checkForValue(incident.getIncidentDate())) {
						newIncident.setIncidentDate(new XmlCalendar(incident
								.getIncidentDate()));
					}
					// The physician ID comes from the incident or, failing that, from the
					// patient's doctor. With neither, the IllegalArgumentException ends the whole
					// export before file errors are checked or the ZIP is made.
					if (checkForValue(incident.getPhysicianId())) {
						newIncident.setPhysicianID(incident.getPhysicianId());
						try {
							addPhysician(getOfficeManager().getPhysician(incident.getPhysicianId()), gecamedData);
						} catch (Exception e) {
							logger.error("Error while trying to export physician with ID "+incident.getPhysicianId(), e);
						}
					} else if (checkForValue(gecamedPatient.getDoctorID())) {
						newIncident
								.setPhysicianID(gecamedPatient.getDoctorID());
					} else {
						throw new IllegalArgumentException(
								"Unable to find physician information for prescription "
										+ incident.getId());
					}
				}
			}
			
			// With force set, failed attachments are ignored and are simply absent from the XML
			// and the ZIP. Without it, the copied files are deleted and the collected map goes to
			// the caller inside the exception.
			if(fileErrors.size()>0 && !force){
				try {
					FileUtils.deleteDirectory(backupFolder);
				} catch (IOException e) {
					Logger.getLogger(XMLExporter.class.getName()).log(
							Level.WARN, "Unable to delete folder " + backupFolder.getAbsolutePath(), e);
				}
				throw new PatientFileNotFoundException(fileErrors);
			}
			
			
		}

		// The whole invoice section shares one try. An exception on any invoice is logged and
		// stops the remaining invoices, while invoices already added stay in the document.
		if ((options & INCLUDE_INVOICES) > 0) {
			try {
				Collection<Invoice> invoices = getInvoiceManager()
						.getInvoicesByPatient(gecamedPatient);
				for (Invoice invoice : invoices) {
					InvoiceDocument.Invoice newInvoice = patient
							.addNewInvoice();
					if (checkForValue(invoice.getAccidentDate())) {
						newInvoice.setAccidentDate(new XmlCalendar(invoice
								.getAccidentDate()));
					}
					if (checkForValue(invoice.getAccidentNumber())) {
						newInvoice.setAccidentNr(invoice.getAccidentNumber());
					}
					// Each act becomes an act element. The act code defaults to an empty string,
					// and the other fields are written only when present.
					for (Act act : invoice.getActs()) {
						ActDocument.Act newAct = newInvoice.addNewAct();
						if (checkForValue(act.getACM())) {
							newAct.setACM(act.getACM());
						}
						if (checkForValue(act.getCode())) {
							newAct.setActCode(act.getCode());
						} else {
							newAct.setActCode("");
						}
						if (checkForValue(act.getAPCM())) {
							newAct.setAPCM(act.getAPCM());
						}
						// CAC is written only when true, so false and absent look the same in the
						// XML.
						if (act.getCAC()) {
							newAct.setCAC(act.getCAC());
						}
						if (checkForValue(act.getCAT())) {
							newAct.setCAT(act.getCAT());
						}
						if (checkForValue(act.getLabel())) {
							newAct.setLabel(act.getLabel());
						}
						if (checkForValue(act.getPerformedDate())) {
							newAct.setPerformed(new XmlCalendar(act
									.getPerformedDate()));
						}
						if (checkForValue(act.getHospitalisationClass())) {
							newAct.setClass1(act.getHospitalisationClass());
						}
						if (checkForValue(act.getQuantity())) {
							newAct.setQuantity(act.getQuantity());
						}
						// A fixed amount replaces the computed fields: when it is set, amount,
						// coefficient, key value and majoration are not exported. A null fixed
						// amount leads to the computed fields instead.
						if (act.getFixAmount() != null) {
							if (checkForValue(act.getFixAmount())) {
								newAct.setFixAmount(createBigDecimal(act.getFixAmount(), 2));
							}
						} else {
							if (checkForValue(act.getAmount())) {
								newAct.setAmount(createBigDecimal(act.getAmount(), 2));
							}
							if (checkForValue(act.getCoefficient())) {
								newAct
										.setCoefficient(createBigDecimal(act
												.getCoefficient(), 2));
							}
							if (checkForValue(act.getKeyValue())) {
								// The key value keeps four decimals while the other amounts keep
								// two; 0.12345 becomes 0.1235 with HALF_UP rounding.
								newAct.setKeyValue(createBigDecimal(act
										.getKeyValue(), 4));
							}
							if (checkForValue(act.getMajoration())) {
								newAct
										.setMajoration(createBigDecimal(act
												.getMajoration(), 2));
							}
						}
						if (checkForValue(act.getShowTime())) {
							newAct.setShowTime(act.getShowTime());
						}
						if (checkForValue(act.getSuffixes())) {
							newAct.setSuffixes(act.getSuffixes());
						}
					}
					if (checkForValue(invoice.getAmount())) {
						newInvoice.setAmount(createBigDecimal(invoice.getAmount(), 2));
					}
					// Balance is tested only for null, so a zero balance is still written.
					if (invoice.getBalance()!=null) {
						newInvoice.setBalance(createBigDecimal(invoice.getBalance(), 2));
					}
					// When the invoice has no hospitalisation class or the class has no acronym,
					// the class is written as "A".
					if (checkForValue(invoice.getHospitalisationClass())
							&& checkForValue(invoice.getHospitalisationClass()
									.getAcronym())) {
						newInvoice.setClass1(invoice.getHospitalisationClass()
								.getAcronym());
					} else {
						newInvoice.setClass1("A");
					}
					if (checkForValue(invoice.getInvoiceDate())) {
						newInvoice.setCreationTime(new XmlCalendar(invoice
								.getInvoiceDate()));
					}
					// checkForValue treats zero as a value, so this extra test keeps a zero
					// deduction out. Because intValue truncates, a deduction of 0.5 is also left
					// out.
					if (checkForValue(invoice.getDeduction()) && invoice.getDeduction().intValue() > 0) {
						newInvoice.setDeduction(createBigDecimal(invoice.getDeduction(), 2));
					}
					if (checkForValue(invoice.getDueDate())) {
						newInvoice.setDueDate(new XmlCalendar(invoice
								.getDueDate()));
					}
					// For a Boolean, checkForValue already returns its value, so the element is
					// written only for true.
					if (checkForValue(invoice.getFirstClassRequired())
							&& invoice.getFirstClassRequired()) {
						newInvoice.setFirstClassRequired(invoice
								.getFirstClassRequired());
					}
					if (checkForValue(invoice.getHealthInsurance())) {
						newInvoice.addNewHealthInsurance().setName(
								invoice.getHealthInsurance().getAcronym());
					}
					// The majoration is written only when it differs from 1.0; a majoration of
					// exactly 1.0 is left out.
					if (checkForValue(invoice.getMajoration()) && invoice.getMajoration().doubleValue() != 1.0) {
						newInvoice.setMajoration(createBigDecimal(invoice.getMajoration(), 2));
					}
					if (checkForValue(invoice.getMemos())) {
						for (Memo memo : invoice.getMemos()) {
							MemoDocument.Memo newMemo = newInvoice.addNewMemo();
							if (checkForValue(memo.getCreationDate())) {
								newMemo.setCreationTime(new XmlCalendar(memo
										.getCreationDate()));
							}
							if (checkForValue(memo.getNote())) {
								newMemo.setContent(memo.getNote());
							}
						}
					}
					if (checkForValue(invoice.getPayment())) {
						newInvoice.setPayment(createBigDecimal(invoice.getPayment(), 2));
					}
					// The invoice's physician is written by ID and added to the root physician
					// list. Adding the same physician again does nothing.
					newInvoice.setPhysicianID(invoice.getPhysician().getId());
					addPhysician(invoice.getPhysician(), gecamedData);
					if (checkForValue(invoice.getReminderDate())) {
						newInvoice.setReminderDate(new XmlCalendar(invoice
								.getReminderDate()));
					}
					// Zero reminders are left out, for the same reason as the zero deduction
					// above.
					if (checkForValue(invoice.getNumberOfReminders())
							&& invoice.getNumberOfReminders().intValue() > 0) {
						newInvoice.setReminders(invoice.getNumberOfReminders());
					}
					if (checkForValue(invoice.getSettlement())) {
						SettlementDocument.Settlement newSettlement = newInvoice
								.addNewSettlement();
						// Settlement method 2 exports the payment type. Any other method exports
						// IBAN, BIC and bank name, and only if a transfer account is set.
						if (invoice.getSettlement().getSettlementMethod().intValue() == 2) {
							if (checkForValue(invoice.getSettlement()
									.getPayment())) {
								newSettlement.setPaymentType(invoice
										.getSettlement().getPayment()
										.getMethod());
							}
						} else {
							if (checkForValue(invoice.getSettlement()
									.getTransferAccount())) {
								newSettlement.setIban(invoice.getSettlement()
										.getTransferAccount().getIban());
								newSettlement.setBic(invoice.getSettlement()
										.getTransferAccount().getBic());
								newSettlement.setName(invoice.getSettlement()
										.getTransferAccount().getBankname());
							}
						}
					}
					if (checkForValue(invoice.getSettlementDate())) {
						newInvoice.setSettlementDate(new XmlCalendar(invoice
								.getSettlementDate()));
					}
					// + 1 to align it to the StateDocument.State.Enum
					newInvoice.setState(StateDocument.State.Enum
							.forInt(invoice.getState().intValue() + 1));
					if (checkForValue(invoice.getThirdPartyPayer())) {
						newInvoice.addNewThirdPartyPayer().setName(
								invoice.getThirdPartyPayer().getName());
					}
				}
			} catch (Exception e) {
				logger.error("Error while trying to export invoices of patient "+gecamedPatient.toLogString(), e);
			}
		}

		// Active problems and chronical treatments come from one PatientDatas lookup, made when
		// either flag is set. Each field is then written only if its own flag is set.
		if ((options & INCLUDE_ACTIVE_PROBLEMS) > 0
				|| (options & INCLUDE_CHRONICAL_TREATMENTS) > 0) {
			try {
				PatientDatas patientData = getHistoryManager()
						.getPatientDatas(gecamedPatient.getId());
				if (checkForValue(patientData)) {
					if ((options & INCLUDE_ACTIVE_PROBLEMS) > 0) {
						if (checkForValue(patientData.getActiveProblem())) {
							patient.setActiveProblems(patientData
									.getActiveProblem());
						}
					}
					if ((options & INCLUDE_CHRONICAL_TREATMENTS) > 0) {
						if (checkForValue(patientData.getChronicalTreatments())) {
							patient.setChronicalTreatments(patientData
									.getChronicalTreatments());
						}
					}
				}
			} catch (Exception e) {
				logger.error("Error while trying to export active problems and chronical treatments of patient "
								+ gecamedPatient.toLogString(), e);
			}
		}
		
		// This runs on every call whatever the options. When no attachment was copied it creates
		// nothing; a zip failure throws IllegalArgumentException from here.
		zipUpFiles(gecamedPatient, outputSavePath);
	}

	/**
	 * 
	 * In this function, we take all the files that are in the files/[patientidentifier] and zip them up. 
	 * Afterwards, we bulk delete the files folder together with the files/[patientidentifier] folder. 
	 * If there are no files present, the .zip will not be created.
	 * @param gecamedPatient
	 * @param savePath just the folder where all data resides, NOT the file files folder itself.
	 */
	private static void zipUpFiles(Patient gecamedPatient, File savePath) {
		// The streams are held in locals so the finally block can close whichever were opened. An
		// IOException is kept in failure and acted on only after the streams are closed.
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
		IOException failure = null;
		String patientIdentifier = getPatientIdentifier(gecamedPatient);
		try{
			File filesFolder = new File(savePath, FILE_FOLDER_NAME + File.separatorChar + patientIdentifier);
			// listFiles returns null when the folder does not exist, which happens when no
			// attachment was copied; the ZIP is then not created.
			File[] files = filesFolder.listFiles();
			if(files != null && files.length > 0){
				fos = new FileOutputStream(new File(savePath, patientIdentifier + ".zip"));
				bos = new BufferedOutputStream(fos);
				zos = new ZipOutputStream(bos);
				for(File file : files){
					ZipEntry zipEntry = new ZipEntry(patientIdentifier + "/" + file.getName());
					zos.putNextEntry(zipEntry);
					zos.write(FileUtils.readFileToByteArray(file));
					zos.flush();
					zos.closeEntry();
				}
				
				//cleanup
				FileUtils.deleteDirectory(new File(savePath, FILE_FOLDER_NAME));
				FileUtils.deleteDirectory(filesFolder);
			}
		}catch (FileNotFoundException e) {
			logger.error("Error while trying to export files of patient "+gecamedPatient.toLogString(), e);
			failure = e;
		} catch (IOException e) {
			logger.error("Error while trying to export files of patient "+gecamedPatient.toLogString(), e);
			failure = e;
		} finally{
			// Closing the ZipOutputStream finishes the archive and closes the streams it wraps.
			// Errors from any of the three close calls are only logged and do not set failure.
			if(zos!=null){
				try {
					zos.close();
				} catch (IOException e) {
					Logger.getLogger(XMLExporter.class.getSimpleName()).log(
							Level.WARN, "Unable to close zip output stream.", e);
				}
			}
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					Logger.getLogger(XMLExporter.class.getSimpleName()).log(
							Level.WARN, "Unable to close buffered output stream.", e);
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					Logger.getLogger(XMLExporter.class.getSimpleName()).log(
							Level.WARN, "Unable to close file output stream.", e);
				}
			}
		}
		if (failure != null) {
			// The archive is incomplete: remove it and the copied files, and stop the export
			// before the XML is saved.
			new File(savePath, patientIdentifier + ".zip").delete();
			try {
				FileUtils.deleteDirectory(new File(savePath, FILE_FOLDER_NAME));
			} catch (IOException e) {
				logger.warn("Unable to delete folder " + new File(savePath, FILE_FOLDER_NAME).getAbsolutePath(), e);
			}
			// The original IOException is attached as the cause. The exception passes through
			// storePatient to the caller of generateXMLForPatient.
			throw new IllegalArgumentException("Unable to zip the files of patient " + gecamedPatient.toLogString(), failure);
		}
	}

	private static String getPatientIdentifier(Patient gecamedPatient) {
		// The identifier is built from the ID, first name, surname and social security number,
		// with each name trimmed and its inner spaces replaced. For example, ID 42, first name " A
		// B ", surname "C" and number "123" give 42_A_B_C_123.
		return gecamedPatient.getId() + "_"
				+ gecamedPatient.getFirstName().trim().replace(" ", "_") + "_"
				+ gecamedPatient.getSurName().trim().replace(" ", "_") + "_"
				+ gecamedPatient.getSocialSecurityNumber();
	}

	/**
	 * Add extended master data of the patient only to the patient element of the
	 * xml
	 * 
	 * @param patient
	 *            Xml element to extend
	 * @param gecamedPatient
	 *            Patient to export
	 */
	private static void addExtendedMasterDataToPatient(
			PatientDocument.Patient patient, Patient gecamedPatient) {
		// The plain master data is written first, and the relatives, memos and other physicians
		// are appended after it.
		addMasterDataToPatient(patient, gecamedPatient);
		// A linked spouse is looked up by ID and exported with names and social security number.
		// Without a link, a free-text spouse name becomes the last name of a spouse element. A
		// failed lookup is only logged.
		if (checkForValue(gecamedPatient.getSpouseId())) {
			try {
				Patient spouse = getPatientManager().getPatient(
						gecamedPatient.getSpouseId());
				if (checkForValue(spouse)) {
					initializePersonTypeWithPatient(spouse, patient
							.addNewSpouse());
				}
			} catch (Exception e) {
				logger.error(
						"Error while trying to export spouse of patient "
								+ gecamedPatient.toLogString(), e);
			}
		} else if (checkForValue(gecamedPatient.getSpouseName())) {
			PersonType newSpouse = patient.addNewSpouse();
			newSpouse.setLastName(gecamedPatient.getSpouseName());
		}
		// Each child is a linked patient, and only its names and social security number are
		// exported.
		if (gecamedPatient.getChildren().size() > 0) {
			ChildrenDocument.Children children = patient.addNewChildren();
			for (Patient child : gecamedPatient.getChildren()) {
				initializePersonTypeWithPatient(child, children.addNewPerson());
			}
		}
		// The parents element is created when there are linked parents or free-text parent names,
		// and both sources are added to the same element.
		if (checkForValue(gecamedPatient.getParentName())
				|| gecamedPatient.getParents().size() > 0) {
			ParentsDocument.Parents parents = patient.addNewParents();
			for (Patient parent : gecamedPatient.getParents()) {
				initializePersonTypeWithPatient(parent, parents.addNewPerson());
			}
			if (checkForValue(gecamedPatient.getParentName())) {
				// The free text is split on line breaks and blank lines are skipped; "X\n\nY"
				// gives two persons with last names X and Y.
				for (String parentName : gecamedPatient.getParentName().split(
						"\n")) {
					if (checkForValue(parentName)) {
						parents.addNewPerson().setLastName(parentName);
					}
				}
			}

		}
		// Memo lookup failures are logged without affecting the rest of the master data. A memo's
		// author is written by name only.
		try {
			Collection<PatientMemo> patientMemos = getMemoManager()
					.getMemosByPatientID(gecamedPatient.getId());
			for (PatientMemo gecamedMemo : patientMemos) {
				MemoDocument.Memo newMemo = patient.addNewMemo();
				if (checkForValue(gecamedMemo.getAuthor())) {
					newMemo.setAuthor(gecamedMemo.getAuthor().getName());
				}
				if (checkForValue(gecamedMemo.getCreationDate())) {
					newMemo.setCreationTime(new XmlCalendar(gecamedMemo
							.getCreationDate()));
				}
				if (checkForValue(gecamedMemo.getNote())) {
					newMemo.setContent(gecamedMemo.getNote());
				}
			}
		} catch (Exception e) {
			logger.error("Error while trying to export memo of patient "
					+ gecamedPatient.toLogString(), e);
		}
		if (checkForValue(gecamedPatient.getOtherPhysicians())) {
			patient.setOtherPhysicians(gecamedPatient.getOtherPhysicians());
		}
	}

	/**
	 * Copies only the first name, surname, maiden name and social security number of a related
	 * patient into a person element; each field is written only when present.
	 */
	private static void initializePersonTypeWithPatient(
			Patient gecamedPatient, PersonType person) {
		if (checkForValue(gecamedPatient.getFirstName())) {
			person.setFirstName(gecamedPatient.getFirstName());
		}
		if (checkForValue(gecamedPatient.getSurName())) {
			person.setLastName(gecamedPatient.getSurName());
		}
		if (checkForValue(gecamedPatient.getMaidenName())) {
			person.setMaidenName(gecamedPatient.getMaidenName());
		}
		if (checkForValue(gecamedPatient.getSocialSecurityNumber())) {
			person.setMatricule(gecamedPatient.getSocialSecurityNumber());
		}
	}

	/**
	 * Add master data to the patient xml element
	 * 
	 * @param patient
	 *            Xml element to extend
	 * @param gecamedPatient
	 *            The patient which will be exported
	 */
	private static void addMasterDataToPatient(
			PatientDocument.Patient patient, Patient gecamedPatient) {
		if (checkForValue(gecamedPatient.getSocialSecurityNumber())) {
			patient.setMatricule(gecamedPatient.getSocialSecurityNumber());
		}
		if (checkForValue(gecamedPatient.getBirthDate())) {
			patient.setBirthday(new XmlCalendar(gecamedPatient.getBirthDate()));
		}
		if (checkForValue(gecamedPatient.getFirstName())) {
			patient.setFirstName(gecamedPatient.getFirstName());
		}
		if (checkForValue(gecamedPatient.getSurName())) {
			patient.setLastName(gecamedPatient.getSurName());
		}
		if (checkForValue(gecamedPatient.getMaidenName())) {
			patient.setMaidenName(gecamedPatient.getMaidenName());
		}
		if (checkForValue(gecamedPatient.getGender())) {
			patient.setGender(GenderDocument.Gender.Enum
					.forString(gecamedPatient.getGender()));
		}
		if (checkForValue(gecamedPatient.getBirthLocality())) {
			patient.setBirthLocality(gecamedPatient.getBirthLocality());
		}
		if (checkForValue(gecamedPatient.getTitle())) {
			TitleTranslation newTitle = patient.addNewTitle();
			// The title element carries both the raw title value and its translation, looked up
			// under the key "Title." followed by the value.
			newTitle.setTranslation(Translatrix
					.getTranslationString("Title."
							+ gecamedPatient.getTitle()));
			newTitle.setStringValue(gecamedPatient.getTitle());
		}
		if (checkForValue(gecamedPatient.getMrDeclarationNo())) {
			IdDocument.Id newId = patient.addNewId();
			newId.setType(IdDocument.Id.Type.MEDECIN_REFERENT);
			newId.setStringValue(gecamedPatient.getMrDeclarationNo());
		}
		if (checkForValue(gecamedPatient.getIdLuxembourg())) {
			IdDocument.Id newId = patient.addNewId();
			newId.setType(IdDocument.Id.Type.LUXEMBOURG);
			newId.setStringValue(gecamedPatient.getIdLuxembourg());
		}
		if (checkForValue(gecamedPatient.getIdEuropean())) {
			IdDocument.Id newId = patient.addNewId();
			newId.setType(IdDocument.Id.Type.EUROPE);
			newId.setStringValue(gecamedPatient.getIdEuropean());
		}
		if (checkForValue(gecamedPatient.getIdFutureNational())) {
			IdDocument.Id newId = patient.addNewId();
			newId.setType(IdDocument.Id.Type.FUTURE_NATIONAL);
			newId.setStringValue(gecamedPatient.getIdFutureNational());
		}
		if (checkForValue(gecamedPatient.getIdRIS())) {
			IdDocument.Id newId = patient.addNewId();
			newId.setType(IdDocument.Id.Type.RIS);
			newId.setStringValue(gecamedPatient.getIdRIS());
		}
		// This ID is added in every case, so each exported patient has at least one ID element
		// carrying the database ID.
		IdDocument.Id newId = patient.addNewId();
		newId.setType(IdDocument.Id.Type.GECAMED_ORIGIN);
		newId.setStringValue(gecamedPatient.getId().toString());

		if (checkForValue(gecamedPatient.getStatus())) {
			// Status codes 0 to 3 map to NEW, ACTIVE, INACTIVE and DEPARTED. Any other code leaves
			// the status unset.
			switch (gecamedPatient.getStatus()) {
			case 0:
				patient
						.setStatus(StatusDocument.Status.NEW);
				break;
			case 1:
				patient
						.setStatus(StatusDocument.Status.ACTIVE);
				break;
			case 2:
				patient
						.setStatus(StatusDocument.Status.INACTIVE);
				break;
			case 3:
				patient
						.setStatus(StatusDocument.Status.DEPARTED);
				break;
			}
		}

		if (checkForValue(gecamedPatient.getDoctorID())) {
			patient.setPhysicianID(gecamedPatient.getDoctorID());
			try {
				// addMasterDataToPatient gets no reference to the document root, so the cursor
				// climbs from the patient element to its parent, which storePatient created as the
				// GecamedData element. The patient's doctor is then added there.
				XmlCursor cursor = patient.newCursor();
				GecamedDataType gecamedData = null;
				if (cursor.toParent()) {
					gecamedData = (GecamedDataType) cursor.getObject();
				}
				if (checkForValue(gecamedData)) {
					addPhysician(getOfficeManager().getPhysician(gecamedPatient
							.getDoctorID()), gecamedData);
				}
			} catch (Exception e) {
				logger.error("Error while trying to export physicians of patient "
								+ gecamedPatient.toLogString(), e);
			}
		}
		// Each patient address is converted by setUpAdress, keeping its own type.
		for (PatientAddress address : gecamedPatient.getAddress()) {
			AddressDocument.Address newAddress = patient.addNewAddress();
			setUpAdress(newAddress, address);
		}
		if (checkForValue(gecamedPatient.getInsurance())) {
			patient.addNewInsurance().setName(
					gecamedPatient.getInsurance().getAcronym());
		}
		if (checkForValue(gecamedPatient.getComplementary())) {
			patient.addNewComplementaryInsurance().setName(
					gecamedPatient.getComplementary().getName());
		}
		if (checkForValue(gecamedPatient.getMaritalStatus())) {
			patient
					.setMaritalStatus(MaritalStatusDocument.MaritalStatus.Enum
							.forString(gecamedPatient.getMaritalStatus()));
		}
		if (checkForValue(gecamedPatient.getChildrenNumber())) {
			patient.setChildrenNumber(gecamedPatient.getChildrenNumber());
		}
		if (checkForValue(gecamedPatient.getJob())) {
			patient.setJob(gecamedPatient.getJob());
		}
		if (checkForValue(gecamedPatient.getNationality())) {
			patient.setNationality(gecamedPatient.getNationality());
		}
		if (checkForValue(gecamedPatient.getLanguage())) {
			patient.setLanguage(gecamedPatient.getLanguage());
		}
		if (checkForValue(gecamedPatient.getCreationDate())) {
			patient.setCreationTime(new XmlCalendar(gecamedPatient
					.getCreationDate()));
		}
		if (checkForValue(gecamedPatient.getLastModification())) {
			patient.setModificationTime(new XmlCalendar(gecamedPatient
					.getLastModification()));
		}
		if (checkForValue(gecamedPatient.getModifiedBy())) {
			// A failed user lookup is logged and leaves user null, so modifiedBy is simply not
			// written.
			GecamedUser user = null;
			try {
				user = getUserManager().getUser(gecamedPatient.getModifiedBy());
			} catch (NamingException e) {
				logger.error("Error while trying to export users of patient "
						+ gecamedPatient.toLogString(), e);
			} catch (FinderException e) {
				logger.error("Error while trying to export users of patient "
						+ gecamedPatient.toLogString(), e);
			}
			if (checkForValue(user)) {
				patient.setModifiedBy(user.getName());
			}
		}
		if (gecamedPatient.getFotos() != null
				&& gecamedPatient.getFotos().size() > 0) {
			// Only one photo is exported: the first one the collection's iterator returns.
			patient.setPhoto(gecamedPatient.getFotos().iterator().next()
					.getData());
		}
		if (checkForValue(gecamedPatient.getPhones())) {
			for (PatientPhone phone : gecamedPatient.getPhones()) {
				// Phones without a number are skipped. A phone without a type is exported as
				// PRIVATE.
				if (checkForValue(phone.getNumber())) {
					PhoneWithTypeType newPhone = patient.addNewPhone();
					if (checkForValue(phone.getType())) {
						newPhone
								.setType(PhoneWithTypeType.Type.Enum
										.forString(phone.getType()));
					} else {
						newPhone
								.setType(PhoneWithTypeType.Type.PRIVATE);
					}
					newPhone.setStringValue(phone.getNumber());
				}
			}
		}
		if (checkForValue(gecamedPatient.getEmail())) {
			patient.setEmail(gecamedPatient.getEmail());
		}
		if (checkForValue(gecamedPatient.getPatientContact())) {
			// The guarantor's address is always typed billing and is built like setUpAdress, but
			// from the contact's own fields. A street element appears only if a street name or
			// number exists.
			GuarantorDocument.Guarantor guarantor = patient.addNewGuarantor();
			PatientContact gecamedGuarantor = gecamedPatient.getPatientContact();
			if (checkForValue(gecamedGuarantor.getName())) {
				guarantor.setGuarantorName(gecamedGuarantor.getName());
			}
			AddressDocument.Address billingAddress = guarantor.addNewAddress();
			billingAddress.setType(AddressType.Enum.forString("billing"));
			if (checkForValue(gecamedGuarantor.getCountry())) {
				billingAddress.setCountry(gecamedGuarantor.getCountry());
			}
			if (checkForValue(gecamedGuarantor.getLocality())) {
				billingAddress.setLocality(gecamedGuarantor.getLocality());
			}
			if (checkForValue(gecamedGuarantor.getStreetName())
					|| checkForValue(gecamedGuarantor.getStreetNumber())) {
				StreetDocument.Street street = billingAddress.addNewStreet();
				if (checkForValue(gecamedGuarantor.getStreetName())) {
					street.setName(gecamedGuarantor.getStreetName());
				}
				if (checkForValue(gecamedGuarantor.getStreetNumber())) {
					street.setNumber(gecamedGuarantor.getStreetNumber());
				}
			}
			if (checkForValue(gecamedGuarantor.getZip())) {
				billingAddress.setZip(gecamedGuarantor.getZip());
			}
		}
	}

	/**
	 * Add a physician to the given gecamed data document
	 * 
	 * @param gecamedPhysician
	 *            Physician to add
	 * @param gecamedData
	 *            The document we are currently using
	 */
	private static void addPhysician(Physician gecamedPhysician,
			GecamedDataType gecamedData) {
		// The root list is searched linearly, so a physician is added only once however many
		// incidents, prescriptions or invoices refer to them.
		for (PhysicianDocument.Physician physician : gecamedData
				.getPhysicianArray()) {
			if (physician.getPhysicianID() == gecamedPhysician.getId().intValue()) {
				return;
			}
		}
		PhysicianDocument.Physician newPhysician = gecamedData.addNewPhysician();
		newPhysician.setPhysicianID(gecamedPhysician.getId());
		if (checkForValue(gecamedPhysician.getPhysicianAddress())) {
			AddressDocument.Address newAddress = newPhysician.addNewAddress();
			setUpAdress(newAddress, gecamedPhysician.getPhysicianAddress());
			newAddress.setType(AddressType.WORK);
		}
		if (checkForValue(gecamedPhysician.getColor())) {
			// The stored integer is read as packed RGB; 0xFF8000 gives red 255, green 128 and blue
			// 0. The Color(int) constructor ignores the top byte, so alpha is always written as
			// 255.
			Color physicianColor = new Color(gecamedPhysician.getColor().intValue());
			ColorDocument.Color newColor = newPhysician.addNewColor();
			newColor.setRed(physicianColor.getRed());
			newColor.setGreen(physicianColor.getGreen());
			newColor.setBlue(physicianColor.getBlue());
			newColor.setAlpha(physicianColor.getAlpha());
		}
		if (checkForValue(gecamedPhysician.getEmail())) {
			newPhysician.setEmail(gecamedPhysician.getEmail());
		}
		if (checkForValue(gecamedPhysician.getFax())) {
			newPhysician.setFax(gecamedPhysician.getFax());
		}
		if (checkForValue(gecamedPhysician.getFirstName())) {
			newPhysician.setFirstName(gecamedPhysician.getFirstName());
		}
		if (checkForValue(gecamedPhysician.getGsm())) {
			newPhysician.setGsm(gecamedPhysician.getGsm());
		}
		if (checkForValue(gecamedPhysician.getName())) {
			newPhysician.setLastName(gecamedPhysician.getName());
		}
		if (checkForValue(gecamedPhysician.getPhoneExtension())) {
			newPhysician.setPhoneExtension(gecamedPhysician
					.getPhoneExtension());
		}
		if (checkForValue(gecamedPhysician.getUcmCode())) {
			newPhysician.setPhysicianUCM(gecamedPhysician.getUcmCode());
		} else {
			// A physician without a UCM code gets this fixed default value, so the element is
			// always present.
			newPhysician.setPhysicianUCM("000000-00");
		}
		if (checkForValue(gecamedPhysician.getSpeciality())) {
			newPhysician.setSpecialty(gecamedPhysician.getSpeciality());
		}
		if (checkForValue(gecamedPhysician.getTitle())) {
			TitleTranslation newTitle = newPhysician.addNewTitle();
			// Unlike the patient's title, which goes through Translatrix, the physician's raw
			// title is used as both the translation and the value.
			newTitle.setTranslation(gecamedPhysician.getTitle());
			newTitle.setStringValue(gecamedPhysician.getTitle());
		}
	}

	/**
	 * Check if the object holds a value: false for null and empty strings,
	 * the value itself for booleans, true otherwise
	 * 
	 * @param objectToCheck
	 * @return value check
	 */
	private static boolean checkForValue(Object objectToCheck) {
		// Worked cases: null gives false, "" gives false, "x" gives true, Boolean.FALSE gives
		// false, and Integer 0 or an empty collection gives true. That is why zero amounts and
		// counts need their own tests at the call sites.
		if (objectToCheck != null) {
			if (objectToCheck instanceof String) {
				if (((String) objectToCheck).length() > 0) {
					return true;
				} else {
					return false;
				}
			} else if (objectToCheck instanceof Boolean) {
				return ((Boolean) objectToCheck);
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Set up an address object from a gecamed address object
	 * 
	 * @param address
	 *            Xml address
	 * @param gecamedAddress
	 *            Gecamed address
	 */
	private static void setUpAdress(AddressDocument.Address address,
			GECAMedAddressBean gecamedAddress) {
		// The address type is mapped with forString from the bean's type text. Callers such as
		// addPhysician may override it afterwards.
		if (checkForValue(gecamedAddress.getType())) {
			address.setType(AddressType.Enum.forString(gecamedAddress
					.getType()));
		}
		if (checkForValue(gecamedAddress.getCountry())) {
			address.setCountry(gecamedAddress.getCountry());
		}
		if (checkForValue(gecamedAddress.getLocality())) {
			address.setLocality(gecamedAddress.getLocality());
		}
		if (checkForValue(gecamedAddress.getStreetName())
				|| checkForValue(gecamedAddress.getStreetNumber())) {
			StreetDocument.Street street = address.addNewStreet();
			if (checkForValue(gecamedAddress.getStreetName())) {
				street.setName(gecamedAddress.getStreetName());
			}
			if (checkForValue(gecamedAddress.getStreetNumber())) {
				street.setNumber(gecamedAddress.getStreetNumber());
			}
		}
		if (checkForValue(gecamedAddress.getZip())) {
			address.setZip(gecamedAddress.getZip());
		}
	}

	/**
	 * Get the UCM code for the given physician
	 * 
	 * @param physicianID
	 *            Identifier of the physician to get the UCM code of
	 * @return UCM code
	 */
	public static String getPhysicianUCM(Integer physicianID) {
		// Returns null both when no physician is found and when the lookup fails; the failure is
		// only logged.
		try {
			Physician physician = getOfficeManager().getPhysician(physicianID);
			if (!checkForValue(physician)) {
				return null;
			} else {
				return physician.getUcmCode();
			}
		} catch (Exception e) {
			logger.error("Error while trying to get the CNS code of physician with ID "+physicianID, e);
			return null;
		}
	}

	/**
	 * Create a new BigDecimal object for the given double
	 * 
	 * @param value
	 *            Value to convert
	 * @param numberOfDigits
	 *            Number ot digits after decimal point to set
	 * @return Creates bigDecimal object
	 */
	public static BigDecimal createBigDecimal(double value, int numberOfDigits) {
		// The double is converted exactly and then rounded HALF_UP to the requested scale; 0.125
		// with two digits gives 0.13. Because the conversion is exact, a value such as 2.675,
		// stored as slightly less than that, gives 2.67.
		BigDecimal bigDecimal = new BigDecimal(value);
		return bigDecimal.setScale(numberOfDigits, RoundingMode.HALF_UP);
	}

	/**
	 * Get an instance of the office manager
	 * 
	 * @return office manager
	 */
	private static OfficeManagerInterface getOfficeManager() {
		// The first call fetches the remote interface through ManagerFactory.getRemote and keeps
		// it in the static field. Every later export reuses that instance, and the other manager
		// getters below work the same way.
		if (officeManager == null) {
			officeManager = (OfficeManagerInterface) ManagerFactory
					.getRemote(OfficeManagerBean.class);
		}
		return officeManager;
	}

	/**
	 * Get an instance of the patient memo manager
	 * 
	 * @return patient memo manager
	 */
	private static PatientMemoInterface getMemoManager() {
		if (memoManager == null) {
			memoManager = (PatientMemoInterface) ManagerFactory
					.getRemote(PatientMemoManagerBean.class);
		}
		return memoManager;
	}

	/**
	 * Get an instance of the prescription manager
	 * 
	 * @return prescription manager
	 */
	private static PrescriptionManager getPrescriptionManager() {
		if (prescriptionManager == null) {
			prescriptionManager = (PrescriptionManager) ManagerFactory
					.getRemote(PrescriptionManagerBean.class);
		}
		return prescriptionManager;
	}

	/**
	 * Get an instance of the history manager
	 * 
	 * @return history manager
	 */
	private static HistoryManager getHistoryManager() {
		if (historyManager == null) {
			historyManager = (HistoryManager) ManagerFactory
					.getRemote(HistoryManagerBean.class);
		}
		return historyManager;
	}

	/**
	 * Get an instance of the invoice manager
	 * 
	 * @return invoice manager
	 */
	private static InvoiceInterface getInvoiceManager() {
		if (invoiceManager == null) {
			invoiceManager = (InvoiceInterface) ManagerFactory
					.getRemote(InvoiceBean.class);
		}
		return invoiceManager;
	}

	/**
	 * Get an instance of the patient manager
	 * 
	 * @return patient manager
	 */
	private static PatientAdminInterface getPatientManager() {
		if (patientManager == null) {
			patientManager = (PatientAdminInterface) ManagerFactory
					.getRemote(PatientAdminBean.class);
		}
		return patientManager;
	}

	/**
	 * Get an instance of the user manager
	 * 
	 * @return user manager
	 */
	private static UserAdminInterface getUserManager() {
		if (userManager == null) {
			userManager = (UserAdminInterface) ManagerFactory
					.getRemote(UserAdminBean.class);
		}
		return userManager;
	}

}
