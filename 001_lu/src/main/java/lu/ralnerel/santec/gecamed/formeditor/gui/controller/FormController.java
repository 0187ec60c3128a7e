package lu.ralnerel.santec.gecamed.formeditor.gui.controller;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JComponent;
import javax.swing.JPanel;

import lu.ralnerel.santec.gecamed.formeditor.gui.component.ReloadListener;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.FormModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Runs a filled form's listener scripts: code 0 to 12 for the default listener methods (in the
 * order of EditableComponent), 18 when a component reloaded its content. A script sees the form's
 * components under their keys, the constants of FIX_KEYS and the event.
 */
public class FormController implements ReloadListener, MouseListener, MouseMotionListener, MouseWheelListener,
		FocusListener, KeyListener
{
	private static final Logger logger = Logger.getLogger(FormController.class);

	/** The names every script sees besides the components, with what they stand for. */
	public static final String[][] FIX_KEYS = { { "form", "the form's panel" },
			{ "values", "the values stored with the form, by key" },
			{ "variables", "variables the form's scripts share" } };

	public static final int CONTENT_RELOADED = 18;

	private final FormModel model;
	/**
	 * Slots for codes 0 to 18. This class runs 0 to 12 and 18.
	 */
	private final String[] codes = new String[CONTENT_RELOADED + 1];
	private final Map<String, Object> variables = new HashMap<String, Object>();

	public FormController(FormModel model)
	{
		this.model = model;
	}

	public void setCodeAt(int index, String code)
	{
		codes[index] = code;
	}

	/**
	 * @return a JavaScript engine with the components bound under their keys and the form, its
	 *         values and the shared variables under the names of FIX_KEYS
	 */
	public static ScriptEngine getEngine(Map<String, JComponent> components, JPanel form, Map<String, Object> values,
			Map<String, Object> variables)
	{
		// A new engine on every run, so a script's own variables are gone next time. Only the
		// shared variables map lasts between runs.
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
		for (Map.Entry<String, JComponent> component : components.entrySet())
			engine.put(component.getKey(), component.getValue());
		// Put after the components, so a component keyed "form", "values" or "variables" is hidden
		// by these.
		engine.put(FIX_KEYS[0][0], form);
		engine.put(FIX_KEYS[1][0], values);
		engine.put(FIX_KEYS[2][0], variables);
		return engine;
	}

	private void run(int index, EventObject event)
	{
		// Null or blank code runs nothing and builds no engine.
		if (codes[index] == null || codes[index].trim().length() == 0)
			return;
		ScriptEngine engine = getEngine(model.getComponents(), model.getPanel(), model.getValues(), variables);
		// Also hides a component keyed "event".
		engine.put("event", event);
		try
		{
			engine.eval(codes[index]);
		}
		catch (ScriptException e)
		{
			// A failing script is only logged, so the event goes on to the other listeners.
			logger.log(Level.WARN, "Script " + index + " failed: " + e.getMessage(), e);
		}
	}

	public void contentReloaded(EventObject e)
	{
		run(CONTENT_RELOADED, e);
	}

	public void mouseClicked(MouseEvent e)
	{
		run(0, e);
	}

	public void mousePressed(MouseEvent e)
	{
		run(1, e);
	}

	public void mouseReleased(MouseEvent e)
	{
		run(2, e);
	}

	public void mouseEntered(MouseEvent e)
	{
		run(3, e);
	}

	public void mouseExited(MouseEvent e)
	{
		run(4, e);
	}

	public void mouseDragged(MouseEvent e)
	{
		run(5, e);
	}

	public void mouseMoved(MouseEvent e)
	{
		run(6, e);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		run(7, e);
	}

	public void focusGained(FocusEvent e)
	{
		run(8, e);
	}

	public void focusLost(FocusEvent e)
	{
		run(9, e);
	}

	public void keyTyped(KeyEvent e)
	{
		run(10, e);
	}

	public void keyPressed(KeyEvent e)
	{
		run(11, e);
	}

	public void keyReleased(KeyEvent e)
	{
		run(12, e);
	}
}
