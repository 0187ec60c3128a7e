package lu.ralnerel.santec.gecamed.formeditor.gui.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A form being filled in: its panel, its components by key, the values stored with it and the
 * references to the earlier forms of its template.
 */
public class FormModel
{
	private final DatabaseReferences dbReferences;
	/**
	 * Each model has one panel, made with the model and never replaced.
	 */
	private final JPanel panel = new JPanel();
	/**
	 * HashMap, so iterating gives the components in no fixed order.
	 */
	private final Map<String, JComponent> components = new HashMap<String, JComponent>();
	private final Map<String, Object> values = new HashMap<String, Object>();

	public FormModel(DatabaseReferences dbReferences)
	{
		this.dbReferences = dbReferences;
	}

	public DatabaseReferences getDBReferences()
	{
		return dbReferences;
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public Map<String, JComponent> getComponents()
	{
		return components;
	}

	public Map<String, Object> getValues()
	{
		return values;
	}
}
