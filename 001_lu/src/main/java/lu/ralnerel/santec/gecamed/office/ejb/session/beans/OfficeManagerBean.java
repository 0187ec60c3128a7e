/*
 * Serves remote clients by looking up an office or a physician by primary key, each with a single
 * find on the entity manager inherited from the session bean base class. As a stateless bean it
 * keeps no per-client state between calls.
 */
package lu.ralnerel.santec.gecamed.office.ejb.session.beans;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.office.ejb.session.interfaces.OfficeManagerInterface;

/**
 * The office and its physicians.
 */
@Stateless
@Remote(OfficeManagerInterface.class)
public class OfficeManagerBean extends GECAMedSessionBean implements OfficeManagerInterface
{
	public Office getOffice(Integer id)
	{
		// Returns null when no office has this id, as EntityManager.find does.
		return m_EntityManager.find(Office.class, id);
	}

	public Physician getPhysician(Integer id)
	{
		// Same single-row lookup as getOffice: null when no physician has this id.
		return m_EntityManager.find(Physician.class, id);
	}
}
