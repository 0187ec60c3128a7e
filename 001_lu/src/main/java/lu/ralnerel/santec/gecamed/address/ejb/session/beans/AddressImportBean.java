/*
 * Stateless server bean that runs the three named list queries and stores or deletes single rows
 * through the entity manager it inherits. Each method does one entity-manager call, apart from
 * deleteZip, which looks the row up first.
 */
package lu.ralnerel.santec.gecamed.address.ejb.session.beans;

import java.util.Collection;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressImportInterface;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;

/**
 * Reads and writes the address register for its update.
 */
@Stateless
@Remote(AddressImportInterface.class)
public class AddressImportBean extends GECAMedSessionBean implements AddressImportInterface
{
	@SuppressWarnings("unchecked")
	public Collection<Municipality> getAllMunicipalities()
	{
		return m_EntityManager.createNamedQuery(Municipality.findAllMunicipalities).getResultList();
	}

	@SuppressWarnings("unchecked")
	public Collection<Locality> getAllLocalities()
	{
		return m_EntityManager.createNamedQuery(Locality.findAllLocalities).getResultList();
	}

	@SuppressWarnings("unchecked")
	public Collection<Zip> getAllZips()
	{
		return m_EntityManager.createNamedQuery(Zip.findAllZips).getResultList();
	}

	public Locality saveLocality(Locality locality)
	{
		// merge returns the managed instance, not the argument. Callers must use the returned
		// entity; a new locality passed in does not itself become managed.
		return m_EntityManager.merge(locality);
	}

	public Zip saveZip(Zip zip)
	{
		return m_EntityManager.merge(zip);
	}

	public void deleteZip(Zip zip)
	{
		// Loads the row again by id so that a detached client copy can be removed. A zip that is
		// already gone is ignored, and a zip with a null id makes find throw
		// IllegalArgumentException.
		Zip stored = m_EntityManager.find(Zip.class, zip.getId());
		if (stored != null)
			m_EntityManager.remove(stored);
	}
}
