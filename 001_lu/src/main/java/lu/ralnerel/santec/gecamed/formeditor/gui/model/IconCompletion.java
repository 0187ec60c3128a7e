package lu.ralnerel.santec.gecamed.formeditor.gui.model;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;

import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.ShorthandCompletion;

/**
 * A completion of the script editor, shown with the icon of its kind (component, constant,
 * function, template).
 */
public class IconCompletion extends ShorthandCompletion
{
	private final Icon icon;

	/** A completion that inserts its text as typed. */
	public IconCompletion(CompletionProvider provider, String replacementText, String shortDescription, Icon icon)
	{
		// Input and replacement are the same text, so the completion inserts exactly what it is
		// listed under.
		this(provider, replacementText, replacementText, shortDescription, icon);
	}

	/** A completion that inserts the replacement for the input typed. */
	public IconCompletion(CompletionProvider provider, String inputText, String replacementText, String shortDescription,
			Icon icon)
	{
		super(provider, inputText, replacementText, shortDescription);
		this.icon = icon;
	}

	@Override
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Raw type because the method returns the plain ListCellRenderer interface.
	 */
	@SuppressWarnings("rawtypes")
	public static ListCellRenderer getRenderer()
	{
		// A new renderer is made on each call.
		return new CompletionCellRenderer();
	}
}
