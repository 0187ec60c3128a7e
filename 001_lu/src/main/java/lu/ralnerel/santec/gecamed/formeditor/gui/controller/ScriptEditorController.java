/*
 * Dispatches the script editor's action events to its model: a ScriptLink as source selects that
 * script, otherwise the action command picks the model operation. The command constants are the
 * strings the editor's buttons must carry as action commands for this dispatch to match;
 * componentSelected passes a chosen component key straight on.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui.controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lu.ralnerel.santec.gecamed.formeditor.gui.component.ScriptLink;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.ScriptEditorModel;

/**
 * Hands the script editor's links and buttons to its model, by the buttons' action commands.
 */
public class ScriptEditorController implements ActionListener
{
	public static final String ADD_FUNCTION = "addFunction";
	public static final String RENAME_FUNCTION = "renameFunction";
	public static final String REMOVE_FUNCTION = "removeFunction";
	public static final String SAVE = "save";
	public static final String SAVE_ALL = "saveAll";
	public static final String RESET = "reset";
	public static final String RESET_ALL = "resetAll";
	public static final String CHECK = "check";
	public static final String EXTENDED = "extended";

	/**
	 * The model holds all editor state; the controller keeps none of its own.
	 */
	private final ScriptEditorModel model;

	public ScriptEditorController(ScriptEditorModel model)
	{
		this.model = model;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Links are checked before commands, so a link whose action command happens to equal a
		// command name still only selects its script.
		if (e.getSource() instanceof ScriptLink)
		{
			model.select((ScriptLink) e.getSource());
			return;
		}
		// A command matching none of the constants, or null, does nothing; calling equals on the
		// constant keeps a null command from throwing.
		String command = e.getActionCommand();
		if (ADD_FUNCTION.equals(command))
			model.addFunction();
		else if (RENAME_FUNCTION.equals(command))
			model.renameFunction();
		else if (REMOVE_FUNCTION.equals(command))
			model.removeFunction();
		else if (SAVE.equals(command))
			model.saveSelectedScript();
		else if (SAVE_ALL.equals(command))
			model.saveAllScripts();
		else if (RESET.equals(command))
			model.resetSelectedScript();
		else if (RESET_ALL.equals(command))
			model.resetAllScripts();
		else if (CHECK.equals(command))
			model.checkScript();
		else if (EXTENDED.equals(command))
			model.setExtendedModus(model.isExtendedModus());
	}

	/** The component chosen in the editor's box. */
	public void componentSelected(String key)
	{
		model.update(key);
	}
}
