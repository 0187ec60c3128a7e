package lu.ralnerel.santec.gecamed.billing.utils.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * Takes the place of an Act in the invoice while it is grouped with other acts of the same day.
 * Only the main member of a group forwards changes to all members.
 */
public class UnionAct extends Act {

	private static final long serialVersionUID = 1L;
	
	private boolean mainAct;
	private Collection<UnionAct> summedActs;
	private Act originalAct;
	
	/**
	 * All members of one group hold the same summedActs collection. The fields of act are copied
	 * onto this object, and its listener is shared.
	 */
	public UnionAct(Act act, boolean isMainAct, Collection<UnionAct> summedActs) {
		this.mainAct = isMainAct;
		this.summedActs = summedActs;
		this.originalAct = act;
				
		act.updateFields(this, GECAMedEntityBean.getSuperClasses(Act.class));
		addValueListener(act.getValueListener());
	}

	
	
	@Override
	@Transient
	public void clearSuffix(char suffix) {
		// Non-main members ignore the call. The doX methods call the Act version directly, so
		// forwarding from the main act does not recurse.
		if (mainAct) 
			for (UnionAct act : summedActs)
				act.doClearSuffix(suffix);
		else
			return;
	}	
	
	@Transient
	public void doClearSuffix(char suffix) {
		super.clearSuffix(suffix);
	}	
	
	
	@Override
	public void setQuantity(Integer quantity) {
		if (mainAct)
			for (UnionAct act : summedActs)
				act.doSetQuantity(quantity);
		else
			return;
	}	
	
	@Transient
	public void doSetQuantity(Integer quantity) {
		super.setQuantity(quantity);
	}	
	
	
	@Override
	@Transient
	public double monetize() {
		// The main act returns the sum of each member's own monetize(), itself included. A
		// non-main act returns 0 and computes nothing.
		double amount = 0;
		if (mainAct) {
			for (UnionAct act : summedActs)
				amount += act.doMonetize();
		} else
			return amount;
		return amount;
	}

	@Transient
	public double doMonetize() {
		return super.monetize();
	}	

	
	@Override
	@Transient
	public void setSuffix(char suffix) {
		if (mainAct) 
			for (UnionAct act : summedActs)
				act.doSetSuffix(suffix);
		else
			return;
	}	

	@Transient
	public void doSetSuffix(char suffix) {
		super.setSuffix(suffix);
	}	

	
	@Transient
	public Collection<String> getCodes() {
		Collection<String> codes = new HashSet<String>();
		for (Act act : summedActs)
			codes.add(act.getCode());
		return codes;
	}
	
	
	@Override
	@Transient
	// Sum of the amounts of all summed acts; zero on a non-main union act
	public Double getValue() {
		double amount = 0.0;
		if (mainAct)
			for (UnionAct act : summedActs)
				amount += act.doGetAmount();
		return amount;
	}
	
	/**
	 * Uses super.getAmount(), so getValue does not recurse through the members.
	 */
	@Transient
	public double doGetAmount() {
		return super.getAmount();
	}
	
	
	/**
	 * Replace in the invoice of the given rules holder the acts that are summed 
	 * by union acts sharing the overall sum.
	 * 
	 * @param roh
	 * @return true if union acts were inserted
	 */
	@Transient
	public static boolean insertUnionActs(RulesObjectsHolder roh) {
		Set<String> allUnionCodes = new HashSet<String>();
		boolean hasChanges = false;
		UnionAct mainAct = null;
		Invoice invoice = roh.getInvoice();
		for (List<Act> actsOfDay : roh.getSortedActs()) {
			// Cleared per day, so a code grouped on one day can form a new group on another.
			allUnionCodes.clear();
			for (Act act : actsOfDay) {
				Collection<String> unionCodes = Cumulations.unionCumulationActs.get(act.getCode());
				// Acts already grouped this day, or acts without a union cumulation entry, start
				// no group.
				if (allUnionCodes.contains(act.getCode()) || unionCodes == null)
					continue;
				boolean isMainAct = true;
				Collection<UnionAct> summedActs = new HashSet<UnionAct>();
				// The first act in day order whose code is in the union set becomes main. This
				// need not be the act that triggered the group.
				for (Act uAct : actsOfDay) {
					if (!unionCodes.contains(uAct.getCode()))
						continue;
					UnionAct unionAct = new UnionAct(uAct, isMainAct, summedActs);
					summedActs.add(unionAct);
					// Only the invoice set changes. actsOfDay keeps the original acts, so the
					// outer loop still sees them.
					invoice.getActs().remove(uAct);
					invoice.getActs().add(unionAct);
					allUnionCodes.add(uAct.getCode());
					if (isMainAct) {
						mainAct = unionAct;
						isMainAct = false;
						hasChanges = true;
					} else 
						// to make sure that all invoice acts are notified,
						// without an act being notified, sums wouldn't be recomputed at lower level
						unionAct.monetize();
				}
				// to make sure that union act is notified
				if (mainAct != null)
					mainAct.monetize();
			}
		}
		
		if (hasChanges)
			invoice.setActs(invoice.getActs());
		return hasChanges;
	}	
	
	
	/**
	 * Transform all union acts back to their original acts (that is swapping object references)
	 * The original acts receive the fields of their union acts.
	 * 
	 * @param invoice
	 */
	public static void replaceUnionActs(Invoice invoice) {
		// Collected first, so the acts set is not modified while it is being iterated.
		List<UnionAct> unionActs = new LinkedList<UnionAct>();
		Set<Act> acts = invoice.getActs();
		for (Act act : acts)
			if (act instanceof UnionAct)
				unionActs.add((UnionAct) act);
		if (!unionActs.isEmpty()) {
			for (UnionAct unionAct : unionActs) {
				// The fields of Act and its superclasses held by the union act are copied back
				// onto the original.
				unionAct.updateFields(unionAct.originalAct, GECAMedEntityBean.getSuperClasses(Act.class));
				// Listeners move to the original, and the union act's list is cleared so it stops
				// notifying them.
				unionAct.originalAct.addValueListener(unionAct.getValueListener());
				unionAct.getValueListener().clear();
				acts.remove(unionAct);
				acts.add(unionAct.originalAct);
				// this is important: otherwise sums aren't computed forward properly in the rewards
				unionAct.originalAct.monetize();
			}
			invoice.setActs(acts);
		}
	}	
	
	@Transient
	public String printSummed() {
		// summedActs is null if the constructor received null.
		StringBuffer sb = new StringBuffer("[");
		if (summedActs != null)
			for (Act act : summedActs)
				sb.append(act).append(" ");
		sb.append("]");
		return sb.toString();
	}	
	
	
}
