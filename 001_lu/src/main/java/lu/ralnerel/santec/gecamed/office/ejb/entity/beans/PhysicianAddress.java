/*
 * Gives a physician's address its own table, physician_address in the office schema; it declares
 * no columns of its own, so every persisted field comes from the inherited address bean.
 */
package lu.ralnerel.santec.gecamed.office.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;

/**
 * The work address of a physician.
 */
@Entity
@Table(name = "physician_address", schema = "office")
public class PhysicianAddress extends GECAMedAddressBean implements Serializable
{
	private static final long serialVersionUID = 1L;
}
