package lu.ralnerel.santec.gecamed.core.utils.querybuilder;

/**
 * The operators of the where clauses the query builder writes.
 */
public class HibernateOperator
{
	/**
	 * AND and OR join a group's parts, and = compares within a condition.
	 */
	public static final String c_AndOperator = "AND";
	public static final String c_OrOperator = "OR";
	public static final String c_EqualOperator = "=";
}
