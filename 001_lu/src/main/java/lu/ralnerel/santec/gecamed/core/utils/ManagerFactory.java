package lu.ralnerel.santec.gecamed.core.utils;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Hands out the session beans of the server by their remote interfaces.
 */
public class ManagerFactory
{
	private static InitialContext m_Context;

	/**
	 * @param beanClass the bean's class
	 * @return the bean's remote interface, looked up by JNDI as &lt;BeanSimpleName&gt;Remote
	 */
	public static synchronized Object getRemote(Class<?> beanClass)
	{
		try
		{
			// Made on the first lookup and then kept for every later one.
			if (m_Context == null)
				m_Context = new InitialContext();
			// E.g. ListManagerBean is looked up as "ListManagerBeanRemote".
			return m_Context.lookup(beanClass.getSimpleName() + "Remote");
		}
		catch (NamingException e)
		{
			// Unchecked, so callers need no try block; a missing bean fails at the call.
			throw new IllegalStateException("No remote interface for " + beanClass.getName(), e);
		}
	}
}
