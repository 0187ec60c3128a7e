package lu.ralnerel.santec.gecamed.address.ejb.session.interfaces;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;

/**
 * Looks up entries of the address register.
 */
@Remote
public interface AddressManagerInterface
{
	/**
	 * Null when no locality has that id.
	 */
	public Locality getLocality(Integer id);
}
