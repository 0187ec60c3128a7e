package lu.ralnerel.santec.gecamed.labo.utils;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import lu.ralnerel.santec.gecamed.core.utils.Logger;
import lu.ralnerel.santec.gecamed.core.utils.entitymapper.Entity2XMLMapper;
import lu.ralnerel.santec.gecamed.labo.ejb.entity.beans.Result;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.i18n.Translatrix;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.render.awt.AWTRenderer;
import org.apache.fop.render.print.PrintRenderer;
import org.apache.log4j.Level;
import org.w3c.dom.Document;

public class ResultRenderer {
	
	private Result m_Result;
	private Document m_XMLResult;
	private Transformer m_Transformer;
	private FopFactory m_FOPFactory;
	private Office m_Office;
	
	private static File m_TempDirectory = createTempDirectory();
	private static Logger m_Logger = new Logger(ResultRenderer.class);

	/**
	 * Creates a temporary directory owned by the current user, removed when the JVM exits.
	 * 
	 * @return - the newly created temporary directory
	 */
	private static File createTempDirectory()
	    {
		try {
			File l_Directory = Files.createTempDirectory("gecamed_xsl").toFile();
			l_Directory.deleteOnExit();
			return(l_Directory);
			} catch(IOException p_Exception) {
				throw new IllegalStateException("Failed to create temp directory", p_Exception);
			}
	    }

	public static final int c_None = 0;
	public static final int c_XMLFormat = 1;
	public static final int c_HTMLFormat = 2;
	public static final int c_PDFFormat = 3;
	public static final int c_ImageFormat = 4;
	public static final int c_PrintFormat = 5;
	
	private static final String c_NoTemplate = "";
	private static final String c_HTMLTemplate = "detailed_html";
	private static final String c_FOPTemplate = "detailed_fo";
	
	/**
	 * Indexed by the format constants, so the order must follow c_None to c_PrintFormat. An empty
	 * name means the format uses no stylesheet.
	 */
	private static final String[] m_Templates = new String[]
	   { 
		  c_NoTemplate,
		  c_NoTemplate,
		  c_HTMLTemplate,
		  c_FOPTemplate,
		  c_FOPTemplate,
		  c_FOPTemplate
	   };
	
	private static final int c_BufferSize = 4096;
	private static final String c_XSLPath = "/lu/ralnerel/santec/gecamed/labo/repository/xsl/";
	
	/**
	 * Creates a new renderer.
	 * 
	 * @param p_Result - the result to render
	 */
	public ResultRenderer(Result p_Result)
	    {
		m_Result = p_Result;
		m_XMLResult = null;
		m_Office = null;
		// The common stylesheets are copied at construction so they are already in the temporary
		// directory next to the localized templates.
		setupXSL("html_common.xsl");
		setupXSL("fo_common.xsl");
		}
	
	/**
	 * Makes sure an XSL file is available in the temporary directory,
	 * copying it there if it can not be read yet.
	 * 
	 * @param p_XSLFileName - the name of the XSL file
	 * @return - the XSL file in the temporary directory
	 */
	private File setupXSL(String p_XSLFileName)
	    {
		File l_XSLFile = new File(m_TempDirectory.getPath() + File.separator + p_XSLFileName);
		// A readable file already in the temporary directory is reused as is and never
		// overwritten.
		if(!l_XSLFile.canRead())
		    {
			copyXSLToTempDirectory(l_XSLFile);
	    	}
		return(l_XSLFile);
	    }
	
	/**
	 * Copies an XSL file to the temporary directory.
	 * 
	 * @param p_XSLFile - the target file in the temporary directory
	 */
	private void copyXSLToTempDirectory(File p_XSLFile)
		{
		int l_BytesRead;
		byte[] l_Buffer;
		
		l_Buffer = new byte[c_BufferSize];
		try {
			// The resource path is absolute, so the class used to look it up only picks the class
			// loader.
			InputStream l_XSLResource = ResultParser.class.getResourceAsStream(c_XSLPath + p_XSLFile.getName());
			
			FileOutputStream l_XSLStream;
			l_XSLStream = new FileOutputStream(p_XSLFile.getPath());
			do {
				// Copies in chunks of c_BufferSize bytes until read reports no more data (-1 at
				// end of stream).
				l_BytesRead = l_XSLResource.read(l_Buffer, 0, c_BufferSize);
				if(l_BytesRead > 0)
					l_XSLStream.write(l_Buffer, 0, l_BytesRead);
				} while(l_BytesRead > 0);
			l_XSLStream.close();
			l_XSLResource.close();
			// Copies are removed when the JVM exits. Later calls in the same run reuse them
			// through setupXSL.
			p_XSLFile.deleteOnExit();
			} catch(Exception p_Exception) {
				m_Logger.log(Level.FATAL, "Failed to copy into temp directory " + p_XSLFile.getPath(), p_Exception);
			}
	    }

