/*
 * Stateless server bean that fetches one Locality by primary key through the inherited entity
 * manager. It returns null when no row has that id.
 */
package lu.ralnerel.santec.gecamed.address.ejb.session.beans;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressManagerInterface;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;

/**
 * Looks up entries of the address register.
 */
@Stateless
@Remote(AddressManagerInterface.class)
public class AddressManagerBean extends GECAMedSessionBean implements AddressManagerInterface
{
	public Locality getLocality(Integer id)
	{
		// A null id makes find throw IllegalArgumentException.
		return m_EntityManager.find(Locality.class, id);
	}
}
