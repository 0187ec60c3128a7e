package lu.ralnerel.santec.gecamed.core.gui.widgets.progress;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Shows the progress of a long task: a title, a message, the current task and a bar. Texts are
 * given as translation keys with fill-in values.
 */
public class ProgressDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * A single space rather than an empty text keeps each row at its full height while the dialog
	 * is blank.
	 */
	private final JLabel m_Message = new JLabel(" ");
	private final JLabel m_Task = new JLabel(" ");
	private final JLabel m_Progress = new JLabel(" ");
	private final JProgressBar m_Bar = new JProgressBar();
	private final JButton m_Cancel = new JButton(Translatrix.getTranslationString("core.cancel"));
	/**
	 * Volatile because it is set on the event thread and polled by the worker thread.
	 */
	private volatile boolean m_Canceled;

	public ProgressDialog()
	{
		// Not modal, so showing the dialog does not block the task it follows.
		super(MainFrame.getInstance(), false);
		JPanel texts = new JPanel(new GridLayout(0, 1, 3, 3));
		texts.add(m_Message);
		texts.add(m_Task);
		texts.add(m_Bar);
		texts.add(m_Progress);
		texts.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(texts, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(m_Cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		m_Cancel.addActionListener(e -> m_Canceled = true);
	}

	/**
	 * Runs at once on the event thread, otherwise queued. Either way, calls from one thread keep
	 * their order.
	 */
	private static void later(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Shown and hidden on the event thread in the order asked, so a hide from a worker thread comes
	 * after the show that MainFrame.showDialogCentered queued before it.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		later(() -> super.setVisible(visible));
	}

	public void setCancelable(boolean cancelable)
	{
		later(() -> m_Cancel.setVisible(cancelable));
	}

	/** @return whether the user asked to cancel */
	public boolean wasCanceled()
	{
		return m_Canceled;
	}

	/** @param indeterminate true for a bar that only shows activity */
	public void setProgressBarMode(boolean indeterminate)
	{
		later(() -> m_Bar.setIndeterminate(indeterminate));
	}

	public void setProgressBarSpan(int minimum, int maximum)
	{
		later(() -> {
			m_Bar.setMinimum(minimum);
			m_Bar.setMaximum(maximum);
		});
	}

	@Override
	public void setTitle(String key)
	{
		// Runs on the calling thread, unlike the other setters, and takes a translation key rather
		// than a text.
		super.setTitle(Translatrix.getTranslationString(key));
	}

	public void setMessage(String key, String[] fillIns)
	{
		later(() -> m_Message.setText(Translatrix.getTranslationString(key, fillIns)));
	}

	public void setTask(String key, String[] fillIns)
	{
		later(() -> m_Task.setText(Translatrix.getTranslationString(key, fillIns)));
	}

	public void setProgress(int value)
	{
		later(() -> m_Bar.setValue(value));
	}

	public void setProgress(int value, String key, String[] fillIns)
	{
		later(() -> {
			m_Bar.setValue(value);
			m_Progress.setText(Translatrix.getTranslationString(key, fillIns));
		});
	}

	/** @return the value the bar shows */
	public int getProgress()
	{
		// Read at once, not queued, so it may not yet show a value just set from another thread.
		return m_Bar.getValue();
	}

	/** Back to an empty dialog. */
	public void reset()
	{
		// The cancel flag clears at once; the texts clear only when the queued task runs.
		m_Canceled = false;
		later(() -> {
			m_Bar.setValue(m_Bar.getMinimum());
			m_Message.setText(" ");
			m_Task.setText(" ");
			m_Progress.setText(" ");
		});
	}
}
