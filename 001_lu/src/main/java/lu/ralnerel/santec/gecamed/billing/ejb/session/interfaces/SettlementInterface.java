/*
 * Remote contract implemented by SettlementBean, whose single method lists every settlement
 * ordered by id.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces;

import java.util.Collection;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Settlement;

/**
 * The ways invoices are settled.
 */
@Remote
public interface SettlementInterface
{
	public Collection<Settlement> getAllSettlements();
}
