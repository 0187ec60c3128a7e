/*
 * Stateless bean behind EntityStore that persists entities, runs native updates and runs named
 * queries, all through the entity manager inherited from its base bean.
 */
package lu.ralnerel.santec.gecamed.testutils;

import java.util.List;

import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;

/** Test helper: a session bean that stores entities and runs named queries. */
@Stateless
public class EntityStoreBean extends GECAMedSessionBean implements EntityStore
{
	public <T> T store(T entity)
	{
		m_EntityManager.persist(entity);
		// Flushing writes the row now, so database errors come out of this call rather than at a
		// later commit.
		m_EntityManager.flush();
		return entity;
	}

	public void execute(String sql, Object... parameters)
	{
		javax.persistence.Query query = m_EntityManager.createNativeQuery(sql);
		// Native query parameters are numbered from 1, so each array index is shifted by one.
		for (int i = 0; i < parameters.length; i++)
			query.setParameter(i + 1, parameters[i]);
		query.executeUpdate();
	}

	public List<?> query(String name, String parameter, Object value)
	{
		return m_EntityManager.createNamedQuery(name).setParameter(parameter, value).getResultList();
	}
}
