package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import javax.swing.JPanel;

/**
 * The properties of the selected component that are stored with the form.
 */
public class DefaultPropertyPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
}
