package lu.ralnerel.santec.gecamed.usermanagement.ejb.session.interfaces;

import java.util.Collection;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;

/**
 * The users and the administrator's settings.
 */
@Remote
public interface LoginInterface
{
	/** @return the setting's value ("true"/"false" as a Boolean, a whole number as an Integer), null when not set */
	public Object getAdminSettingValue(String plugin, String name);

	/** @return the setting's value, or the default when not set */
	public Object getAdminSettingValue(String plugin, String name, Object defaultValue);

	/**
	 * All users, ordered by id.
	 */
	public Collection<GecamedUser> getAllUsers();
}
