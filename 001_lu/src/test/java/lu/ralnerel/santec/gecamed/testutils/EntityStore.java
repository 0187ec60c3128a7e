package lu.ralnerel.santec.gecamed.testutils;

import java.util.List;

import javax.ejb.Remote;

/** Test helper: stores rows and runs named queries, through a bean in the container. */
@Remote
public interface EntityStore
{
	void store(Object entity);

	List<?> query(String name, String parameter, Object value);
}
