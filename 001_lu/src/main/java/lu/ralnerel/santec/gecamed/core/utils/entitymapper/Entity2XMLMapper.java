package lu.ralnerel.santec.gecamed.core.utils.entitymapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps entity beans to XML under one root element. A mapping is a properties resource: the key
 * "element" names the element a bean becomes, every other key names a child element and its
 * value the bean property whose value it holds.
 */
public class Entity2XMLMapper
{
	public static final String c_RootElement = "gecamed";
	public static final String c_ElementKey = "element";

	private final Document m_Document;
	private final boolean m_WithEmptyValues;
	/**
	 * Held per mapper, and SimpleDateFormat is not thread-safe, so one mapper must not be used by
	 * several threads at once.
	 */
	private final SimpleDateFormat m_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * @param p_Document - the document to fill
	 * @param p_WithEmptyValues - whether properties without a value still give an (empty) element
	 */
	public Entity2XMLMapper(Document p_Document, boolean p_WithEmptyValues)
	{
		m_Document = p_Document;
		m_WithEmptyValues = p_WithEmptyValues;
		// An existing root is reused, so several mappers can fill one document under the same
		// root.
		if (m_Document.getDocumentElement() == null)
			m_Document.appendChild(m_Document.createElement(c_RootElement));
	}

	/** Maps one bean; a null bean maps to nothing. */
	public void mapSingle(Object p_Bean, String p_Mapping)
	{
		if (p_Bean == null)
			return;
		// Read from the classpath again for every bean. A name without a leading "/" resolves
		// against this class's package.
		Properties l_Mapping = loadMapping(p_Mapping);
		Element l_Element = m_Document.createElement(l_Mapping.getProperty(c_ElementKey));
		// Sorted by child name, because Properties iterates in hash order. The children come out
		// alphabetical whatever the order in the file.
		for (String l_Name : new TreeSet<String>(l_Mapping.stringPropertyNames()))
		{
			if (l_Name.equals(c_ElementKey))
				continue;
			Object l_Value = readProperty(p_Bean, l_Mapping.getProperty(l_Name));
			// With empty values on, a null property still gives an empty child element.
			if (l_Value == null && !m_WithEmptyValues)
				continue;
			Element l_Child = m_Document.createElement(l_Name);
			l_Child.setTextContent(format(l_Value));
			l_Element.appendChild(l_Child);
		}
		// Each bean's element goes directly under the root, after those mapped before it.
		m_Document.getDocumentElement().appendChild(l_Element);
	}

	/** Maps each bean of the collection, in its order; a null collection maps to nothing. */
	public void mapRepeating(Collection<?> p_Beans, String p_Mapping)
	{
		if (p_Beans == null)
			return;
		for (Object l_Bean : p_Beans)
			mapSingle(l_Bean, p_Mapping);
	}

	public Document getXMLDocument()
	{
		return m_Document;
	}

	private static Properties loadMapping(String p_Mapping)
	{
		Properties l_Mapping = new Properties();
		try (InputStream l_Stream = Entity2XMLMapper.class.getResourceAsStream(p_Mapping))
		{
			if (l_Stream == null)
				throw new IllegalArgumentException("No mapping " + p_Mapping);
			l_Mapping.load(l_Stream);
		}
		catch (IOException p_Exception)
		{
			throw new IllegalArgumentException("Can not read mapping " + p_Mapping, p_Exception);
		}
		return l_Mapping;
	}

	private static Object readProperty(Object p_Bean, String p_Property)
	{
		try
		{
			// E.g. "birthDate" is read by getBirthDate(), else by isBirthDate(). An empty property
			// name ends in the IllegalArgumentException below.
			String l_Name = Character.toUpperCase(p_Property.charAt(0)) + p_Property.substring(1);
			try
			{
				return p_Bean.getClass().getMethod("get" + l_Name).invoke(p_Bean);
			}
			catch (NoSuchMethodException p_NoGetter)
			{
				return p_Bean.getClass().getMethod("is" + l_Name).invoke(p_Bean);
			}
		}
		catch (Exception p_Exception)
		{
			// Any failure, including an exception thrown by the getter itself, is reported as a
			// missing property.
			throw new IllegalArgumentException("No property " + p_Property + " in " + p_Bean.getClass().getName(), p_Exception);
		}
	}

	private String format(Object p_Value)
	{
		if (p_Value == null)
			return "";
		// Dates print to the minute, e.g. 2024-01-31 14:05. Other values use toString().
		if (p_Value instanceof Date)
			return m_DateFormat.format((Date) p_Value);
		return p_Value.toString();
	}
}
