/*
 * Drives the form editor GUI through its model objects and checks the results. One test builds a
 * chart with a static series and a form-referenced series, then saves and reloads its structure.
 * Another stores form templates and forms in the container and lets the chart draw the values of
 * one patient. A third edits, saves, resets and checks scripts in the script editor. Swing work
 * goes through onEdt, and answer drives the option dialogs these calls open.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.formeditor.ejb.entity.beans.Form;
import lu.ralnerel.santec.gecamed.formeditor.ejb.entity.beans.FormTemplate;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableChart;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.ScriptLink;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.DatabaseReferences;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.FormModel;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.ScriptEditorModel;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;
import lu.ralnerel.santec.gecamed.testutils.Windows;

class FormEditorTest
{
	private static <T> T onEdt(Callable<T> call) throws Exception
	{
		// The lists carry the result or exception out of the lambda, because a lambda can only use
		// effectively final locals. A null result is added as a null element, so get(0) still
		// works.
		List<T> result = new ArrayList<T>();
		List<Exception> failure = new ArrayList<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.add(call.call());
			}
			catch (Exception e)
			{
				failure.add(e);
			}
		});
		// The first exception thrown on the event thread is rethrown on the test thread, so a
		// failing call fails the test.
		if (!failure.isEmpty())
			throw failure.get(0);
		return result.get(0);
	}

	private static XYDataset dataset(EditableChart chart)
	{
		return chart.getChart().getXYPlot().getDataset();
	}

	@Test
	void aChartWithStaticAndReferencedSeriesIsDrawnAndItsStructureComesBack() throws Exception
	{
		EditableChart chart = onEdt(() -> {
			EditableChart c = new FormEditorModule().addChart();
			// The static data is one "date;value" line per point, with dates in the international
			// format and a comma decimal. "72,5" is drawn as 72.5 and the first x value as 1000000
			// ms.
			c.addXYSeries("weight", null, null, Color.BLUE, null, 0, FormWidgets.formatAsInternationalDateAndTimeFormat(new Date(1000000))
					+ ";70\n" + FormWidgets.formatAsInternationalDateAndTimeFormat(new Date(2000000)) + ";72,5\n", true);
			c.addXYSeries("pulse", EditableChart.CREATION_DATE_REF, "pulse", Color.RED, null, 3, null, false);
			c.getChart().getTitle().setVisible(false);
			c.getChart().getTitle().setFont(new Font("Serif", Font.BOLD, 20));
			// Clicking the "Show legend" box in the option panel is the step that makes getLegend
			// non-null.
			for (AbstractButton box : all(c.createOptionPanel(), AbstractButton.class))
				if ("Show legend".equals(box.getText()))
					box.doClick();
			return c;
		});
		assertNotNull(chart.getChart().getLegend(), "shown from the check box");
		XYDataset drawn = dataset(chart);
		assertEquals(2, drawn.getSeriesCount());
		assertEquals("weight", drawn.getSeriesKey(0));
		assertEquals(2, drawn.getItemCount(0), "static rows with dates drawn");
		assertEquals(1000000, drawn.getXValue(0, 0));
		assertEquals(72.5, drawn.getYValue(0, 1));
		// The referenced series has no stored forms while editing, yet it draws 10 example points.
		assertEquals(10, drawn.getItemCount(1), "example line while editing");

		String structure = chart.getStructure();
		EditableChart loaded = onEdt(() -> {
			EditableChart c = new FormEditorModule().addChart();
			c.setStructure(structure);
			return c;
		});
		// Both structures are loaded into Properties so that the comparison does not depend on
		// line order.
		Properties saved = new Properties();
		saved.load(new StringReader(structure));
		Properties reloaded = new Properties();
		reloaded.load(new StringReader(loaded.getStructure()));
		assertEquals(saved, reloaded);
		assertFalse(loaded.getChart().getTitle().isVisible(), "hidden title stays hidden");
		assertEquals(new Font("Serif", Font.BOLD, 20), loaded.getChart().getTitle().getFont(), "and its font");
		assertNotNull(loaded.getChart().getLegend(), "and the legend shown");
		assertEquals(2, dataset(loaded).getSeriesCount());
	}

	@Test
	void atRunTimeTheChartDrawsTheStoredForms() throws Exception
	{
		lu.ralnerel.santec.gecamed.testutils.Container.start();
		EntityStore store = (EntityStore) ManagerFactory.getRemote(EntityStoreBean.class);
		FormTemplate stored = new FormTemplate();
		stored.setName("vitals");
		store.store(stored);
		GECAMedLists.resetListAndNotifyListener(FormTemplate.class);
		FormTemplate template = (FormTemplate) GECAMedLists.getListReference(FormTemplate.class).get(0);
		// Each pair is {pulse, patient id}. Patient 1 has 60, 64, "abc" and 70, and patient 2 has
		// 99. The chart for patient 1 draws only 64 and 70: per the assertion's message, the last
		// three of that patient, with "abc" dropped because it is not a number.
		String[][] forms = { { "60", "1" }, { "64", "1" }, { "abc", "1" }, { "70", "1" }, { "99", "2" } };
		for (int i = 0; i < forms.length; i++)
		{
			Form form = new Form();
			form.setTemplateId(template.getId());
			form.setPatientId(Integer.valueOf(forms[i][1]));
			// Creation dates are one day (86400000 ms) apart from 1600000000000, so the value 70
			// is drawn at x = 1600000000000 + 3 × 86400000.
			form.setCreationDate(new Date(1600000000000L + i * 86400000L));
			form.getValues().put("pulse", forms[i][0]);
			store.store(form);
		}
		FormModel filled = new FormModel(new DatabaseReferences(template, 1));
		EditableChart chart = onEdt(() -> {
			EditableChart c = new FormEditorModule().addChart();
			c.addXYSeries("pulse", EditableChart.CREATION_DATE_REF, "pulse", Color.RED, null, 3, null, false);
			// Slot 13 is the contentReloaded listener, as the script editor test confirms. After
			// saved(), this script renames the panel to "reloaded chart".
			c.setFormulaAt(13, "form.setName('reloaded ' + event.getSource().getComponentType());");
			c.copyComponent(filled);
			return c;
		});
		XYDataset drawn = dataset(chart);
		assertEquals(1, drawn.getSeriesCount());
		assertEquals(2, drawn.getItemCount(0), "the last three forms of the patient, the one without a number left out");
		assertEquals(64.0, drawn.getYValue(0, 0));
		assertEquals(70.0, drawn.getYValue(0, 1));
		assertEquals(1600000000000L + 3 * 86400000L, drawn.getXValue(0, 1));

		onEdt(() -> {
			chart.saved();
			return null;
		});
		assertEquals("reloaded chart", filled.getPanel().getName(), "the reload script ran");
	}

	/** Answers the option dialog that the call opens, with the text (for an input) and the button. */
	private static void answer(Runnable call, String text, String button) throws Exception
	{
		// invokeLater is used so that a modal dialog opened by the call cannot block the test
		// thread, which then waits for the JOptionPane to show.
		SwingUtilities.invokeLater(call);
		JOptionPane dialog = Windows.showing(JOptionPane.class, 10);
		SwingUtilities.invokeAndWait(() -> {
			if (text != null)
				find(dialog, JTextField.class).setText(text);
			for (AbstractButton b : all(dialog, AbstractButton.class))
				if (button.equals(b.getText()))
					b.doClick();
		});
		// The empty invokeAndWait returns only after the events queued before it, including the
		// button's action, have run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static <T> T find(Container root, Class<T> type)
	{
		// Returns the first match in depth-first order, or null when there is none.
		List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T> List<T> all(Container root, Class<T> type)
	{
		// The walk is pre-order and includes the root itself, so the root comes before its
		// children in the result.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		for (Component child : root.getComponents())
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		return found;
	}

	private static JLabel message(ScriptEditorModel editor)
	{
		// The status label is recognized either by red text (an error) or by text starting with
		// "No error".
		for (JLabel label : all(editor.getView(), JLabel.class))
			if (label.getForeground().equals(Color.RED) || label.getText().startsWith("No error"))
				return label;
		return null;
	}

	@Test
	void theScriptEditorEditsSavesResetsAndChecksTheScripts() throws Exception
	{
		// A fresh module with no scripts reports saved, and its editor is disposed before the real
		// checks begin.
		ScriptEditorModel empty = onEdt(() -> new FormEditorModule().openScriptEditor());
		assertTrue(onEdt(() -> empty.isSaved()), "an empty form has nothing unsaved");
		onEdt(() -> {
			empty.getView().dispose();
			return null;
		});

		FormEditorModule module = onEdt(FormEditorModule::new);
		EditableChart chart = onEdt(module::addChart);
		ScriptEditorModel editor = onEdt(module::openScriptEditor);

		// A function added as "sum" is then renamed. Its script header follows the name, and only
		// the new key is left in the model.
		answer(editor::addFunction, "sum", "OK");
		assertTrue(module.getModel().getScriptFunctions().get("sum").startsWith("function sum("));
		ScriptLink function = (ScriptLink) editor.getScriptAt(ScriptEditorModel.FUNCTION, 0);
		onEdt(() -> {
			editor.select(function);
			return null;
		});
		answer(editor::renameFunction, "itemStateChanged", "OK");
		assertEquals("[itemStateChanged]", module.getModel().getScriptFunctions().keySet().toString());
		assertTrue(function.getScript().startsWith("function itemStateChanged("));
		onEdt(() -> {
			editor.checkScript();
			return null;
		});
		assertEquals("No error.", message(editor).getText(), "an item-state script is checked");
		answer(editor::removeFunction, null, "Yes");
		assertTrue(module.getModel().getScriptFunctions().isEmpty());

		ScriptLink reloaded = (ScriptLink) editor.getScriptAt(ScriptEditorModel.LISTENER_METHOD, 13);
		assertEquals("contentReloaded", reloaded.getKey());
		onEdt(() -> {
			editor.select(reloaded);
			reloaded.setScript("form.setName(event.getSource().getName());");
			return null;
		});
		// Changing the selected script marks the editor unsaved. saveSelectedScript copies it into
		// the chart's slot 13, which marks the editor saved and the module modified.
		assertFalse(editor.isSaved());
		onEdt(() -> {
			editor.saveSelectedScript();
			return null;
		});
		assertEquals("form.setName(event.getSource().getName());", chart.getScriptAt(13));
		assertTrue(editor.isSaved());
		assertTrue(module.isModified());

		onEdt(() -> {
			editor.checkScript();
			return null;
		});
		assertEquals("No error.", message(editor).getText(), "the reload event is given to the script");

		onEdt(() -> {
			// A script that does not parse gives a red message whose text contains "<eval>".
			reloaded.setScript("var = ;");
			editor.checkScript();
			return null;
		});
		assertEquals(Color.RED, message(editor).getForeground());
		assertTrue(message(editor).getText().contains("<eval>"), message(editor).getText());

		onEdt(() -> {
			// resetSelectedScript copies the saved script back from the chart, so the editor is
			// saved again.
			editor.resetSelectedScript();
			return null;
		});
		assertEquals(chart.getScriptAt(13), reloaded.getScript());
		assertTrue(editor.isSaved());
	}
}
