/*
 * Exports a stored patient with XMLExporter.generateXMLForPatient, then checks the result three
 * ways: against the schema, through the parsed document, and through the zip of the patient's
 * files written beside it. startServer starts the embedded container once and points gecamed.dir
 * at a temporary directory. Its files subfolder holds the documents that file entries name. The
 * physician and the three entry types stored there are shared by both tests, which tell their
 * patients apart by surname and social security number. The second test shows that a missing
 * server file aborts the export and leaves nothing behind unless the forced overload is used.
 */
package lu.ralnerel.santec.gecamed.importexport.gui.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lu.gecamed.schemas.ximport.GecamedDataDocument;
import lu.gecamed.schemas.ximport.PatientDocument;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.PaymentMethod;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Settlement;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Allergies;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.IncidentEntry;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.IncidentEntryType;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.MeasurementType;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.MeasurementValue;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientPhone;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.testutils.Container;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;

class XMLExporterTest
{
	static EntityStore store;
	static File serverDir;
	/**
	 * Each holds the instance returned by store, so it carries an id; patient() and incident()
	 * read the physician's id, and entry() attaches the types.
	 */
	static Physician physician;
	static IncidentEntryType fileType, letterType, noteType;

	@BeforeAll
	static void startServer() throws Exception
	{
		// gecamed.dir is set to this directory before Container.start(); the files subfolder is
		// created first because serverFile writes into it, and Files.write fails when the parent
		// directory is missing.
		serverDir = Files.createTempDirectory("gecamed-server").toFile();
		new File(serverDir, "files").mkdirs();
		System.setProperty("gecamed.dir", serverDir.getPath());
		Container.start();
		store = (EntityStore) ManagerFactory.getRemote(EntityStoreBean.class);
		physician = new Physician();
		physician.setName("Weber");
		physician.setUcmCode("123456-78");
		physician.setColor(0xFF8000);
		// Keeping the returned instance gives the physician its id, which patient() and incident()
		// copy and the invoice refers to.
		physician = store.store(physician);
		fileType = store.store(type("file"));
		letterType = store.store(type("letter"));
		noteType = store.store(type("soap.s"));
	}

	static IncidentEntryType type(String name)
	{
		IncidentEntryType type = new IncidentEntryType();
		type.setName(name);
		return type;
	}

	/**
	 * Builds an unsaved entry stamped with the current time. fileName names a file under
	 * serverDir/files (see serverFile), and text-only entries such as the note pass null for both
	 * names.
	 */
	static IncidentEntry entry(IncidentEntryType type, String fileName, String originalName, String text)
	{
		IncidentEntry entry = new IncidentEntry();
		entry.setEntryType(type);
		entry.setFileName(fileName);
		entry.setOriginalFilename(originalName);
		entry.setTextContent(text);
		entry.setCreated(new Date());
		return entry;
	}

	static Patient patient(String surName, String ssn)
	{
		Patient patient = new Patient();
		patient.setSurName(surName);
		patient.setFirstName("Anne Marie");
		patient.setSocialSecurityNumber(ssn);
		patient.setDoctorID(physician.getId());
		return patient;
	}

	/**
	 * Entries are only added to the incident's collection, and the tests store just the incident;
	 * the fixed incident date keeps that field independent of the clock.
	 */
	static Incident incident(Patient patient, IncidentEntry... entries)
	{
		Incident incident = new Incident();
		incident.setPatientId(patient.getId());
		incident.setPhysicianId(physician.getId());
		incident.setIncidentDate(new Date(1700000000000L));
		for (IncidentEntry entry : entries)
			incident.getIncidentEntries().add(entry);
		return incident;
	}

	/**
	 * Writes UTF-8 content into the files folder; an entry whose fileName has no such file is what
	 * the second test sees reported as missing.
	 */
	static void serverFile(String name, String content) throws Exception
	{
		Files.write(new File(new File(serverDir, "files"), name).toPath(), content.getBytes("UTF-8"));
	}

