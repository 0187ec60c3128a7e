package lu.ralnerel.santec.gecamed.core.utils.querybuilder;

/**
 * The where clause of a query: conditions and groups of conditions joined by one operator.
 */
public class WhereClause extends Group
{
	public void addGroup(Group group)
	{
		// A group is written in its own parentheses, joined to the other parts by this clause's
		// operator.
		parts.add(group);
	}
}