	/**
	 * Returns the XSL template for the specified format.
	 * 
	 * @param p_Template - one of the format constants of this class
	 * @return - the XSL template file for the specified format
	 */
	private File getXSLTemplate(int p_Template)
	    {
		String l_TemplateFileName;
		File l_TemplateFile = null;
		
		// Index 0 (c_None) and values outside the table give null, which setTemplate treats as
		// "leave the current transformer as it is".
		if(p_Template > 0 && p_Template < m_Templates.length) {
			l_TemplateFileName = m_Templates[p_Template];
			Locale l_CurrentLocale = Translatrix.getLocale();
			
			if(l_TemplateFileName.length() > 0) {
				// The name is localized, e.g. "detailed_html" with locale fr_LU becomes
				// "detailed_html_fr_LU.xsl". A locale without a country gives
				// "detailed_html_fr_.xsl".
				l_TemplateFileName += "_" + l_CurrentLocale.getLanguage() + "_" + l_CurrentLocale.getCountry() + ".xsl";
				l_TemplateFile = setupXSL(l_TemplateFileName);
				}	
    		}
		
		return(l_TemplateFile);
	    }
	
	/**
	 * Generates the XML representing the specified result.
	 * 
	 * @param p_Result - the result
	 * @return - the XML representing the specified result
	 */
	private Document generateXML(Result p_Result)
	    {
		Document l_Document = null;
		
		try {
			DocumentBuilderFactory l_Factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder l_Builder = l_Factory.newDocumentBuilder();
			l_Document = l_Builder.newDocument();
			Entity2XMLMapper l_Mapper = new Entity2XMLMapper(l_Document,false);
			l_Mapper.mapSingle(p_Result.getLaboratory(), "/lu/ralnerel/santec/gecamed/labo/mapping/Laboratory.properties");
			l_Mapper.mapRepeating(p_Result.getLaboratory().getAddresses(), "/lu/ralnerel/santec/gecamed/labo/mapping/LaboratoryAddress.properties");
			l_Mapper.mapRepeating(p_Result.getContactPersons(), "/lu/ralnerel/santec/gecamed/labo/mapping/Contact.properties");
			l_Mapper.mapSingle(p_Result.getPatient(), "/lu/ralnerel/santec/gecamed/labo/mapping/Patient.properties");
			l_Mapper.mapSingle(p_Result.getPatient().getBillingAddress(), "/lu/ralnerel/santec/gecamed/labo/mapping/PatientAddress.properties");
			l_Mapper.mapSingle(p_Result.getPrescriber(), "/lu/ralnerel/santec/gecamed/labo/mapping/Physician.properties");
			// The prescriber's own address wins. Without one, the office's latest address is
			// mapped in its place. With neither, no physician address is mapped.
			if(p_Result.getPrescriber() != null && p_Result.getPrescriber().getPhysicianAddress() != null)
				l_Mapper.mapSingle(p_Result.getPrescriber().getPhysicianAddress(), "/lu/ralnerel/santec/gecamed/labo/mapping/PhysicianAddress.properties");
			else if(m_Office != null)
				l_Mapper.mapSingle(m_Office.getLatestOfficeAddress(), "/lu/ralnerel/santec/gecamed/labo/mapping/PhysicianAddress.properties");
			l_Mapper.mapSingle(p_Result, "/lu/ralnerel/santec/gecamed/labo/mapping/Result.properties");
			
			l_Document = l_Mapper.getXMLDocument();
			} catch (ParserConfigurationException p_Exception) {
				m_Logger.log(Level.ERROR, "Caught an exception while generating XML!", p_Exception);
				}
		
		return(l_Document);
	    }
	
	/**
	 * Returns a FOP factory.
	 * 
	 * @return a FOP factory
	 */
	private FopFactory getFopFactory()
		{
		// Created lazily once, without strict validation, and then shared by every PDF, image
		// and print render of this instance.
		if(m_FOPFactory == null)
			m_FOPFactory = new FopFactoryBuilder(m_TempDirectory.toURI()).setStrictFOValidation(false).build();
		return(m_FOPFactory);
    	}
	
