package lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces;

import java.util.Collection;
import java.util.Date;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Transaction;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;

/**
 * The office's accounts: the transactions between dates (both included), of one cashier or all
 * (null), through the settlements given, sorted by settlement and date.
 */
@Remote
public interface AccountingInterface
{
	/**
	 * Only this physician's transactions. An empty settlementIds gives an empty result without a
	 * query.
	 */
	public Collection<Transaction> getTransactionsForPhysician(Physician physician, Date from, Date until, GecamedUser cashier,
			Collection<Integer> settlementIds);

	/**
	 * Same filters as above, over every physician of the office.
	 */
	public Collection<Transaction> getTransactionsForOffice(Date from, Date until, GecamedUser cashier, Collection<Integer> settlementIds);
}
