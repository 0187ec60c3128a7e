package lu.ralnerel.santec.gecamed.core.utils.querybuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conditions joined by one operator, in parentheses.
 */
public class Group
{
	protected final List<Object> parts = new ArrayList<Object>();
	private String operator = HibernateOperator.c_AndOperator;

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public void addCondition(HibernateCondition condition)
	{
		parts.add(condition);
	}

	public boolean isEmpty()
	{
		return parts.isEmpty();
	}

	/** @return the JPQL of the parts; their values are put into the parameters by name */
	String toJPQL(Map<String, Object> parameters)
	{
		StringBuilder jpql = new StringBuilder("(");
		for (Object part : parts)
		{
			// The opening parenthesis makes the length 1, so the operator goes only between parts.
			// An empty group writes "()".
			if (jpql.length() > 1)
				jpql.append(' ').append(operator).append(' ');
			// Nested groups write their own parentheses and bind their values into the same map.
			jpql.append(part instanceof Group ? ((Group) part).toJPQL(parameters) : ((HibernateCondition) part).toJPQL(parameters));
		}
		return jpql.append(')').toString();
	}
}
