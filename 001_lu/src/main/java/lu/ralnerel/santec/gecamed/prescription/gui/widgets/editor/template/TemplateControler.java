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
		PrescriptionDrug drug = new PrescriptionDrug();
		drug.setName(templateDrug.getName());
		drug.setPosology(templateDrug.getPosology());
		drug.setDrugId(templateDrug.getDrugId());
		drug.setForm(templateDrug.getForm());
		drug.setDrugListId(templateDrug.getDrugListId());
		return drug;
	}
}
