/*
 * Holds named values in a map that a report's code fills with putSetting and its templates read
 * back; a later put under the same name replaces the earlier value.
 */
package lu.ralnerel.santec.gecamed.core.utils.printing.ireport;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Values a report's code hands to its templates ($P{utilSettings}.getSetting(name)).
 */
public class UtilSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> settings = new HashMap<String, Object>();

	public void putSetting(String name, Object value)
	{
		settings.put(name, value);
	}

	public Object getSetting(String name)
	{
		// Null both for a name never put and for one put with a null value.
		return settings.get(name);
	}
}
