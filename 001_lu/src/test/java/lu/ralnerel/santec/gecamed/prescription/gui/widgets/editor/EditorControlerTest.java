package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.gui.PatientManagerModule;
import lu.ralnerel.santec.gecamed.patient.gui.incident.IncidentControler;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionDrug;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrintPrescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.TemplateDrug;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.beans.PrescriptionManagerBean;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.interfaces.PrescriptionManager;
import lu.ralnerel.santec.gecamed.testutils.Container;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;

/** The prescription editor as the patient module builds it, beans in the embedded container. */
class EditorControlerTest
{
	@TempDir
	static File dir;

	static PrescriptionManager prescriptions;
	static Patient patient;
	static IncidentControler consultation;
	EditorControler editor;
	Incident incident;

	@BeforeAll
	static void start() throws Exception
	{
		Container.start();
		patient = new Patient();
		patient.setFirstName("Anne");
		patient.setSurName("Muller");
		((EntityStore) ManagerFactory.getRemote(EntityStoreBean.class)).store(patient);
		prescriptions = (PrescriptionManager) ManagerFactory.getRemote(PrescriptionManagerBean.class);
		PatientManagerModule module = new PatientManagerModule();
		@SuppressWarnings("unchecked")
		List<Patient> stored = (List<Patient>) lu.ralnerel.santec.gecamed.core.gui.GECAMedLists.getListReference(Patient.class);
		patient = stored.stream().filter(p -> "Muller".equals(p.getSurName())).findFirst().get();
		module.setCurrentPatient(patient);
		consultation = module.getIncidentControler();
	}

	@BeforeEach
	void newConsultation()
	{
		incident = consultation.newIncident(patient);
		editor = consultation.getEditorControler();
		editor.switchType("medicin");
	}

	private void write(String name, String posology)
	{
		EditorDrugTableModel table = editor.drugTableModel;
		int row = table.getRowCount() - 2;
		table.setValueAt(name, row, 0);
		table.setValueAt(posology, row + 1, 0);
	}

	private static Set<String> drugs(Prescription p)
	{
		return p.getPrescriptionDrugs().stream().map(d -> d.getName() + ":" + d.getPosology()).collect(Collectors.toSet());
	}

	@Test
	void drugPrescriptionIsSavedForTheConsultationAndReloaded()
	{
		write("Aspirin 500", "1 tablet 3x a day");
		write("Ibuprofen 400", "1 tablet at night");
		assertEquals(6, editor.drugTableModel.getRowCount(), "two rows per drug and an empty entry");
		editor.saveData(incident);

		List<Prescription> stored = prescriptions.getPrescriptionByIncidentId(incident.getId());
		assertEquals(1, stored.size());
		assertEquals(Set.of("Aspirin 500:1 tablet 3x a day", "Ibuprofen 400:1 tablet at night"), drugs(stored.get(0)));
		assertEquals(patient.getId(), stored.get(0).getPatientId());
		assertFalse(editor.isModified());

		editor.loadPrescriptions(incident.getId());
		assertEquals(2, editor.drugTableModel.getAllDrugs().size());
	}

	@Test
	void templateDrugsJoinTheTableAndARowIsDeleted()
	{
		PrescriptionTemplate template = new PrescriptionTemplate();
		Set<TemplateDrug> drugs = new HashSet<TemplateDrug>();
		for (String name : new String[] { "Amoxicillin 1g", "Paracetamol 1g" })
		{
			TemplateDrug drug = new TemplateDrug();
			drug.setName(name);
			drug.setPosology("2x a day");
			drugs.add(drug);
		}
		template.setTemplateDrugs(drugs);
		write("Vitamin D", "weekly");
		editor.receiveTemplate(template);
		assertEquals(3, editor.drugTableModel.getAllDrugs().size());
		editor.drugTableModel.deleteDrug(0);
		assertEquals(2, editor.drugTableModel.getAllDrugs().size());
		assertFalse(editor.drugTableModel.getAllDrugs().stream().anyMatch(d -> d.getName().equals("Vitamin D")));
	}

	@Test
	void earlierPrescriptionIsModifiedAndRepresribed()
	{
		write("Aspirin 500", "when needed");
		editor.saveData(incident);
		Prescription earlier = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);

		Incident next = consultation.newIncident(patient);
		editor.represcribe(new Object[] { earlier });
		List<PrescriptionDrug> copies = editor.drugTableModel.getAllDrugs();
		assertEquals(1, copies.size());
		assertNull(copies.get(0).getId(), "a copy, not the stored drug");
		editor.saveData(next);
		Prescription again = prescriptions.getPrescriptionByIncidentId(next.getId()).get(0);
		assertNotEquals(earlier.getId(), again.getId());
		assertEquals(Set.of("Aspirin 500:when needed"), drugs(again));

		editor.modifyPrescription(new Object[] { earlier });
		editor.drugTableModel.setNewDrugs(new HashSet<PrescriptionDrug>(earlier.getPrescriptionDrugs()));
		write("Omeprazole 20", "in the morning");
		editor.saveData(incident);
		List<Prescription> modified = prescriptions.getPrescriptionByIncidentId(incident.getId());
		assertEquals(1, modified.size());
		assertEquals(earlier.getId(), modified.get(0).getId());
		assertEquals(2, modified.get(0).getPrescriptionDrugs().size());

		write("Something", "else");
		editor.reset();
		assertTrue(editor.drugTableModel.getAllDrugs().isEmpty());
		assertFalse(editor.isModified());
	}

	@Test
	void printingStoresAPrintRecordAndACopyRecord() throws Exception
	{
		File out = new File(dir, "prescription.ps");
		System.setProperty("gecamed.print.file", out.getPath());
		try
		{
			assertFalse(editor.printPrescription(incident), "nothing written yet");
			write("Aspirin 500", "1 tablet");
			assertTrue(editor.printPrescription(incident));
			assertTrue(out.length() > 0);
			Prescription printed = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);
			assertEquals(1, printed.getPrintPrescriptions().size());
			assertFalse(printed.getPrintPrescriptions().iterator().next().getIsCopy());

			EditorControler.printCopy(printed);
			Prescription copied = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);
			assertEquals(2, copied.getPrintPrescriptions().size());
			assertEquals(1, copied.getPrintPrescriptions().stream().filter(PrintPrescription::getIsCopy).count());
		}
		finally
		{
			System.clearProperty("gecamed.print.file");
		}
	}
}
