package lu.sydaren.utils;

import java.io.File;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Utility class for XML marshalling/unmarshalling
 */
public class XMLUtils extends FileUtils {

	/**
	 * Load an XML file and unmarshal it to an object
	 * 
	 * @param file
	 *            - The file to load and then unmarshall to an object
	 * @param clazz : Class of the object to instantiate
	 */
	public static Object load(File file, Class clazz) throws JAXBException {
		// A new JAXBContext is built on every call, and the result must be cast by the caller.
		JAXBContext jContext = JAXBContext.newInstance(clazz);
		Unmarshaller unMarshaller = jContext.createUnmarshaller();
		return unMarshaller.unmarshal(file);
	}

	/**
	 * Load an XML input stream and unmarshal it to an object
	 * 
	 * @param is
	 *            - The input stream to load and then unmarshall to an object
	 * @param clazz
	 *            - Class of the object to instantiate
	 */
	public static Object load(InputStream is, Class clazz) throws JAXBException {
		JAXBContext jContext = JAXBContext.newInstance(clazz);
		Unmarshaller unMarshaller = jContext.createUnmarshaller();
		return unMarshaller.unmarshal(is);
	}

	/**
	 * Marshall an object document to an XML file
	 * 
	 * @param object
	 *            - The object containing the document to marshall
	 * @param file
	 *            - The target file
	 */
	public static boolean write(Object object, File file) throws JAXBException {
		// The context comes from the runtime class of the object, so fields of a subclass are
		// included. A null object fails here.
		JAXBContext jContext = JAXBContext.newInstance(object.getClass());
		Marshaller marshaller = jContext.createMarshaller();
		// The file is written as indented UTF-8.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "utf-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(object, file);
		// This only reports that the file exists afterwards. It is also true if the file existed
		// before the call.
		return file.exists();

	}
}