	/**
	 * Creates a new FO user agent.
	 * 
	 * @param p_Factory - the FOP factory
	 * @return - the newly created FO user agent
	 */
	private FOUserAgent newUserAgent(FopFactory p_Factory)
	    {
		FOUserAgent l_UserAgent = p_Factory.newFOUserAgent();
		// Example title: "LaboResult/<laboratory name>/<reference>".
		l_UserAgent.setTitle("LaboResult/" + m_Result.getLaboratory().getName() + "/" + m_Result.getReference());
		l_UserAgent.setProducer("GECAMed");
		l_UserAgent.setCreationDate(new Date());
		return(l_UserAgent);
    	}
	
	/**
	 * Sets the XSL template to use to format the result.
	 *  
	 * @param p_Template - one of the format constants of this class
	 */
	public void setTemplate(int p_Template)
		{
		TransformerFactory l_Factory = null;
		FileInputStream l_InputStream = null;
		StreamSource l_XSLSource = null;
		File l_XSLFile = null;

		// Get the XSL template to use
		l_XSLFile = getXSLTemplate(p_Template);
		if(l_XSLFile == null)
			return;
			
		try {
			l_InputStream = new FileInputStream(l_XSLFile);
			// The system id is the temporary directory, so relative references in the stylesheet
			// resolve there, where setupXSL puts the copied files.
			l_XSLSource = new StreamSource(l_InputStream, m_TempDirectory.getPath() + File.separator);
			l_Factory = TransformerFactory.newInstance();
			// If loading fails, m_Transformer keeps its previous value, which may be null.
			m_Transformer = l_Factory.newTransformer(l_XSLSource);
			} catch(Exception p_Exception) {
				m_Logger.log(Level.WARN, "Caught an exception while setting XSL Template!", p_Exception);
				}
		}
	
	/**
	 * Sets the associated office.
	 * 
	 * @param p_Office - the office
	 */
	public void setOffice(Office p_Office)
	    {
		// The XML is generated once and cached on the first render, so the office must be set
		// before any render call to take effect.
		m_Office = p_Office;
    	}
	
	/**
	 * Renders the result as indented XML.
	 * 
	 * @return - the result as XML
	 */
	public byte[] renderAsXML()
		{
		Source l_DOMSource = null;
		ByteArrayOutputStream l_OutputStream = null;
		Transformer l_Transformer = null;
		
		// Unlike the other render methods, this one uses an identity transformer and does not need
		// setTemplate.
		if(m_XMLResult == null)
			m_XMLResult = generateXML(m_Result);
		l_DOMSource = new DOMSource(m_XMLResult);
		l_OutputStream = new ByteArrayOutputStream();
		StreamResult l_Output = new StreamResult(l_OutputStream);
		
		try {
			l_Transformer = TransformerFactory.newInstance().newTransformer();
			l_Transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			l_Transformer.transform(l_DOMSource, l_Output);
			} catch(TransformerException p_Exception) {
				m_Logger.log(Level.ERROR, "Failed to render result as HTML!", p_Exception);
			}
		
		return(l_OutputStream.toByteArray());
		}
	
	/**
	 * Renders the result to HTML.
	 * 
	 * @return - the result as HTML
	 */
	public byte[] renderAsHTML()
		{
		Source l_DOMSource = null;
		ByteArrayOutputStream l_OutputStream = null;

		// Returns null until setTemplate has loaded a stylesheet. The same Transformer is reused,
		// so calls must not overlap across threads.
		if(m_Transformer == null)
			return(null);
		
		if(m_XMLResult == null)
			m_XMLResult = generateXML(m_Result);
		l_DOMSource = new DOMSource(m_XMLResult);
		l_OutputStream = new ByteArrayOutputStream();
		StreamResult l_Output = new StreamResult(l_OutputStream);
			
		try {
			m_Transformer.transform(l_DOMSource, l_Output);
			} catch(TransformerException p_Exception) {
				m_Logger.log(Level.ERROR, "Failed to render result as HTML!", p_Exception);
			}

		// On a transform error, whatever was written so far is returned, possibly an empty array.
		return(l_OutputStream.toByteArray());
		}
	
