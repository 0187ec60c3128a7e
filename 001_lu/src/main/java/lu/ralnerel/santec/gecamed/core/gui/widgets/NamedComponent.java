/*
 * Lays a caption label over a component in a border-layout panel: the name goes north and the
 * component takes the rest of the space.
 */
package lu.ralnerel.santec.gecamed.core.gui.widgets;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component with its name written above it.
 */
public class NamedComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	public NamedComponent(String name, JComponent component)
	{
		super(new BorderLayout());
		// Transparent, so the parent's background shows behind the caption and the component.
		setOpaque(false);
		add(new JLabel(name), BorderLayout.NORTH);
		add(component, BorderLayout.CENTER);
	}
}
