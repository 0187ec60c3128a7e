package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import java.util.EventObject;

/**
 * Told when a component has reloaded its content.
 */
public interface ReloadListener
{
	/**
	 * FormController runs its code 18 on this.
	 */
	void contentReloaded(EventObject event);
}
