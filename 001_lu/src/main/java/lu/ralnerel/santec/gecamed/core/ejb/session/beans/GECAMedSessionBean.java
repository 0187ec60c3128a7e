package lu.ralnerel.santec.gecamed.core.ejb.session.beans;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base of the session beans: the entity manager of the persistence unit, and a logger.
 */
public abstract class GECAMedSessionBean
{
	/**
	 * The container injects the entity manager into each session bean.
	 */
	@PersistenceContext
	protected EntityManager m_EntityManager;

	protected void log(Level level, String message)
	{
		// The logger follows the concrete bean's class, so messages name the subclass.
		Logger.getLogger(getClass()).log(level, message);
	}

	protected void log(Level level, String message, Throwable t)
	{
		Logger.getLogger(getClass()).log(level, message, t);
	}
}
