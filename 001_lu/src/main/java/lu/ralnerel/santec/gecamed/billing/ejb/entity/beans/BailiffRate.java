/*
 * Maps one band of the bailiff fee scale: the lower and upper balance thresholds and the rate that
 * applies between them. The named query returns every band sorted by lower threshold, so a caller
 * can walk the bands upward to find the one a balance falls into.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * The bailiff's fee for balances between the thresholds (an upper threshold of 0 or less: no limit).
 */
@NamedQueries({
	// Sorts ascending by lower threshold only, so bands with equal lower thresholds come back in
	// no set order.
	@NamedQuery(name = "getAllBailiffRates", query = "SELECT OBJECT(o) FROM BailiffRate o ORDER BY o.lowerThreshold")
})
@Entity
@Table(name = "bailiff_rate", schema = "billing")
public class BailiffRate extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Double lowerThreshold;
	private Double upperThreshold;
	private Double rate;

	@Column(name = "lower_threshold")
	public Double getLowerThreshold()
	{
		return lowerThreshold;
	}

	public void setLowerThreshold(Double lowerThreshold)
	{
		this.lowerThreshold = lowerThreshold;
	}

	@Column(name = "upper_threshold")
	public Double getUpperThreshold()
	{
		return upperThreshold;
	}

	public void setUpperThreshold(Double upperThreshold)
	{
		this.upperThreshold = upperThreshold;
	}

	@Column(name = "rate")
	public Double getRate()
	{
		return rate;
	}

	public void setRate(Double rate)
	{
		this.rate = rate;
	}
}
