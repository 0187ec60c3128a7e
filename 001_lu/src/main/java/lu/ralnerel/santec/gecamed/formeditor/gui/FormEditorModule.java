package lu.ralnerel.santec.gecamed.formeditor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedModule;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableChart;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableComponent;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.FormEditorModel;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.ScriptEditorModel;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The form editor: a palette, the form's canvas with its components, the options of the
 * selected one and the script editor of the form. Its resources folder holds the editor's texts,
 * icons and script templates.
 */
public class FormEditorModule extends GECAMedModule
{
	private static final long serialVersionUID = 1L;

	/** The background of a field whose input is wrong. */
	public static final Color MARK_WRONG_COLOR = new Color(255, 180, 180);

	private final FormEditorModel model;
	private final JPanel canvas = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JPanel options = new JPanel(new BorderLayout());
	private ScriptEditorModel scriptEditor;
	private boolean modified;
	/**
	 * Only ever grows, so keys are never reused: the component type followed by 1, 2, 3 and so on.
	 */
	private int componentCount;

	public FormEditorModule()
	{
		// The bundle has to be added before any of the editor's texts are read.
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.formeditor.gui.resources.FormEditorResources");
		setTitle(Translatrix.getTranslationString("formeditor.title"));
		setIcon(getSmallIcon("formeditor.png"));
		model = new FormEditorModel(this);
		setLayout(new BorderLayout());
		JPanel palette = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton addChart = new JButton(Translatrix.getTranslationString("formeditor.add_chart"));
		addChart.addActionListener(e -> addChart());
		JButton scripts = new JButton(Translatrix.getTranslationString("formeditor.script_editor"));
		scripts.addActionListener(e -> openScriptEditor());
		palette.add(addChart);
		palette.add(scripts);
		add(palette, BorderLayout.NORTH);
		add(new JScrollPane(canvas), BorderLayout.CENTER);
		add(new JScrollPane(options), BorderLayout.EAST);
	}

	/** Adds a chart to the form and selects it. */
	public EditableChart addChart()
	{
		final EditableChart chart = new EditableChart();
		chart.setModel(model);
		// Pre-increment, so the first chart's number is 1.
		chart.setKey(chart.getComponentType() + (++componentCount));
		// Clicking the chart selects it, as adding it does.
		chart.getComponent().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				model.update(chart, true);
			}
		});
		// Registered under its key, so getComponent and the other components' lists find it.
		model.getEditableComponents().put(chart.getKey(), chart);
		canvas.add(chart);
		// The canvas may already be shown, so its layout has to be redone for the new chart.
		canvas.revalidate();
		model.update(chart, true);
		setModified(true);
		return chart;
	}

	/** Shows the options of the component. */
	public void showOptions(EditableComponent component)
	{
		// Only the options of one component are shown at a time.
		options.removeAll();
		options.add(component.createOptionPanel(), BorderLayout.NORTH);
		options.revalidate();
		options.repaint();
	}

	/** Opens the script editor of the form. */
	public ScriptEditorModel openScriptEditor()
	{
		// Created on first use. Later calls reopen the same editor instead of building a new one.
		if (scriptEditor == null)
			scriptEditor = new ScriptEditorModel(model);
		else
			scriptEditor.openEditor();
		return scriptEditor;
	}

	public ScriptEditorModel getScriptEditor()
	{
		return scriptEditor;
	}

	/** @return the form's component of the name (its key) */
	public EditableComponent getComponent(String name)
	{
		return model.getEditableComponents().get(name);
	}

	public FormEditorModel getModel()
	{
		return model;
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}
}
