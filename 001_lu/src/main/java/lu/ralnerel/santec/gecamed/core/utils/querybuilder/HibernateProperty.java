package lu.ralnerel.santec.gecamed.core.utils.querybuilder;

/**
 * A property of the queried entity (alias "o") on the right of a condition.
 */
public class HibernateProperty
{
	private final String name;

	public HibernateProperty(String name)
	{
		this.name = name;
	}

	public String toJPQL()
	{
		// Always alias "o", whatever alias the left side of the condition uses.
		return "o." + name;
	}
}
