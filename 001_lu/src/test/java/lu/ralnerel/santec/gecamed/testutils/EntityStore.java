package lu.ralnerel.santec.gecamed.testutils;

import java.util.List;

import javax.ejb.Remote;

/** Test helper: stores rows and runs named queries, through a bean in the container. */
@Remote
public interface EntityStore
{
	/** @return the entity as stored (with its id) */
	<T> T store(T entity);

	/** Runs a native SQL update with its ?-parameters. */
	void execute(String sql, Object... parameters);

	/**
	 * Runs the named query with its single named parameter bound to value, and returns the result
	 * rows.
	 */
	List<?> query(String name, String parameter, Object value);
}
