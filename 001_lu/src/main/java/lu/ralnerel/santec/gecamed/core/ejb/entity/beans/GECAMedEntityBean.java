package lu.ralnerel.santec.gecamed.core.ejb.entity.beans;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base of the entity beans: the generated id, mapped on the getter so that subclasses keep
 * property access. Beans with an id are equal when their ids are; unsaved beans only to
 * themselves.
 */
@MappedSuperclass
public class GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer id;

	@Id
	@GeneratedValue
	@Column(name = "id")
	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	/** @return whether the bean is stored (has an id) */
	@Transient
	public boolean isPersistent()
	{
		// False for a bean that has not yet been stored.
		return id != null;
	}

	/**
	 * @return the class and its superclasses up to GECAMedEntityBean
	 */
	public static Collection<Class<?>> getSuperClasses(Class<?> clazz)
	{
		Collection<Class<?>> classes = new ArrayList<Class<?>>();
		// For a class that does not extend GECAMedEntityBean, this climbs all the way up to
		// Object.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
		{
			classes.add(c);
			if (c == GECAMedEntityBean.class)
				break;
		}
		return classes;
	}

	/**
	 * Copies every non-static, non-transient field declared by the classes to the target.
	 */
	public void updateFields(Object target, Collection<Class<?>> classes)
	{
		for (Class<?> c : classes)
		{
			for (Field field : c.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				// Only the transient keyword is skipped here, not the @Transient annotation.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))
					continue;
				try
				{
					field.setAccessible(true);
					// Copies references, not deep copies, so both objects share mutable values
					// afterwards. The target must be an instance of every class given.
					field.set(target, field.get(this));
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException("Cannot copy " + field, e);
				}
			}
		}
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		// An unsaved bean equals only itself. Different classes with the same id are never equal.
		if (id == null || other == null || other.getClass() != getClass())
			return false;
		return id.equals(((GECAMedEntityBean) other).id);
	}

	@Override
	public int hashCode()
	{
		// The hash changes when the id is set, so a bean put into a hash set or map before saving
		// is not found there afterwards.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}
}
