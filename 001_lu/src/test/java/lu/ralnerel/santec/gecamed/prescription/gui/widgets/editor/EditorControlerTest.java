/*
 * Drives the prescription editor inside a PatientManagerModule by clicking its buttons and editing
 * its drug table, then reads back what PrescriptionManager stored for the incident. One module,
 * patient and incident controller are built in start() and shared by every test. Each test gets a
 * fresh incident from newIncident, with the editor switched to the medicin type, so tests that
 * change shared state, such as text mode or the current patient, undo it in finally. Printing goes
 * to a file named by gecamed.print.file, which is set only around the printing steps and cleared
 * afterwards.
 */
package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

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
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;
import lu.ralnerel.santec.gecamed.testutils.Windows;

/** The prescription editor as the patient module builds it, beans in the embedded container. */
class EditorControlerTest
{
	/**
	 * Static, so one temporary directory serves every test; print output files are written here.
	 */
	@TempDir
	static File dir;

	static PrescriptionManager prescriptions;
	static Patient patient;
	static PatientManagerModule module;
	static IncidentControler consultation;
	/**
	 * Both are replaced before each test by newConsultation.
	 */
	EditorControler editor;
	Incident incident;

	@BeforeAll
	static void start() throws Exception
	{
		lu.ralnerel.santec.gecamed.testutils.Container.start();
		patient = new Patient();
		patient.setFirstName("Anne");
		patient.setSurName("Muller");
		((EntityStore) ManagerFactory.getRemote(EntityStoreBean.class)).store(patient);
		prescriptions = (PrescriptionManager) ManagerFactory.getRemote(PrescriptionManagerBean.class);
		module = new PatientManagerModule();
		// The store's return value is ignored; the patient is taken from the GECAMedLists patient
		// list instead, so the module gets an instance holding the stored id.
		@SuppressWarnings("unchecked")
		List<Patient> stored = (List<Patient>) lu.ralnerel.santec.gecamed.core.gui.GECAMedLists.getListReference(Patient.class);
		patient = stored.stream().filter(p -> "Muller".equals(p.getSurName())).findFirst().get();
		module.setCurrentPatient(patient);
		consultation = module.getIncidentControler();
	}

	@BeforeEach
	void newConsultation()
	{
		// A new incident per test keeps each test's prescriptions apart, since every assertion
		// looks them up by incident id.
		incident = consultation.newIncident(patient);
		editor = consultation.getEditorControler();
		editor.switchType("medicin");
	}

	/**
	 * Depth-first search of the component tree that returns the first match, or null. With text
	 * null any instance of type matches; otherwise only an AbstractButton whose text equals it
	 * does, e.g. "Save" finds the Save button.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, String text)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the view's button with that text. */
	private static void click(String text)
	{
		// The first button with that text in depth-first order over the whole module is the one
		// clicked.
		find(module, AbstractButton.class, text).doClick();
	}

