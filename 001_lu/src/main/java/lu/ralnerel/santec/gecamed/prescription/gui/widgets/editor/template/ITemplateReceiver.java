package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.template;

import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;

/**
 * Takes a prescription template the user chose.
 */
public interface ITemplateReceiver
{
	/**
	 * Called with the template the user picked; the receiver decides how to add it.
	 */
	public void receiveTemplate(PrescriptionTemplate template);
}
