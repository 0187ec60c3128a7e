/*
 * Progress event carrying the count of data lines handled so far and a message; AddressUpdater
 * fires one per line with an empty message.
 */
package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressEvent;

/**
 * The progress of an address update: the line reached.
 */
public class ImportProgress extends ProgressEvent
{
	private static final long serialVersionUID = 1L;

	private long m_LineNumber;
	private final String m_Message;

	public ImportProgress(Object source, long lineNumber, String message)
	{
		super(source);
		m_LineNumber = lineNumber;
		m_Message = message;
	}

	public long getLineNumber()
	{
		return m_LineNumber;
	}

	/**
	 * The line number can change after construction, but the message cannot.
	 */
	public void setLineNumber(long lineNumber)
	{
		m_LineNumber = lineNumber;
	}

	public String getMessage()
	{
		return m_Message;
	}
}
