package lu.ralnerel.santec.gecamed.core.gui;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A tab of the main frame: a panel with a title and an icon.
 */
public class GECAMedTab extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Read by MainFrame.addTab when the tab is added. Set the title and icon before adding,
	 * because later changes do not reach the tab strip.
	 */
	private String m_Title;
	private Icon m_Icon;

	public String getTitle()
	{
		return m_Title;
	}

	public void setTitle(String title)
	{
		m_Title = title;
	}

	public Icon getIcon()
	{
		return m_Icon;
	}

	public void setIcon(Icon icon)
	{
		m_Icon = icon;
	}

	/** Lets the user work in the tab, or not. */
	public void enablePanel(boolean enable)
	{
		// Only this panel's own flag changes; Swing does not pass it on to the child components.
		setEnabled(enable);
	}
}
