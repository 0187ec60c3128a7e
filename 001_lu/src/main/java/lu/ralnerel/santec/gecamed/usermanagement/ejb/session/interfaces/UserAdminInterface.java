package lu.ralnerel.santec.gecamed.usermanagement.ejb.session.interfaces;

import javax.ejb.FinderException;
import javax.ejb.Remote;
import javax.naming.NamingException;

import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;

/**
 * The administration of the users.
 */
@Remote
public interface UserAdminInterface
{
	/**
	 * @throws FinderException when there is no user of the id
	 */
	public GecamedUser getUser(Integer id) throws NamingException, FinderException;
}
