package lu.ralnerel.santec.gecamed.testutils;

import java.util.List;

import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;

/** Test helper: a session bean that stores entities and runs named queries. */
@Stateless
public class EntityStoreBean extends GECAMedSessionBean implements EntityStore
{
	public void store(Object entity)
	{
		m_EntityManager.persist(entity);
	}

	public List<?> query(String name, String parameter, Object value)
	{
		return m_EntityManager.createNamedQuery(name).setParameter(parameter, value).getResultList();
	}
}
