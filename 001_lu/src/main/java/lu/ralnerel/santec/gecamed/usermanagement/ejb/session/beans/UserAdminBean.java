/*
 * A stateless remote service that loads one user by primary key and turns a missing user into a
 * FinderException, so it never returns null.
 */
package lu.ralnerel.santec.gecamed.usermanagement.ejb.session.beans;

import javax.ejb.FinderException;
import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.session.interfaces.UserAdminInterface;

/**
 * The administration of the users.
 */
@Stateless
@Remote(UserAdminInterface.class)
public class UserAdminBean extends GECAMedSessionBean implements UserAdminInterface
{
	public GecamedUser getUser(Integer id) throws FinderException
	{
		GecamedUser user = m_EntityManager.find(GecamedUser.class, id);
		// find gives null for an unknown id; the exception message names that id.
		if (user == null)
			throw new FinderException("No user " + id);
		return user;
	}
}
