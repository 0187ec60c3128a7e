package lu.ralnerel.santec.gecamed.core.ejb.session.interfaces;

import java.util.HashMap;
import java.util.List;

import javax.ejb.Remote;

/**
 * Hands out the server's reference lists and settings.
 */
@Remote
public interface ListManagerInterface
{
	/** @return every stored entity of the class */
	public <T> List<T> getListReference(Class<T> entityClass);

	/** @return the server's settings: GECAMED_DIR (its home folder) and DEMO ("true" in demo mode) */
	public HashMap<String, Object> getServerInfos();
}
