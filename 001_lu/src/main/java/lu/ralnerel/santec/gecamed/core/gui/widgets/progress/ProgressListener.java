package lu.ralnerel.santec.gecamed.core.gui.widgets.progress;

/**
 * Follows the progress of a long task.
 */
public interface ProgressListener
{
	/**
	 * Called for each progress event of the task being followed.
	 */
	public void progressChanged(ProgressEvent event);
}
