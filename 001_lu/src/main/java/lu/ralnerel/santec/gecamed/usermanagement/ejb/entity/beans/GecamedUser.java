/*
 * An entity for a program user in usermanagement.gecamed_user, holding a login and a display name.
 * Its id comes from GECAMedEntityBean, and the session services order and find users by that id.
 */
package lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A user of the program (a cashier in the accounts).
 */
@Entity
@Table(name = "gecamed_user", schema = "usermanagement")
public class GecamedUser extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String login;
	private String name;

	@Column(name = "login")
	public String getLogin()
	{
		return login;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		// Lists show the display name; the result is null when no name is set.
		return name;
	}
}