	/**
	 * Renders the result as PDF.
	 * 
	 * @return - the result as PDF
	 */
	public byte[] renderAsPDF()
		{
		Source l_DOMSource = null;
		ByteArrayOutputStream l_OutputStream = null;
		SAXResult l_SAXResult = null;

		if(m_Transformer == null)
			return(null);
		
		if(m_XMLResult == null)
			m_XMLResult = generateXML(m_Result);
		l_DOMSource = new DOMSource(m_XMLResult);
		l_OutputStream = new ByteArrayOutputStream();

		try {
			FopFactory l_FOPFactory = getFopFactory();
			FOUserAgent l_UserAgent = newUserAgent(l_FOPFactory);
			Fop l_FOPProcessor = l_FOPFactory.newFop("application/pdf", l_UserAgent, l_OutputStream);
			l_SAXResult = new SAXResult(l_FOPProcessor.getDefaultHandler());
			m_Transformer.transform(l_DOMSource, l_SAXResult);
			} catch(FOPException p_Exception) {
				m_Logger.log(Level.ERROR, "Failed to render result as PDF!", p_Exception);
			} catch(TransformerException p_Exception) {
				m_Logger.log(Level.ERROR, "Failed to render result as PDF!", p_Exception);
			} finally {
				try {
					// Closing a ByteArrayOutputStream does not discard its content, so toByteArray
					// still works afterwards.
					l_OutputStream.close();
					} catch(IOException p_Exception) {}
			}
		
		return(l_OutputStream.toByteArray());
		}
	
	/**
	 * Renders the result as images.
	 * 
	 * @return - the result as images (one image per page)
	 */
	public BufferedImage[]renderAsImage()
		{
		Source l_DOMSource = null;
		SAXResult l_SAXResult = null;
		BufferedImage[] l_Images = null;

		if(m_Transformer == null)
			return(null);
		
		if(m_XMLResult == null)
			m_XMLResult = generateXML(m_Result);
		l_DOMSource = new DOMSource(m_XMLResult);

		try {
			FopFactory l_FOPFactory = getFopFactory();
			FOUserAgent l_UserAgent = newUserAgent(l_FOPFactory);
			AWTRenderer l_Renderer = new AWTRenderer(l_UserAgent);
			l_Renderer.setScaleFactor(1.0);
			l_UserAgent.setRendererOverride(l_Renderer);
			Fop l_FOPProcessor = l_FOPFactory.newFop(l_UserAgent);
			l_SAXResult = new SAXResult(l_FOPProcessor.getDefaultHandler());
			m_Transformer.transform(l_DOMSource, l_SAXResult);
			// The array size comes from the number of pages the renderer laid out. Pages are
			// numbered from 0.
			l_Images = new BufferedImage[l_Renderer.getNumberOfPages()];
			for(int l_CurrentPage = 0 ; l_CurrentPage < l_Images.length ; l_CurrentPage++)
				l_Images[l_CurrentPage] = l_Renderer.getPageImage(l_CurrentPage);
			} catch(FOPException p_Exception) {
				m_Logger.log(Level.ERROR, "Failed to render result as Image!", p_Exception);
			} catch(TransformerException p_Exception) {
				m_Logger.log(Level.ERROR, "Failed to render result as Image!", p_Exception);
			}
		
		// Stays null if FOP or the transformation fails.
		return(l_Images);
		}
	
	/**
	 * Prints the result. Printing only happens when a print dialog is
	 * requested and confirmed by the user.
	 * 
	 * @param p_WithDialog - whether to show the print dialog
	 */
	public void print(boolean p_WithDialog)
		{
		Source l_DOMSource = null;
		SAXResult l_SAXResult = null;

		if(m_Transformer == null)
			return;
		
		if(m_XMLResult == null)
			m_XMLResult = generateXML(m_Result);
		l_DOMSource = new DOMSource(m_XMLResult);
		
		PrinterJob l_PrintJob = PrinterJob.getPrinterJob(); 
		// Nothing is printed when no dialog is requested or when the user cancels it.
		if(p_WithDialog && l_PrintJob.printDialog()) {
			try {
				FopFactory l_FOPFactory = getFopFactory();
					FOUserAgent l_UserAgent = newUserAgent(l_FOPFactory);
				l_UserAgent.getRendererOptions().put(PrintRenderer.PRINTER_JOB, l_PrintJob);
				PrintRenderer l_Renderer = new PrintRenderer(l_UserAgent);
				l_UserAgent.setRendererOverride(l_Renderer);
 				Fop l_FOPProcessor = l_FOPFactory.newFop(l_UserAgent);
 				l_SAXResult = new SAXResult(l_FOPProcessor.getDefaultHandler());
				m_Transformer.transform(l_DOMSource, l_SAXResult);
				} catch(FOPException p_Exception) {
					m_Logger.log(Level.ERROR, "Failed to print result!", p_Exception);
				} catch(TransformerException p_Exception) {
					m_Logger.log(Level.ERROR, "Failed to print result!", p_Exception);
				}
			}
		}
	
	/* End of class ResultRenderer */
	}
