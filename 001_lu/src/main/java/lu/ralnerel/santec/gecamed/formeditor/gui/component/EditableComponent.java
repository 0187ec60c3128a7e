package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import lu.ralnerel.santec.gecamed.formeditor.gui.controller.FormController;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.FormEditorModel;

import org.apache.log4j.Logger;

/**
 * A component of the form editor: the component it shows, its key in the form and a script for
 * each of its listener methods (the default mouse, focus and key ones, then those the type adds).
 */
public abstract class EditableComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** The listener methods of every component, in the order of the form controller's codes. */
	public static final String[] DEFAULT_LISTENER_METHOD_NAMES = { "mouseClicked", "mousePressed", "mouseReleased",
			"mouseEntered", "mouseExited", "mouseDragged", "mouseMoved", "mouseWheelMoved", "focusGained", "focusLost",
			"keyTyped", "keyPressed", "keyReleased" };

	protected JComponent component;
	protected FormEditorModel model;
	protected Logger logger = Logger.getLogger(getClass());
	protected String[] listenerMethodNames;
	private String[] scripts;
	private String key;

	public EditableComponent()
	{
		super(new BorderLayout());
		setOpaque(false);
		// getListenerMethodSize and addListenerMethodNames run from this constructor, before the
		// subclass's own fields are set, so they cannot rely on them. The type's names have to
		// fill the slots after the 13 default ones.
		listenerMethodNames = Arrays.copyOf(DEFAULT_LISTENER_METHOD_NAMES, DEFAULT_LISTENER_METHOD_NAMES.length
				+ getListenerMethodSize());
		addListenerMethodNames();
		// One script for each listener method, each starting empty rather than null.
		scripts = new String[listenerMethodNames.length];
		Arrays.fill(scripts, "");
	}

	/** Names the listener methods the type adds, after the default ones. */
	protected abstract void addListenerMethodNames();

	/** @return how many listener methods the type adds */
	protected abstract int getListenerMethodSize();

	public abstract String getComponentType();

	public abstract String getTypeTranslation();

	public abstract JComponent getComponentForOptions();

	public abstract JComponent getComponentForProperty();

	/** @return whether values of this type are stored with the form by default (null: not at all) */
	public abstract Boolean isComponentTypeStoredInDBByDefault();

	public JComponent getComponent()
	{
		return component;
	}

	/** @return the class name of the shown component, as the script editor describes it */
	public String getComponentSimpleName()
	{
		// Before the shown component is set, the editable component's own class name is used.
		return component == null ? getClass().getSimpleName() : component.getClass().getSimpleName();
	}

	public String getKey()
	{
		return key;
	}

	/** Sets the key, which is also the component's name in the form. */
	public void setKey(String key)
	{
		this.key = key;
		// The name and the border title always follow the key.
		setName(key);
		setBorder(BorderFactory.createTitledBorder(key));
	}

	public void setModel(FormEditorModel model)
	{
		this.model = model;
	}

	/** @return always true: every editable component stands in the form */
	public boolean isRealComponent()
	{
		return true;
	}

	public int getFormulaSize()
	{
		// The 13 default methods plus those the type adds.
		return listenerMethodNames.length;
	}

	public String getMethodNameOf(int index)
	{
		return listenerMethodNames[index];
	}

	public String getScriptAt(int index)
	{
		return scripts[index];
	}

	public void setFormulaAt(int index, String script)
	{
		scripts[index] = script;
	}

	/** @return the keys of the form's other components, that this one may refer to */
	public Vector<String> getComponentList()
	{
		Vector<String> keys = new Vector<String>();
		// Without a model the list is empty.
		if (model != null)
			for (String other : model.getEditableComponents().keySet())
				if (!other.equals(key))
					keys.add(other);
		return keys;
	}

	public DefaultOptionPanel createOptionPanel()
	{
		DefaultOptionPanel panel = new DefaultOptionPanel();
		panel.setBorder(BorderFactory.createTitledBorder(getTypeTranslation() + " " + key));
		return panel;
	}

	public DefaultPropertyPanel createPropertiesPanel()
	{
		return new DefaultPropertyPanel();
	}

	/**
	 * Hands the default listener scripts to the controller and lets it listen to the component.
	 */
	protected void addDefaultListener(JComponent c, FormController controller)
	{
		// Only scripts 0 to 12 are handed over here. The type's own scripts are not.
		for (int index = 0; index < DEFAULT_LISTENER_METHOD_NAMES.length; index++)
			controller.setCodeAt(index, getScriptAt(index));
		// The controller receives all five kinds of events; it runs nothing for methods whose
		// script is blank.
		c.addMouseListener(controller);
		c.addMouseMotionListener(controller);
		c.addMouseWheelListener(controller);
		c.addFocusListener(controller);
		c.addKeyListener(controller);
	}
}
