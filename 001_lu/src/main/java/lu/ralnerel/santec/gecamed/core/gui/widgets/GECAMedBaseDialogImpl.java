package lu.ralnerel.santec.gecamed.core.gui.widgets;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The client's message and input dialogs.
 */
public class GECAMedBaseDialogImpl
{
	public static final int OK_BUTTON_MODE = 1;
	public static final int YES_NO_BUTTON_MODE = 2;
	public static final int YES_NO_CANCEL_BUTTON_MODE = 4;

	/**
	 * Shows a message with the buttons of the mode: OK (1), yes and no (2), yes, no and cancel (4).
	 * 
	 * @return the button chosen: 0 OK or yes, 1 no, 2 cancel, -1 closed
	 */
	public static int showMessageDialog(Component parent, String title, String message, int buttonMode)
	{
		// Any mode other than 2 or 4 gives a single OK button.
		int optionType = JOptionPane.DEFAULT_OPTION;
		if (buttonMode == YES_NO_BUTTON_MODE)
			optionType = JOptionPane.YES_NO_OPTION;
		else if (buttonMode == YES_NO_CANCEL_BUTTON_MODE)
			optionType = JOptionPane.YES_NO_CANCEL_OPTION;
		// Modal: this blocks until the user answers, and returns JOptionPane's option values.
		return JOptionPane.showConfirmDialog(parent, message, title, optionType,
				buttonMode == OK_BUTTON_MODE ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.QUESTION_MESSAGE);
	}

	/** @return the text entered, or null when cancelled */
	public static String showInputMessageDialog(Component parent, String title, String message, String initialValue)
	{
		// Shows a free text field with no choices. Confirming an empty field gives "", not null.
		return (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initialValue);
	}
}
