package lu.ralnerel.santec.gecamed.formeditor.gui.view.dialog;

import java.awt.Component;

import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Imports the static data of a chart's series from CSV.
 */
public class StaticDataCSVImportDialog extends CSVImportDialog
{
	private static final long serialVersionUID = 1L;

	public StaticDataCSVImportDialog(Component owner)
	{
		// Only the title differs; the import works as in CSVImportDialog.
		super(owner, Translatrix.getTranslationString("formeditor.loadCSVData"));
	}
}
