package lu.ralnerel.santec.gecamed.billing.utils;

/**
 * The states an invoice goes through, by their index (an invoice's state).
 */
public class InvoiceWorkflow
{
	/**
	 * A state is its index here, so inserting or reordering names shifts every later state.
	 */
	public static final String[] m_StateNames = { "new", "open", "printed", "firstReminder", "secondReminder",
			"paymentOrder", "paid", "cancelled", "closed" };
}
