/*
 * Resolves report templates, where a custom template stored in the database wins over a classpath
 * default. Defaults are compiled once and kept in a static concurrent map shared by every bean
 * instance. Custom templates are compiled again on each lookup.
 */
package lu.ralnerel.santec.gecamed.core.ejb.session.beans;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.Template;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.TemplateManagerInterface;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/**
 * The report templates; the defaults are read from the classpath
 * (core/utils/printing/templates/name.jrxml), compiled once and kept.
 */
@Stateless
@Remote(TemplateManagerInterface.class)
public class TemplateManagerBean extends GECAMedSessionBean implements TemplateManagerInterface
{
	private static final String c_DefaultFolder = "/lu/ralnerel/santec/gecamed/core/utils/printing/templates/";
	private static final ConcurrentHashMap<String, JasperReport> c_Defaults = new ConcurrentHashMap<String, JasperReport>();

	public JasperReport findTemplate(String name)
	{
		// computeIfAbsent compiles each name at most once. If the resource is missing or compiling
		// fails, the exception leaves nothing stored, so the next call tries again.
		return c_Defaults.computeIfAbsent(name, n -> {
			InputStream jrxml = TemplateManagerBean.class.getResourceAsStream(c_DefaultFolder + n + ".jrxml");
			if (jrxml == null)
				throw new IllegalArgumentException("No template " + n);
			return compile(jrxml, n);
		});
	}

	public JasperReport findTemplate(String name, Integer physicianId, Date date)
	{
		// Fetches the templates of this type for this physician or the office that have no expiry
		// or expire on or after the date, earliest expiry first; where null expiries sort is left
		// to the database.
		List<Template> custom = m_EntityManager.createQuery("SELECT OBJECT(o) FROM Template o WHERE o.type = :type"
				+ " AND (o.physicianID = :physician OR o.physicianID = :office) AND (o.expiry IS NULL OR o.expiry >= :date)"
				+ " ORDER BY o.expiry", Template.class).setParameter("type", name).setParameter("physician", physicianId)
				.setParameter("office", Template.OFFICE).setParameter("date", date).getResultList();
		// A physician's own template beats any office one, whatever its expiry. With a null
		// physician id no physician row matches, so the first office template is taken, and with
		// no template at all the default is used.
		for (Template template : custom)
			if (template.getPhysicianID().equals(physicianId))
				return compile(template);
		if (!custom.isEmpty())
			return compile(custom.get(0));
		return findTemplate(name);
	}

	public Collection<Template> getTemplatesByType(String type)
	{
		return new ArrayList<Template>(m_EntityManager.createQuery("SELECT OBJECT(o) FROM Template o WHERE o.type = :type"
				+ " ORDER BY o.physicianID, o.expiry", Template.class).setParameter("type", type).getResultList());
	}

	private static JasperReport compile(Template template)
	{
		return compile(new ByteArrayInputStream(template.getJrxml().getBytes(StandardCharsets.UTF_8)), template.getType());
	}

	/**
	 * JRException is checked, so it is wrapped in an unchecked exception to let the
	 * computeIfAbsent lambda call this.
	 */
	private static JasperReport compile(InputStream jrxml, String name)
	{
		try
		{
			return JasperCompileManager.compileReport(jrxml);
		}
		catch (JRException e)
		{
			throw new IllegalStateException("Template " + name + " does not compile", e);
		}
	}
}
