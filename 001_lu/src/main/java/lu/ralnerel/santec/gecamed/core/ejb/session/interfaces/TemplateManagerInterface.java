package lu.ralnerel.santec.gecamed.core.ejb.session.interfaces;

import java.util.Collection;
import java.util.Date;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.Template;
import net.sf.jasperreports.engine.JasperReport;

/**
 * The report templates: the defaults the program ships (name.jrxml) and the custom ones stored
 * for a physician or the office. A template that can not be had throws, it is never null.
 */
@Remote
public interface TemplateManagerInterface
{
	/** @return the default template of the name, compiled */
	public JasperReport findTemplate(String name);

	/**
	 * @return the custom template of the name for the physician, else for the office, that is
	 *         valid at the date (the one expiring first); else the default
	 */
	public JasperReport findTemplate(String name, Integer physicianId, Date date);

	/** @return the custom templates of the type, by physician and expiry */
	public Collection<Template> getTemplatesByType(String type);
}
