/*
 * Maps an address of a laboratory to table laboratory_address in schema labo; its fields come from
 * GECAMedAddressBean and its laboratory_id key from Laboratory's mapping.
 */
package lu.ralnerel.santec.gecamed.labo.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;

/**
 * An address of a laboratory.
 */
@Entity
@Table(name = "laboratory_address", schema = "labo")
public class LaboratoryAddress extends GECAMedAddressBean implements Serializable
{
	private static final long serialVersionUID = 1L;
}
