package lu.ralnerel.santec.gecamed.cara;

import java.util.List;

import javax.ejb.Remote;

/** Test helper: the CARA named queries, run by a bean in the container. */
@Remote
public interface CaraQueries
{
	void store(Object entity);

	List<?> query(String name, String parameter, Object value);
}
