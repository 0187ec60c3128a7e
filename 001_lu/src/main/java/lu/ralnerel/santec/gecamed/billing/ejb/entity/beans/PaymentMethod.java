/*
 * Maps a payment method row that holds only its name; a Settlement points at one through
 * payment_id.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A way of paying: cash, card, cheque...
 */
@Entity
@Table(name = "payment_method", schema = "billing")
public class PaymentMethod extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Free text; nothing here limits it to a fixed list of values.
	 */
	private String method;

	@Column(name = "method")
	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}
}
