/*
 * Turns a select and a where clause into a JPA query: the clause writes its JPQL with named
 * parameters and collects their values, which are then bound.
 */
package lu.ralnerel.santec.gecamed.core.utils.querybuilder;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Builds queries from a select and a where clause, the values bound as parameters.
 */
public class HibernateQueryFactory
{
	public static Query buildQueryFromWhereClause(EntityManager entityManager, String select, WhereClause whereClause)
	{
		Map<String, Object> parameters = new HashMap<String, Object>();
		// An empty clause adds no WHERE, so the select runs unfiltered and nothing is bound.
		String jpql = whereClause.isEmpty() ? select : select + " WHERE " + whereClause.toJPQL(parameters);
		Query query = entityManager.createQuery(jpql);
		// The map is filled only while toJPQL runs, so binding must follow writing the JPQL.
		for (Map.Entry<String, Object> parameter : parameters.entrySet())
			query.setParameter(parameter.getKey(), parameter.getValue());
		return query;
	}
}
