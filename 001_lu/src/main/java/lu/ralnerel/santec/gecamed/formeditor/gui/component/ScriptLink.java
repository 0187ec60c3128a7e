package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * A link to one script of the form (the init script, a listener script or a function): its key,
 * its type and the editor that holds its text, completing from the provider.
 */
public class ScriptLink extends JButton
{
	private static final long serialVersionUID = 1L;

	private String key;
	private final int type;
	private final JTextArea editor;

	public ScriptLink(String key, String script, int type, DefaultCompletionProvider provider)
	{
		super(key);
		this.key = key;
		this.type = type;
		// Drawn as a link: no border or fill, blue text, hand cursor.
		setBorderPainted(false);
		setContentAreaFilled(false);
		setForeground(Color.BLUE);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The editor holds the text. getScript returns it as edited, whether saved or not.
		editor = new JTextArea(script);
		editor.setTabSize(2);
		// Completion comes from the given provider, which other links may share.
		new AutoCompletion(provider).install(editor);
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public int getType()
	{
		return type;
	}

	/** @return the script as the editor holds it now */
	public String getScript()
	{
		return editor.getText();
	}

	public void setScript(String script)
	{
		editor.setText(script);
	}

	public JTextArea getEditor()
	{
		return editor;
	}
}
