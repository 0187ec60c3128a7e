package lu.ralnerel.santec.gecamed.core.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.ralnerel.santec.gecamed.core.ejb.session.beans.ListManagerBean;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;

/**
 * The server's reference lists, cached on the client.
 */
public class GECAMedLists
{
	/**
	 * Keyed by entity class. The cached list is the same object handed to every caller, so a
	 * change made to it by one caller is seen by all the others.
	 */
	private static final Map<Class<?>, List<?>> c_Lists = new HashMap<Class<?>, List<?>>();

	/** @return the cached list of every stored entity of the class, fetched on first use */
	public static synchronized List<?> getListReference(Class<?> entityClass)
	{
		List<?> list = c_Lists.get(entityClass);
		if (list == null)
		{
			// Only the first request per class reaches the server. Until the cache is reset, later
			// calls get this list even if the server's data has changed.
			list = ((ListManagerInterface) ManagerFactory.getRemote(ListManagerBean.class)).getListReference(entityClass);
			c_Lists.put(entityClass, list);
		}
		return list;
	}

	/** Drops the cached list, so that the next use fetches it again. */
	public static synchronized void resetListAndNotifyListener(Class<?> entityClass)
	{
		c_Lists.remove(entityClass);
	}
}
