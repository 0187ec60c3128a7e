/*
 * Immutable pair of dates with value equality, usable as a map key, such as the inner keys of
 * BillingPrinterInterface's maps.
 */
package lu.ralnerel.santec.gecamed.billing.utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A span of time; a null end is open.
 */
public class TimeSpan implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Date from;
	private final Date until;

	public TimeSpan(Date from, Date until)
	{
		this.from = from;
		this.until = until;
	}

	public Date getFrom()
	{
		return from;
	}

	public Date getUntil()
	{
		return until;
	}

	@Override
	public boolean equals(Object other)
	{
		// Objects.equals makes two open spans with equal starts equal, and hashCode hashes the
		// same two dates, so equal spans share a hash.
		return other instanceof TimeSpan && Objects.equals(from, ((TimeSpan) other).from) && Objects.equals(until, ((TimeSpan) other).until);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(from, until);
	}
}
