package lu.ralnerel.santec.gecamed.formeditor.gui.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import lu.ralnerel.santec.gecamed.formeditor.gui.FormEditorModule;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableComponent;

/**
 * The form being edited: its components by key, the one selected, its init script and its
 * functions by name.
 */
public class FormEditorModel
{
	private final FormEditorModule view;
	/**
	 * LinkedHashMap keeps the components in the order they were put in, and iterating over them
	 * follows that order.
	 */
	private final Map<String, EditableComponent> editableComponents = new LinkedHashMap<String, EditableComponent>();
	/**
	 * TreeMap keeps the functions sorted by name, and iterating over them follows that order.
	 */
	private final Map<String, String> scriptFunctions = new TreeMap<String, String>();
	private EditableComponent currentlySelectedComponent;
	/**
	 * Starts as an empty script, not null.
	 */
	private String initScript = "";

	public FormEditorModel(FormEditorModule view)
	{
		this.view = view;
	}

	public FormEditorModule getView()
	{
		return view;
	}

	public Map<String, EditableComponent> getEditableComponents()
	{
		return editableComponents;
	}

	public EditableComponent getCurrentlySelectedComponent()
	{
		return currentlySelectedComponent;
	}

	public void setCurrentlySelectedComponent(EditableComponent component)
	{
		currentlySelectedComponent = component;
	}

	public String getInitScript()
	{
		return initScript;
	}

	public void setInitScript(String initScript)
	{
		this.initScript = initScript;
	}

	public Map<String, String> getScriptFunctions()
	{
		return scriptFunctions;
	}

	/**
	 * Selects the component in the form and shows its options.
	 * 
	 * @param followInScriptEditor - whether an open script editor turns to the component too
	 */
	public void update(EditableComponent component, boolean followInScriptEditor)
	{
		currentlySelectedComponent = component;
		view.showOptions(component);
		// The script editor turns only when one is open. In that case component must not be null,
		// because its key is read.
		if (followInScriptEditor && view.getScriptEditor() != null)
			view.getScriptEditor().update(component.getKey());
	}
}
