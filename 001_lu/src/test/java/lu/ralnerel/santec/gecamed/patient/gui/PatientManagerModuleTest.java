/*
 * Stores two lab results for a patient in the embedded container, calls
 * PatientManagerModule.showLabResult and reads the title of the dialog it opens.
 */
package lu.ralnerel.santec.gecamed.patient.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Laboratory;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Result;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.testutils.Container;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;
import lu.ralnerel.santec.gecamed.testutils.Windows;
import lu.ralnerel.santec.i18n.Translatrix;

/** The patient module's own actions, beans in the embedded container (needs a display: xvfb-run). */
class PatientManagerModuleTest
{
	/**
	 * The later-dated result is stored first, so the one stored last is the earlier one, yet the
	 * title is expected to be R-latest. GregorianCalendar months count from 0, so month 4 is May,
	 * and days 2 and 1 order the two results.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void labResultShowsThePatientsLatestResultNotTheLastStored() throws Exception
	{
		Container.start();
		EntityStore store = (EntityStore) ManagerFactory.getRemote(EntityStoreBean.class);
		Patient patient = new Patient();
		patient.setSurName("Lab");
		store.store(patient);
		// The patient list is reset and re-read because store's return value is ignored, and the
		// instance found there carries the stored id.
		GECAMedLists.resetListAndNotifyListener(Patient.class);
		patient = ((List<Patient>) GECAMedLists.getListReference(Patient.class)).stream().filter(p -> "Lab".equals(p.getSurName())).findFirst().get();
		for (Object[] stored : new Object[][] { { "R-latest", 2 }, { "R-earlier", 1 } })
		{
			Result result = new Result();
			result.setReference((String) stored[0]);
			result.setResultDate(new GregorianCalendar(2024, 4, (Integer) stored[1]).getTime());
			result.setPatient(patient);
			result.setLaboratory(new Laboratory());
			store.store(result);
		}
		PatientManagerModule module = new PatientManagerModule();
		module.setCurrentPatient(patient);

		// the result stylesheets that ship are those of fr_LU
		Locale previous = Translatrix.getLocale();
		Translatrix.setLocale(new Locale("fr", "LU"));
		// showLabResult is queued on the event thread, which leaves this thread free to wait with
		// Windows.showing for the JOptionPane; its window ancestor is the dialog whose title is
		// checked.
		SwingUtilities.invokeLater(module::showLabResult);
		Dialog shown = (Dialog) SwingUtilities.getWindowAncestor(Windows.showing(JOptionPane.class, 20));
		// The locale is put back as soon as the dialog appears, before the assertion can fail.
		Translatrix.setLocale(previous);
		assertEquals("R-latest", shown.getTitle());
		// Disposes the dialog on the event thread and waits until that has run.
		SwingUtilities.invokeAndWait(shown::dispose);
	}
}