	/**
	 * Returns entry names in archive order; the first test sorts them before comparing, and the
	 * second has a single entry.
	 */
	static List<String> zipEntries(File zip) throws Exception
	{
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip))
		{
			for (ZipEntry entry : java.util.Collections.list(file.entries()))
				names.add(entry.getName());
		}
		return names;
	}

	/**
	 * All twelve low bits set, giving 4095; passed as the second argument of generateXMLForPatient
	 * in both tests.
	 */
	static final int ALL = 1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256 | 512 | 1024 | 2048;

	/**
	 * Stores one patient with a phone, an allergy, an incident (a note, a file and a letter entry,
	 * plus a pulse measurement), a prescription and a cash-settled invoice, then checks each of
	 * these sections in the export.
	 */
	@Test
	void aPatientIsExportedToValidXmlWithHisFilesZippedBeside(@TempDir File out) throws Exception
	{
		Patient patient = patient("Muller", "1980010112345");
		patient.setGender("female");
		patient.setStatus(1);
		patient.setBirthDate(new Date(315532800000L));
		PatientPhone phone = new PatientPhone();
		phone.setNumber("621 000 000");
		patient.getPhones().add(phone);
		patient = store.store(patient);
		Allergies allergy = new Allergies();
		allergy.setPatientId(patient.getId());
		allergy.setAllergenName("penicillin");
		store.store(allergy);
		MeasurementType pulse = new MeasurementType();
		pulse.setAlias("POU");
		pulse.setUnit("bpm");
		MeasurementValue measurement = new MeasurementValue();
		measurement.setMeasurementType(store.store(pulse));
		measurement.setValueNumeric(72d);
		// Three entries: a text note with no file, and two file entries whose server files are
		// written below; the export is expected to hold all three.
		Incident incident = incident(patient, entry(noteType, null, null, "cough since monday"), entry(fileType, "scan-1.pdf", "Scan.pdf", null),
				entry(letterType, "letter-1.odt", "Letter.odt", null));
		incident.getMeasurementValues().add(measurement);
		incident = store.store(incident);
		serverFile("scan-1.pdf", "%PDF scan");
		serverFile("letter-1.odt", "letter");
		Prescription prescription = new Prescription();
		prescription.setIncidentId(incident.getId());
		prescription.setPatientId(patient.getId());
		prescription.setPhysicianId(physician.getId());
		prescription.setTextContent("Paracetamol 1 g");
		prescription.setCreationDate(new Date(1700000000000L));
		store.store(prescription);
		PaymentMethod cash = new PaymentMethod();
		cash.setMethod("cash");
		Settlement settlement = new Settlement();
		settlement.setSettlementMethod(2);
		settlement.setPayment(store.store(cash));
		Invoice invoice = new Invoice();
		invoice.setPatient(patient);
		invoice.setPhysician(physician);
		invoice.setInvoiceDate(new Date(1700000000000L));
		invoice.setState(6);
		invoice.setSettlement(store.store(settlement));
		Act act = new Act();
		act.setCode("C1");
		act.setCoefficient(1d);
		act.setKeyValue(45.5);
		invoice.getActs().add(act);
		// monetize runs before the invoice is stored; with one act of coefficient 1 and key value
		// 45.5, the export is expected to show the amount 45.50.
		invoice.monetize();
		store.store(invoice);

		File xml = XMLExporter.generateXMLForPatient(patient, ALL, out);
		// Expected base name: id, first name with its space turned into an underscore, surname and
		// social security number, e.g. 42_Anne_Marie_Muller_1980010112345.
		String identifier = patient.getId() + "_Anne_Marie_Muller_1980010112345";
		assertEquals(identifier + ".xml", xml.getName());
		// The schema path is relative, so it resolves against the working directory and the test
		// must run from the module directory.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File("src/main/schema/gecameddata.xsd")).newValidator()
				.validate(new StreamSource(xml));

		PatientDocument.Patient exported = GecamedDataDocument.Factory.parse(xml).getGecamedData().getPatientArray(0);
		assertEquals("Muller", exported.getLastName());
		// Status 1 is expected as active, the phone with no type set as private, and the
		// measurement alias POU as pulse.
		assertEquals("active", exported.getStatus().toString());
		assertEquals("private", exported.getPhoneArray(0).getType().toString());
		assertEquals("penicillin", exported.getAllergyArray(0).getAllergen());
		assertEquals(3, exported.getIncidentArray(0).getEntryArray().length);
		assertEquals("pulse", exported.getIncidentArray(0).getMeasurementArray(0).getMeasurementType().toString());
		assertEquals("Paracetamol 1 g", exported.getIncidentArray(0).getPrescriptionArray(0).getPrescriptionContent());
		assertEquals("C1", exported.getInvoiceArray(0).getActArray(0).getActCode());
		assertEquals("45.50", exported.getInvoiceArray(0).getAmount().toString());
		// Invoice state 6 is expected to come out as paid.
		assertEquals("paid", exported.getInvoiceArray(0).getState().toString(), "the states in the workflow's order");
		assertEquals("cash", exported.getInvoiceArray(0).getSettlement().getPaymentType());
		String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		assertTrue(text.contains("<fileLocation>" + identifier + "/scan-1.pdf</fileLocation>"), text);
		// The physician's color was set to 0xFF8000, and its top byte 0xFF gives the expected red
		// value 255.
		assertTrue(text.contains("<physicianUCM>123456-78</physicianUCM>") && text.contains("<red>255</red>"), text);

		// Files sit under a folder named by the identifier; the letter is expected under its
		// original name Letter.odt while the scan keeps its server name scan-1.pdf, and sorting
		// removes any dependence on archive order.
		assertEquals(java.util.Arrays.asList(identifier + "/Letter.odt", identifier + "/scan-1.pdf"),
				zipEntries(new File(out, identifier + ".zip")).stream().sorted().collect(java.util.stream.Collectors.toList()));
		assertFalse(new File(out, "files").exists(), "the copies are cleaned up");
	}

	/**
	 * Schmit has one existing and one absent file: the plain call must fail and leave no output,
	 * while the forced call must succeed.
	 */
	@Test
	void aMissingFileStopsTheExportUnlessForced(@TempDir File out) throws Exception
	{
		Patient patient = store.store(patient("Schmit", "1975050512345"));
		store.store(incident(patient, entry(fileType, "gone.pdf", "Gone.pdf", null), entry(fileType, "kept.pdf", "Kept.pdf", null)));
		serverFile("kept.pdf", "kept");

		PatientFileNotFoundException missing = assertThrows(PatientFileNotFoundException.class,
				() -> XMLExporter.generateXMLForPatient(patient, ALL, out));
		// Errors are keyed by the server file name, not the original name; only gone.pdf fails
		// because kept.pdf was written.
		assertEquals(PatientFileNotFoundException.ErrorStates.FILE_NOT_FOUND, missing.getFileErrors().get("gone.pdf"));
		assertEquals(1, missing.getFileErrors().size());
		String identifier = patient.getId() + "_Anne_Marie_Schmit_1975050512345";
		assertFalse(new File(out, identifier + ".xml").exists() || new File(out, "files/" + identifier).exists(), "no XML, the copies removed");

		// The extra argument true forces the export, and the zip then holds only the file that
		// exists.
		File xml = XMLExporter.generateXMLForPatient(patient, ALL, out, true);
		assertTrue(xml.exists());
		assertEquals(java.util.Arrays.asList(identifier + "/kept.pdf"), zipEntries(new File(out, identifier + ".zip")));
	}
}
