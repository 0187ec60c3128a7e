/*
 * Stacks option rows in one growing column of a JGoodies FormLayout, each row preceded by a 3dlu
 * gap.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

/**
 * The options of the selected component, one row under the other.
 */
public class DefaultOptionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final FormLayout layout = new FormLayout("f:160dlu:g");

	public DefaultOptionPanel()
	{
		setLayout(layout);
	}

	public void appendRow(JComponent row)
	{
		// Each call adds a gap row and a preferred-height row, then places the component in the
		// new last row; the first call makes rows 1 and 2, so it lands in row 2.
		layout.appendRow(RowSpec.decode("3dlu"));
		layout.appendRow(RowSpec.decode("p"));
		add(row, new CellConstraints(1, layout.getRowCount()));
	}
}
