package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.template;

import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionDrug;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.TemplateDrug;

/**
 * Turns templates into prescription parts.
 */
public class TemplateControler
{
	/** @return a new prescription drug with the template drug's values */
	public static PrescriptionDrug templateDrug2Drug(TemplateDrug templateDrug)
	{
		// The conversion is the template drug's own; a null templateDrug throws
		// NullPointerException.
		return templateDrug.toPrescriptionDrug();
	}
}
