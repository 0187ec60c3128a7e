/*
 * An entity for one administrator setting, stored as text in usermanagement.admin_setting and
 * looked up by plug-in and name. The named query getAdminSetting selects on both; LoginBean turns
 * the text into a Boolean, an Integer or a string.
 */
package lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A setting the administrator made, for a part (plug-in) of the program, as text.
 */
@NamedQueries({
	// If a plug-in and name pair is stored more than once, the query returns several rows;
	// LoginBean reads only the first.
	@NamedQuery(name = "getAdminSetting", query = "SELECT OBJECT(o) FROM AdminSetting o WHERE o.plugin = :plugin AND o.name = :name")
})
@Entity
@Table(name = "admin_setting", schema = "usermanagement")
public class AdminSetting extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String plugin;
	private String name;
	private String value;

	@Column(name = "plugin")
	public String getPlugin()
	{
		return plugin;
	}

	public void setPlugin(String plugin)
	{
		this.plugin = plugin;
	}

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	// Always raw text here; any typing happens when it is read through LoginBean.
	@Column(name = "setting_value")
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
