package lu.ralnerel.santec.gecamed.formeditor.gui.exception;

/**
 * Thrown when values read for a chart meet the same x twice; it carries the values kept (the
 * first of each x).
 */
public class DuplicateEntryException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final Object data;

	public DuplicateEntryException(Object data)
	{
		super("Duplicate entries");
		// getChartValues hands its TreeMap of the values kept.
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}
}
