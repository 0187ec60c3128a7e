package lu.ralnerel.santec.gecamed.billing.utils.rules;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

/**
 * The cumulation rules of the rates: the union cumulations (resources/cumulations.properties,
 * union.N=code,code,...) whose acts of one day are charged together under one main act.
 */
public class Cumulations
{
	/** For each code of a union cumulation, the codes of its group. */
	public static final Map<String, Collection<String>> unionCumulationActs = new HashMap<String, Collection<String>>();

	/**
	 * This loads on first use of the class. If it fails, the class cannot be used at all.
	 */
	static
	{
		Properties cumulations = new Properties();
		try (InputStream stream = Cumulations.class.getResourceAsStream("resources/cumulations.properties"))
		{
			cumulations.load(stream);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read the cumulations", e);
		}
		for (String key : cumulations.stringPropertyNames())
			if (key.startsWith("union."))
			{
				// For example, union.1=X, Y ,Z gives the set {X, Y, Z}. Spaces around the commas
				// are dropped.
				Collection<String> group = new HashSet<String>(Arrays.asList(cumulations.getProperty(key).trim().split("\\s*,\\s*")));
				// All codes of a line share one set. A code listed in two lines keeps whichever
				// line is read last.
				for (String code : group)
					unionCumulationActs.put(code, group);
			}
	}
}
