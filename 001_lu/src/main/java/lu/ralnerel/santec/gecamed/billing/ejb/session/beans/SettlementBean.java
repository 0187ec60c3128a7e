/*
 * Lists every settlement ordered by id. The query result is copied into a standard ArrayList
 * before it goes to the remote caller, and an empty table gives an empty list.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.session.beans;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Settlement;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.SettlementInterface;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;

/**
 * The ways invoices are settled.
 */
@Stateless
@Remote(SettlementInterface.class)
public class SettlementBean extends GECAMedSessionBean implements SettlementInterface
{
	public Collection<Settlement> getAllSettlements()
	{
		return new ArrayList<Settlement>(m_EntityManager.createQuery("SELECT OBJECT(o) FROM Settlement o ORDER BY o.id", Settlement.class)
				.getResultList());
	}
}