	/** Selects the earlier prescription in the view's list. */
	@SuppressWarnings("unchecked")
	private static void select(Prescription p)
	{
		// The first JList found in the module is taken as the prescription list. Rows are matched
		// by id, so a prescription freshly read from the manager finds its row; if several rows
		// match, the last one stays selected.
		JList<Prescription> list = find(module, JList.class, null);
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).getId().equals(p.getId()))
				list.setSelectedIndex(i);
		assertEquals(p.getId(), list.getSelectedValue().getId());
	}

	/**
	 * The table ends with an empty entry of two rows, a name row and a posology row, and writing
	 * fills that entry. On an empty table (2 rows) the name goes to row 0 and the posology to row
	 * 1; after two writes the table has 6 rows, as the first test checks.
	 */
	private void write(String name, String posology)
	{
		EditorDrugTableModel table = editor.drugTableModel;
		int row = table.getRowCount() - 2;
		table.setValueAt(name, row, 0);
		table.setValueAt(posology, row + 1, 0);
	}

	/**
	 * Name:posology strings collected into a set, so comparisons ignore drug order and ids.
	 */
	private static Set<String> drugs(Prescription p)
	{
		return p.getPrescriptionDrugs().stream().map(d -> d.getName() + ":" + d.getPosology()).collect(Collectors.toSet());
	}

	/**
	 * Saves two drugs and expects one prescription for the incident, tied to the patient and the
	 * incident's physician; reloading puts both drugs back in the table.
	 */
	@Test
	void drugPrescriptionIsSavedForTheConsultationAndReloaded()
	{
		write("Aspirin 500", "1 tablet 3x a day");
		write("Ibuprofen 400", "1 tablet at night");
		assertEquals(6, editor.drugTableModel.getRowCount(), "two rows per drug and an empty entry");
		click("Save");

		List<Prescription> stored = prescriptions.getPrescriptionByIncidentId(incident.getId());
		assertEquals(1, stored.size());
		assertEquals(Set.of("Aspirin 500:1 tablet 3x a day", "Ibuprofen 400:1 tablet at night"), drugs(stored.get(0)));
		assertEquals(patient.getId(), stored.get(0).getPatientId());
		assertEquals(incident.getPhysicianId(), stored.get(0).getPhysicianId(), "the consultation's physician prescribes");
		assertFalse(editor.isModified());

		editor.loadPrescriptions(incident.getId());
		assertEquals(2, editor.drugTableModel.getAllDrugs().size());
	}

	@Test
	void templateDrugsJoinTheTableAndARowIsDeleted() throws Exception
	{
		// A template with two drugs is stored so the Template dialog can offer it by the name
		// antibiotics.
		PrescriptionTemplate template = new PrescriptionTemplate();
		template.setName("antibiotics");
		Set<TemplateDrug> drugs = new HashSet<TemplateDrug>();
		for (String name : new String[] { "Amoxicillin 1g", "Paracetamol 1g" })
		{
			TemplateDrug drug = new TemplateDrug();
			drug.setName(name);
			drug.setPosology("2x a day");
			drugs.add(drug);
		}
		template.setTemplateDrugs(drugs);
		((EntityStore) ManagerFactory.getRemote(EntityStoreBean.class)).store(template);
		write("Vitamin D", "weekly");
		// Template opens a dialog, so the click is queued on the event thread while this thread
		// waits up to 10 for the JOptionPane.
		SwingUtilities.invokeLater(() -> click("Template"));
		JOptionPane shown = Windows.showing(JOptionPane.class, 10);
		SwingUtilities.invokeAndWait(() -> {
			find(shown, JComboBox.class, null).setSelectedItem("antibiotics");
			find(shown, AbstractButton.class, "OK").doClick();
		});
		// An empty task waits until the events queued by OK have run, so the table already holds
		// the template drugs when they are counted.
		SwingUtilities.invokeAndWait(() -> {});
		// Vitamin D plus the two template drugs give 3; deleting index 0 removes Vitamin D, the
		// drug entered first.
		assertEquals(3, editor.drugTableModel.getAllDrugs().size());
		editor.drugTableModel.deleteDrug(0);
		assertEquals(2, editor.drugTableModel.getAllDrugs().size());
		assertFalse(editor.drugTableModel.getAllDrugs().stream().anyMatch(d -> d.getName().equals("Vitamin D")));
	}

	/**
	 * One saved prescription is represcribed into a second incident, then modified within its own
	 * incident, then edited and cancelled before a printed copy of it is checked.
	 */
	@Test
	void earlierPrescriptionIsModifiedAndRepresribed() throws Exception
	{
		write("Aspirin 500", "when needed");
		write("Ibuprofen 400", "at night");
		click("Save");
		Prescription earlier = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);

		Incident next = consultation.newIncident(patient);
		select(earlier);
		// Represcribe fills the table with copies whose ids are null, so saving creates a new
		// prescription for the next incident.
		click("Represcribe");
		List<PrescriptionDrug> copies = editor.drugTableModel.getAllDrugs();
		assertEquals(2, copies.size());
		assertNull(copies.get(0).getId(), "a copy, not the stored drug");
		click("Save");
		Prescription again = prescriptions.getPrescriptionByIncidentId(next.getId()).get(0);
		assertNotEquals(earlier.getId(), again.getId());
		assertEquals(drugs(earlier), drugs(again));

		select(earlier);
		// Modify loads the earlier prescription. Saving keeps its id and its incident while adding
		// a third drug, and the next incident still holds only its one represcribed prescription.
		click("Modify");
		assertEquals(2, editor.drugTableModel.getAllDrugs().size(), "the modified prescription's drugs");
		write("Omeprazole 20", "in the morning");
		click("Save");
		List<Prescription> modified = prescriptions.getPrescriptionByIncidentId(incident.getId());
		assertEquals(1, modified.size(), "it stays in its own consultation");
		assertEquals(earlier.getId(), modified.get(0).getId());
		assertEquals(3, modified.get(0).getPrescriptionDrugs().size());
		assertEquals(1, prescriptions.getPrescriptionByIncidentId(next.getId()).size());

		File out = new File(dir, "copy.ps");
		System.setProperty("gecamed.print.file", out.getPath());
		try
		{
			select(earlier);
			click("Modify");
			// Row 1 is the posology row of the first drug.
			editor.drugTableModel.setValueAt("discarded posology", 1, 0);
			((EditorPanel) editor.getPanel()).cancelButton.doClick();
			assertTrue(editor.drugTableModel.getAllDrugs().isEmpty(), "cancel clears the table");
			assertFalse(editor.isModified());
			select(earlier);
			click("Print copy");
			// The PostScript file holds the printed lines as hex strings.
			String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII);
			HexFormat hex = HexFormat.of();
			// Any drug of the stored prescription will do, because its posology was stored and so
			// must appear in the printed copy.
			String posology = modified.get(0).getPrescriptionDrugs().iterator().next().getPosology();
			assertTrue(printed.contains(hex.formatHex(posology.getBytes(StandardCharsets.US_ASCII))));
			assertFalse(printed.contains(hex.formatHex("discarded".getBytes(StandardCharsets.US_ASCII))), "the cancelled change is not printed");
			assertEquals(drugs(modified.get(0)), drugs(prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0)),
					"nor stored");
		}
		finally
		{
			// Cleared even when an assertion fails, so the property does not reach later tests.
			System.clearProperty("gecamed.print.file");
		}
	}

	/**
	 * Print with an empty table stores nothing. With a drug it writes the file and stores the
	 * prescription with one print record that is not a copy. Print copy of the selected
	 * prescription then adds a second record marked as a copy.
	 */
	@Test
	void printingStoresAPrintRecordAndACopyRecord() throws Exception
	{
		File out = new File(dir, "prescription.ps");
		System.setProperty("gecamed.print.file", out.getPath());
		try
		{
			click("Print");
			assertTrue(prescriptions.getPrescriptionByIncidentId(incident.getId()).isEmpty(), "nothing written yet");
			write("Aspirin 500", "1 tablet");
			click("Print");
			assertTrue(out.length() > 0);
			Prescription printed = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);
			assertEquals(1, printed.getPrintPrescriptions().size());
			assertFalse(printed.getPrintPrescriptions().iterator().next().getIsCopy());

			select(printed);
			click("Print copy");
			Prescription copied = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);
			assertEquals(2, copied.getPrintPrescriptions().size());
			assertEquals(1, copied.getPrintPrescriptions().stream().filter(PrintPrescription::getIsCopy).count());
		}
		finally
		{
			System.clearProperty("gecamed.print.file");
		}
	}

	@Test
	void textPrescriptionIsWrittenInTextMode()
	{
		click("Text prescription");
		try
		{
			find(module, JTextArea.class, null).setText("Rest for three days");
			click("Save");
			Prescription text = prescriptions.getPrescriptionByIncidentId(incident.getId()).get(0);
			assertEquals("Rest for three days", text.getTextContent());
			// A text prescription is expected to carry type id 2.
			assertEquals(2, text.getPrescriptionTypeId());
		}
		finally
		{
			// Text prescription toggles the mode, so this second click switches the shared editor
			// back to drug entry.
			click("Text prescription");
		}
	}

	@Test
	void anotherPatientsChoiceEmptiesTheConsultation()
	{
		Patient other = new Patient();
		// An unstored patient with id -1; switching to it clears the consultation, so the save
		// that follows must not write into the earlier incident.
		other.setId(-1);
		module.setCurrentPatient(other);
		try
		{
			assertNull(consultation.getIncident());
			write("Aspirin 500", "1 tablet");
			click("Save");
			assertTrue(prescriptions.getPrescriptionByIncidentId(incident.getId()).isEmpty(), "nothing saved into the other consultation");
		}
		finally
		{
			// Restores the shared current patient for the other tests.
			module.setCurrentPatient(patient);
		}
	}
}
