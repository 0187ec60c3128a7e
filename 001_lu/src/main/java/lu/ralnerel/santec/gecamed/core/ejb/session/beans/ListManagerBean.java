/*
 * Serves generic entity lists and a small map of server settings to remote clients.
 */
package lu.ralnerel.santec.gecamed.core.ejb.session.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;
import lu.ralnerel.santec.gecamed.core.utils.ServerConfig;

/**
 * Hands out the server's reference lists and settings.
 */
@Stateless
@Remote(ListManagerInterface.class)
public class ListManagerBean extends GECAMedSessionBean implements ListManagerInterface
{
	public <T> List<T> getListReference(Class<T> entityClass)
	{
		// The query uses the class's simple name as the entity name and orders by id, so the
		// entity must keep its default name and have an id.
		return new ArrayList<T>(m_EntityManager.createQuery("SELECT o FROM " + entityClass.getSimpleName() + " o ORDER BY o.id", entityClass)
				.getResultList());
	}

	public HashMap<String, Object> getServerInfos()
	{
		HashMap<String, Object> infos = new HashMap<String, Object>();
		// Both values are strings: the directory falls back to ServerConfig.JBOSS_DIR and the demo
		// flag to "false" when the system properties are unset.
		infos.put("GECAMED_DIR", System.getProperty("gecamed.dir", ServerConfig.JBOSS_DIR));
		infos.put("DEMO", System.getProperty("gecamed.demo", "false"));
		return infos;
	}
}
