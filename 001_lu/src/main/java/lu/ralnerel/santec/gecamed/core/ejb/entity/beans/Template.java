package lu.ralnerel.santec.gecamed.core.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A custom report template of a type (the name of the default it replaces), for one physician or the
 * whole office, valid until its expiry (none: for good).
 */
@Entity
@Table(name = "template", schema = "core")
public class Template extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The physician id of the templates of the whole office. */
	public static final Integer OFFICE = 0;

	private String type;
	private Integer physicianID;
	private Date expiry;
	private String jrxml;

	@Column(name = "type")
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Column(name = "physician_id")
	public Integer getPhysicianID()
	{
		return physicianID;
	}

	public void setPhysicianID(Integer physicianID)
	{
		this.physicianID = physicianID;
	}

	/**
	 * Only the day is stored. The template stays valid through its expiry day.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "expiry")
	public Date getExpiry()
	{
		return expiry;
	}

	public void setExpiry(Date expiry)
	{
		this.expiry = expiry;
	}

	/**
	 * The length lets the column hold a whole report definition.
	 */
	@Column(name = "jrxml", length = 1000000)
	public String getJrxml()
	{
		return jrxml;
	}

	public void setJrxml(String jrxml)
	{
		this.jrxml = jrxml;
	}
}
