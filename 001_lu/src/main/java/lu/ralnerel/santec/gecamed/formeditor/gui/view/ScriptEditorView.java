/*
 * Builds a non-modal window around a ScriptEditorModel. init creates the ScriptEditorController,
 * lays out the panels and wires every button and the extended box to that controller. It then asks
 * the model to fill each script type and selects the first init script. The shown contents change
 * only through setScriptLinks, addScriptLink, the component box methods and setEditor. Edits in
 * the current editor's document come back through edited(). The filling flag is shared by the
 * component box methods and the box's listener, so only a user's choice reaches the controller.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableComponent;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.ScriptLink;
import lu.ralnerel.santec.gecamed.formeditor.gui.controller.ScriptEditorController;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.ScriptEditorModel;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The script editor's window: the component chosen, the links to the init script, to the
 * component's listener scripts and to the functions on the left, the keys and functions a script
 * can use on the right, the editor of the selected script in the middle.
 */
public class ScriptEditorView extends JDialog implements DocumentListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by script type, so the order must follow the model's type numbering; init reads one
	 * title for each of the SCRIPT_SIZE panels.
	 */
	private static final String[] SECTION_TITLES = { "formeditor.init_method", "formeditor.listeners",
			"formeditor.functions", "formeditor.components", "formeditor.functions" };

	private final ScriptEditorModel model;
	/**
	 * One panel of links per script type, created in init; every method taking a type indexes into
	 * it, so none may run before init.
	 */
	private final JPanel[] linkPanels = new JPanel[ScriptEditorModel.SCRIPT_SIZE];
	private final JComboBox<String> componentBox = new JComboBox<String>();
	private final JCheckBox extendedBox = new JCheckBox(Translatrix.getTranslationString("formeditor.extended"));
	private final JScrollPane editorPane = new JScrollPane();
	private final JLabel errorLabel = new JLabel(" ");
	private final JButton renameButton = button("formeditor.rename_function", ScriptEditorController.RENAME_FUNCTION);
	private final JButton removeButton = button("formeditor.remove_function", ScriptEditorController.REMOVE_FUNCTION);
	private final JButton saveButton = button("formeditor.save", ScriptEditorController.SAVE);
	private final JButton resetButton = button("formeditor.reset", ScriptEditorController.RESET);
	private ScriptEditorController controller;
	private JTextArea editor;
	/**
	 * True while the program itself changes componentBox, so the box's action listener ignores the
	 * events this raises.
	 */
	private boolean filling;

	public ScriptEditorView(JFrame owner, ScriptEditorModel model)
	{
		// false makes the dialog non-modal, so the owner frame stays usable while scripts are
		// edited.
		super(owner, Translatrix.getTranslationString("formeditor.script_editor"), false);
		this.model = model;
	}

	private static JButton button(String label, String command)
	{
		JButton button = new JButton(Translatrix.getTranslationString(label));
		button.setActionCommand(command);
		return button;
	}

	/** Lays the window out and fills it from the model, whose controller must exist. */
	public void init()
	{
		// The controller exists only from here on; the buttons built in the field initialisers get
		// it as their listener below.
		controller = new ScriptEditorController(model);
		JPanel west = new JPanel();
		west.setLayout(new BoxLayout(west, BoxLayout.Y_AXIS));
		JPanel east = new JPanel(new GridLayout(2, 1));
		// Types below SCRIPT_SIZE_WEST go into the west column, the others into the two-row east
		// grid.
		for (int type = 0; type < linkPanels.length; type++)
		{
			linkPanels[type] = new JPanel();
			linkPanels[type].setLayout(new BoxLayout(linkPanels[type], BoxLayout.Y_AXIS));
			JScrollPane section = new JScrollPane(linkPanels[type]);
			section.setBorder(BorderFactory.createTitledBorder(Translatrix.getTranslationString(SECTION_TITLES[type])));
			(type < ScriptEditorModel.SCRIPT_SIZE_WEST ? west : east).add(section);
		}
		JPanel functionButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JButton button : new JButton[] { button("formeditor.add_function", ScriptEditorController.ADD_FUNCTION),
				renameButton, removeButton })
		{
			button.addActionListener(controller);
			functionButtons.add(button);
		}
		west.add(functionButtons);
		west.setPreferredSize(new Dimension(260, 500));
		east.setPreferredSize(new Dimension(160, 500));

		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel(Translatrix.getTranslationString("formeditor.component")));
		north.add(componentBox);
		extendedBox.setActionCommand(ScriptEditorController.EXTENDED);
		extendedBox.addActionListener(controller);
		north.add(extendedBox);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton button : new JButton[] { saveButton, button("formeditor.save_all", ScriptEditorController.SAVE_ALL),
				resetButton, button("formeditor.reset_all", ScriptEditorController.RESET_ALL),
				button("formeditor.check", ScriptEditorController.CHECK) })
		{
			button.addActionListener(controller);
			buttons.add(button);
		}
		JPanel south = new JPanel(new BorderLayout());
		south.add(errorLabel, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(west, BorderLayout.WEST);
		getContentPane().add(editorPane, BorderLayout.CENTER);
		getContentPane().add(east, BorderLayout.EAST);
		getContentPane().add(south, BorderLayout.SOUTH);

		// Every script type is filled before a script is selected; select takes the init script at
		// index 0, so the model must hold one.
		model.changeScripts(ScriptEditorModel.COMPONENT_KEYS);
		model.changeScripts(ScriptEditorModel.INIT_SCRIPT);
		model.changeScripts(ScriptEditorModel.LISTENER_METHOD);
		model.changeScripts(ScriptEditorModel.FUNCTION);
		model.changeScripts(ScriptEditorModel.FUNCTION_SHORTCUT);
		model.select((ScriptLink) model.getScriptAt(ScriptEditorModel.INIT_SCRIPT, 0));
		// Registered only after the scripts are filled and skipped while filling is set, so only a
		// choice by the user calls componentSelected.
		componentBox.addActionListener(e -> {
			if (!filling && componentBox.getSelectedItem() != null)
				controller.componentSelected((String) componentBox.getSelectedItem());
		});
		// A fixed size overrides the preferred sizes; the 260 and 160 pixel sides leave about 580
		// pixels for the editor in the middle.
		setSize(1000, 600);
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Shows the links (or labels) of the type. Listener links are all shown in the extended mode,
	 * else only those with a script.
	 */
	public void setScriptLinks(int type)
	{
		// Rebuilds the panel from scratch; revalidate lays out the new links and repaint clears
		// the area of removed ones. Example: outside the extended mode, a listener link whose
		// script is empty is left out, and one with any text is shown.
		linkPanels[type].removeAll();
		for (JComponent link : model.getScriptAt(type))
			if (type != ScriptEditorModel.LISTENER_METHOD || isExtendedModus() || ((ScriptLink) link).getScript().length() > 0)
				linkPanels[type].add(link);
		linkPanels[type].revalidate();
		linkPanels[type].repaint();
	}

	public void addScriptLink(int type, ScriptLink link)
	{
		// Appends without the listener filter of setScriptLinks and without a repaint; revalidate
		// alone lays the new link out.
		linkPanels[type].add(link);
		linkPanels[type].revalidate();
	}

	public boolean isExtendedModus()
	{
		return extendedBox.isSelected();
	}

	public void selectInComponentBox(EditableComponent component)
	{
		if (component == null)
			return;
		// setSelectedItem fires the box's action listener; filling keeps that event from reaching
		// the controller. A null component leaves the selection unchanged.
		filling = true;
		componentBox.setSelectedItem(component.getKey());
		filling = false;
	}

	public void removeAllFromComponentBox()
	{
		filling = true;
		componentBox.removeAllItems();
		filling = false;
	}

	public void addToComponentBox(String key)
	{
		filling = true;
		componentBox.addItem(key);
		filling = false;
	}

	public String getSelectedKey()
	{
		return (String) componentBox.getSelectedItem();
	}

	/** Shows the editor of the selected script; editing it marks the script unsaved. */
	public void setEditor(JTextArea editor)
	{
		// Detaches from the old document first, else edits to a script no longer shown would still
		// mark the current link.
		if (this.editor != null)
			this.editor.getDocument().removeDocumentListener(this);
		this.editor = editor;
		editor.getDocument().addDocumentListener(this);
		editorPane.setViewportView(editor);
		// A single space rather than an empty text keeps the label's height, so the layout does
		// not jump.
		setErrorMsg(" ", false);
	}

	public JTextArea getEditor()
	{
		return editor;
	}

	public void setFunctionButtonsEnabled(boolean enabled)
	{
		renameButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
	}

	/** Enables saving and resetting the selected script. */
	public void enableButtons(boolean enabled)
	{
		saveButton.setEnabled(enabled);
		resetButton.setEnabled(enabled);
	}

	/** Writes the link of the script in plain letters again (unsaved ones are bold). */
	public void markAsSaved(int type, int index)
	{
		JComponent link = model.getScriptAt(type, index);
		link.setFont(link.getFont().deriveFont(Font.PLAIN));
		// Save and reset act on the selected script only, so they are disabled only when the saved
		// link is the selected one.
		if (model.getCurrentlySelectedLink() == link)
			enableButtons(false);
	}

	public void setErrorMsg(String message, boolean error)
	{
		errorLabel.setText(message);
		errorLabel.setForeground(error ? Color.RED : Color.BLACK);
	}

	private void edited()
	{
		// Runs on every insert, removal or attribute change of the editor's document and needs a
		// selected link. The model's isSaved decides the result: an unsaved script shows in bold
		// with save and reset enabled, a saved one in plain with them disabled.
		ScriptLink link = model.getCurrentlySelectedLink();
		boolean saved = model.isSaved(link);
		link.setFont(link.getFont().deriveFont(saved ? Font.PLAIN : Font.BOLD));
		enableButtons(!saved);
	}

	public void insertUpdate(DocumentEvent e)
	{
		edited();
	}

	public void removeUpdate(DocumentEvent e)
	{
		edited();
	}

	public void changedUpdate(DocumentEvent e)
	{
		edited();
	}
}
