package lu.ralnerel.santec.gecamed.core.utils.querybuilder;

import java.util.Map;

/**
 * A condition on a property of an entity of the query (alias "o" unless set): compared to a value
 * bound as a named parameter, or to a property of the queried entity.
 */
public class HibernateCondition
{
	private final String property;
	private final String operator;
	private final String parameterName;
	private final Object value;
	private final HibernateProperty otherProperty;
	private String entity = "o";
	private boolean caseSensitive = true;

	public HibernateCondition(String property, String operator, String parameterName, Object value)
	{
		this.property = property;
		this.operator = operator;
		this.parameterName = parameterName;
		this.value = value;
		this.otherProperty = null;
	}

	public HibernateCondition(String property, String operator, HibernateProperty otherProperty)
	{
		this.property = property;
		this.operator = operator;
		this.parameterName = null;
		this.value = null;
		this.otherProperty = otherProperty;
	}

	/** Compares text values without regard to case. */
	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	/** Sets the alias of the entity whose property is compared. */
	public void setEntity(String entity)
	{
		this.entity = entity;
	}

	String toJPQL(Map<String, Object> parameters)
	{
		// With the default alias and property "name" this is "o.name".
		String left = entity + "." + property;
		if (otherProperty != null)
			return left + " " + operator + " " + otherProperty.toJPQL();
		// Only string values are upper-cased. Both sides are upper-cased, so the comparison
		// ignores case.
		if (!caseSensitive && value instanceof String)
		{
			// Parameters are keyed by name, so a later condition with the same parameter name
			// replaces this value.
			parameters.put(parameterName, ((String) value).toUpperCase());
			return "UPPER(" + left + ") " + operator + " :" + parameterName;
		}
		parameters.put(parameterName, value);
		return left + " " + operator + " :" + parameterName;
	}
}
