package lu.ralnerel.santec.gecamed.core.gui.widgets.progress;

import java.util.EventObject;

/**
 * The progress of a long task.
 */
public class ProgressEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public ProgressEvent(Object source)
	{
		// Holds nothing but its source.
		super(source);
	}
}
