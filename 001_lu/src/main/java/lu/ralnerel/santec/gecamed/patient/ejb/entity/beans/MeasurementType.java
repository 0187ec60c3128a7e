package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A kind of measurement, by its alias (e.g. POU pulse, WEI weight, HEI height), with its unit.
 */
@Entity
@Table(name = "measurement_type", schema = "patient")
public class MeasurementType extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The alias is the short code that tells kinds apart. The unit is stored as text and holds for
	 * every value of this kind.
	 */
	private String alias;
	private String unit;

	@Column(name = "alias")
	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	@Column(name = "unit")
	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}
}
