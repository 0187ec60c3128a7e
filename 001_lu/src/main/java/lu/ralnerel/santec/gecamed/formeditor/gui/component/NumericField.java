package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import javax.swing.JTextField;

/**
 * A text field for a whole number.
 */
public class NumericField extends JTextField
{
	private static final long serialVersionUID = 1L;

	public NumericField(String text)
	{
		super(text);
	}

	/** @return the number entered, 0 when there is none */
	public int getInt()
	{
		try
		{
			// Trimmed, so " 5" gives 5. Empty text, other text, or a number beyond the int range
			// gives 0.
			return Integer.parseInt(getText().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setValue(Integer value)
	{
		// Null clears the field.
		setText(value == null ? "" : String.valueOf(value));
	}
}
