/*
 * A stateless remote service that reads administrator settings and lists the users. A setting's
 * text is fetched by plug-in and name, trimmed and typed: true or false in any case becomes a
 * Boolean, a whole number within int range becomes an Integer, and anything else stays a string.
 */
package lu.ralnerel.santec.gecamed.usermanagement.ejb.session.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.AdminSetting;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.session.interfaces.LoginInterface;

/**
 * The users and the administrator's settings.
 */
@Stateless
@Remote(LoginInterface.class)
public class LoginBean extends GECAMedSessionBean implements LoginInterface
{
	public Object getAdminSettingValue(String plugin, String name)
	{
		// The same as the three-argument form with a null default.
		return getAdminSettingValue(plugin, name, null);
	}

	public Object getAdminSettingValue(String plugin, String name, Object defaultValue)
	{
		List<AdminSetting> settings = m_EntityManager.createNamedQuery("getAdminSetting", AdminSetting.class)
				.setParameter("plugin", plugin).setParameter("name", name).getResultList();
		// No matching row, or a null value, gives the default; of several rows only the first is
		// read.
		if (settings.isEmpty() || settings.get(0).getValue() == null)
			return defaultValue;
		String value = settings.get(0).getValue().trim();
		// For example, " TRUE " trims to TRUE and gives Boolean.TRUE.
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
			return Boolean.valueOf(value);
		// For example, -42 gives Integer -42; 3000000000 matches but overflows int and comes back
		// as text; 1.5 does not match and stays text.
		if (value.matches("-?\\d+"))
		{
			try
			{
				return Integer.valueOf(value);
			}
			catch (NumberFormatException e)
			{
				// beyond the int range: keep it as text
			}
		}
		return value;
	}

	public Collection<GecamedUser> getAllUsers()
	{
		// The query result is copied into an ArrayList, sorted by id.
		return new ArrayList<GecamedUser>(m_EntityManager.createQuery("SELECT OBJECT(o) FROM GecamedUser o ORDER BY o.id", GecamedUser.class)
				.getResultList());
	}
}
