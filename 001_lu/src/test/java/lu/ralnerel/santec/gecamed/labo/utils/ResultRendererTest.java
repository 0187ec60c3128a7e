/*
 * Renders a lab Result built entirely in memory, with no container, through ResultRenderer as XML,
 * HTML, PDF and page images. The fr_LU locale is set for the whole class through Translatrix's
 * static setter and the earlier locale is put back afterwards, since that static state is shared
 * by every test in the JVM.
 */
package lu.ralnerel.santec.gecamed.labo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Contact;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Laboratory;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.LaboratoryAddress;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Result;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.OfficeAddress;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientAddress;
import lu.ralnerel.santec.i18n.Translatrix;

class ResultRendererTest
{
	/**
	 * Locale in effect before this class ran; restoreLocale sets it back.
	 */
	private static Locale previous;

	@BeforeAll
	static void frenchTemplates()
	{
		previous = Translatrix.getLocale();
		Translatrix.setLocale(new Locale("fr", "LU"));
	}

	@AfterAll
	static void restoreLocale()
	{
		Translatrix.setLocale(previous);
	}

	/**
	 * Builds a fresh renderer on each call, so a setTemplate in one test cannot affect another.
	 * The patient has a home and a billing address and the prescriber has none. This lets the XML
	 * test show that only the billing address is mapped and that the office's address with the
	 * newest date is used for the prescriber.
	 */
	private static ResultRenderer renderer()
	{
		Laboratory laboratory = new Laboratory();
		laboratory.setName("Labo Central");
		LaboratoryAddress labAddress = new LaboratoryAddress();
		labAddress.setStreetName("Rue des Analyses");
		labAddress.setLocality("Bertrange");
		laboratory.getAddresses().add(labAddress);
		Patient patient = new Patient();
		patient.setSurName("Muller");
		patient.setFirstName("Anne");
		PatientAddress home = new PatientAddress();
		home.setType("home");
		home.setLocality("Vianden");
		PatientAddress billing = new PatientAddress();
		billing.setType("billing");
		billing.setLocality("Clervaux");
		patient.getAddress().add(home);
		patient.getAddress().add(billing);
		Physician prescriber = new Physician();
		prescriber.setName("Weber");
		Contact contact = new Contact();
		contact.setName("Dr Schmit");
		Result result = new Result();
		result.setReference("R-4711");
		result.setComment("Glucose 0.95 g/l");
		result.setLaboratory(laboratory);
		result.setPatient(patient);
		result.setPrescriber(prescriber);
		result.getContactPersons().add(contact);
		ResultRenderer renderer = new ResultRenderer(result);
		Office office = new Office();
		OfficeAddress old = new OfficeAddress();
		// Date(0) is the epoch, older than latest's current time, so Ettelbruck is the locality
		// expected in every output.
		old.setDate(new java.util.Date(0));
		old.setLocality("Diekirch");
		OfficeAddress latest = new OfficeAddress();
		latest.setDate(new java.util.Date());
		latest.setLocality("Ettelbruck");
		office.getOfficeAddress().add(old);
		office.getOfficeAddress().add(latest);
		renderer.setOffice(office);
		return renderer;
	}

	/**
	 * renderAsXML is called without setTemplate. Values are checked by substring, and so are
	 * absences: Vianden, Diekirch, and any birthDate element, because no birth date was set.
	 */
	@Test
	void xmlHoldsTheResultPatientAndAddresses()
	{
		String xml = new String(renderer().renderAsXML(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<reference>R-4711</reference>"), xml);
		assertTrue(xml.contains("<comment>Glucose 0.95 g/l</comment>"), xml);
		assertTrue(xml.contains("<surName>Muller</surName>"), xml);
		assertTrue(xml.contains("<name>Labo Central</name>"), xml);
		assertTrue(xml.contains("<name>Dr Schmit</name>"), xml);
		assertTrue(xml.contains("<locality>Clervaux</locality>"), "billing address mapped");
		assertFalse(xml.contains("Vianden"), "home address left out");
		assertTrue(xml.contains("<locality>Ettelbruck</locality>"), "prescriber without address gets the office's latest");
		assertFalse(xml.contains("Diekirch"), xml);
		assertFalse(xml.contains("<birthDate>"), "empty values left out");
	}

	/**
	 * One renderer is reused with the template switched before each format: c_HTMLFormat for HTML,
	 * then c_PDFFormat for the PDF. The images are rendered while the PDF template is still set
	 * and are expected as one portrait page wider than 500 pixels.
	 */
	@Test
	void htmlPdfAndPageImagesAreProduced() throws Exception
	{
		ResultRenderer renderer = renderer();
		renderer.setTemplate(ResultRenderer.c_HTMLFormat);
		String html = new String(renderer.renderAsHTML(), StandardCharsets.UTF_8);
		assertTrue(html.contains("Labo Central") && html.contains("Glucose 0.95 g/l") && html.contains("Muller"), html);

		renderer.setTemplate(ResultRenderer.c_PDFFormat);
		try (PDDocument pdf = Loader.loadPDF(renderer.renderAsPDF()))
		{
			// The short result fits on one page, matching the single image expected below.
			assertEquals(1, pdf.getNumberOfPages());
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("R-4711") && text.contains("Glucose 0.95 g/l") && text.contains("Ettelbruck"), text);
		}

		BufferedImage[] pages = renderer.renderAsImage();
		assertEquals(1, pages.length);
		assertTrue(pages[0].getWidth() > 500 && pages[0].getHeight() > pages[0].getWidth());
	}
}
