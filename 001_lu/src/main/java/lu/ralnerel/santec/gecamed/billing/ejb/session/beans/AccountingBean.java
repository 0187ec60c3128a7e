/*
 * Answers the accounts queries: both public methods feed one private query builder. It filters
 * transactions by settlement date, by settlement, and optionally by physician and cashier, then
 * returns the rows in a new ArrayList.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.session.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.TypedQuery;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Transaction;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.AccountingInterface;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;

/**
 * The office's accounts.
 */
@Stateless
@Remote(AccountingInterface.class)
public class AccountingBean extends GECAMedSessionBean implements AccountingInterface
{
	/**
	 * The physician must be non-null because its id is read at once; use getTransactionsForOffice
	 * to cover all physicians.
	 */
	public Collection<Transaction> getTransactionsForPhysician(Physician physician, Date from, Date until, GecamedUser cashier,
			Collection<Integer> settlementIds)
	{
		return transactions(physician.getId(), from, until, cashier, settlementIds);
	}

	public Collection<Transaction> getTransactionsForOffice(Date from, Date until, GecamedUser cashier, Collection<Integer> settlementIds)
	{
		return transactions(null, from, until, cashier, settlementIds);
	}

	private Collection<Transaction> transactions(Integer physicianId, Date from, Date until, GecamedUser cashier, Collection<Integer> settlementIds)
	{
		// An empty settlement list returns an empty list without querying, because a JPQL IN needs
		// at least one value.
		if (settlementIds.isEmpty())
			return new ArrayList<Transaction>();
		// The physician and cashier filters are appended only when given, so a null cashier keeps
		// every cashier. Both date bounds are inclusive, and sorting by id last keeps the order
		// stable within one settlement and day.
		String jpql = "SELECT OBJECT(o) FROM Transaction o WHERE o.settlementDate >= :from AND o.settlementDate <= :until"
				+ " AND o.settlementId IN (:settlements)" + (physicianId == null ? "" : " AND o.physicianId = :physician")
				+ (cashier == null ? "" : " AND o.cashierId = :cashier") + " ORDER BY o.settlementId, o.settlementDate, o.id";
		TypedQuery<Transaction> query = m_EntityManager.createQuery(jpql, Transaction.class).setParameter("from", from)
				.setParameter("until", until).setParameter("settlements", settlementIds);
		if (physicianId != null)
			query.setParameter("physician", physicianId);
		if (cashier != null)
			query.setParameter("cashier", cashier.getId());
		return new ArrayList<Transaction>(query.getResultList());
	}
}
