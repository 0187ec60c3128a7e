package lu.ralnerel.santec.gecamed.formeditor.gui.model;

/**
 * An entry of a combo box: the label it shows and the value(s) it stands for.
 */
public class ComboBoxElement<T>
{
	private final String label;
	private final T[] values;

	public ComboBoxElement(String label, T[] values)
	{
		this.label = label;
		this.values = values;
	}

	/** @return the (first) value */
	public T getValue()
	{
		// Throws when the array is empty. Any values after the first are not read.
		return values[0];
	}

	@Override
	public String toString()
	{
		// The combo box shows the label.
		return label;
	}
}
