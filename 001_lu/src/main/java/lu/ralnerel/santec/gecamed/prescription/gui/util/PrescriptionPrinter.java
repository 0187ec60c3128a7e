/*
 * Renders a prescription as plain text lines on a single page in 11-point serif and sends it
 * through a Java print job. The lines are built first; the page painter only draws them. When the
 * gecamed.print.file property is set, the job goes to a PostScript stream service that writes that
 * file, and no dialog is shown. Otherwise the default printer is used, with an optional dialog.
 * Any failure is logged and reported as false.
 */
package lu.ralnerel.santec.gecamed.prescription.gui.util;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.StreamPrintServiceFactory;

import org.apache.log4j.Logger;

import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionDrug;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Prints prescriptions through the Java print service: to the default printer, or, when the
 * system property gecamed.print.file names a file, as PostScript into that file.
 */
public class PrescriptionPrinter
{
	private static Logger logger = Logger.getLogger(PrescriptionPrinter.class.getName());

	/**
	 * @param copy whether the print is a copy (it says so)
	 * @param withDialog whether the user chooses the printer first
	 * @return whether the prescription was printed
	 */
	public static boolean print(Prescription prescription, boolean copy, boolean withDialog)
	{
		List<String> lines = lines(prescription, copy);
		Printable page = (graphics, format, index) -> {
			// Only page index 0 exists; the print system stops once it asks for index 1 and gets
			// NO_SUCH_PAGE.
			if (index > 0)
				return Printable.NO_SUCH_PAGE;
			Graphics2D g = (Graphics2D) graphics;
			g.setFont(new Font(Font.SERIF, Font.PLAIN, 11));
			// Text starts 20 points below the top of the printable area and 10 points right of its
			// left edge. Each line sits 16 points below the last, so the third baseline is at top
			// + 52.
			int y = (int) format.getImageableY() + 20;
			for (String line : lines)
			{
				g.drawString(line, (int) format.getImageableX() + 10, y);
				y += 16;
			}
			return Printable.PAGE_EXISTS;
		};
		String file = System.getProperty("gecamed.print.file");
		try
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(page);
			OutputStream out = null;
			if (file != null)
			{
				StreamPrintServiceFactory[] factories = StreamPrintServiceFactory
						.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
				// With no PostScript stream service available, nothing is written and the file is
				// not created.
				if (factories.length == 0)
					return false;
				out = new FileOutputStream(file);
				// The factory's service writes the job's output into the file stream.
				job.setPrintService(factories[0].getPrintService(out));
			}
			else
			{
				// A null service means there is no default printer; this is checked before any
				// dialog is shown.
				PrintService service = job.getPrintService();
				if (service == null)
				{
					logger.warn("No printer");
					return false;
				}
				// A cancelled dialog returns false without printing.
				if (withDialog && !job.printDialog())
					return false;
			}
			try
			{
				job.print();
			}
			finally
			{
				// The file stream is closed even when printing throws.
				if (out != null)
					out.close();
			}
			return true;
		}
		catch (Exception e)
		{
			logger.error("Printing failed", e);
			return false;
		}
	}

	/**
	 * Builds the lines in this order: the copy mark, the date in long style, the text split at
	 * each newline, then each drug's name followed by its posology indented four spaces. Null
	 * parts are skipped.
	 */
	private static List<String> lines(Prescription prescription, boolean copy)
	{
		List<String> lines = new ArrayList<String>();
		if (copy)
			lines.add(Translatrix.getTranslationString("prescription.print.copy"));
		if (prescription.getPrescriptionDate() != null)
			lines.add(DateFormat.getDateInstance(DateFormat.LONG).format(prescription.getPrescriptionDate()));
		if (prescription.getTextContent() != null)
		{
			for (String line : prescription.getTextContent().split("\n"))
				lines.add(line);
		}
		if (prescription.getPrescriptionDrugs() != null)
		{
			for (PrescriptionDrug drug : prescription.getPrescriptionDrugs())
			{
				lines.add(drug.getName());
				if (drug.getPosology() != null)
					lines.add("    " + drug.getPosology());
			}
		}
		return lines;
	}
}
