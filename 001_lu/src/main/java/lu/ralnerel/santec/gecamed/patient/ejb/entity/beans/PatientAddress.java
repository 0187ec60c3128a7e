package lu.ralnerel.santec.gecamed.patient.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;

/**
 * An address of a patient; its type tells home from billing.
 */
@Entity
@Table(name = "address", schema = "patient")
public class PatientAddress extends GECAMedAddressBean implements Serializable
{
	/**
	 * Patient finds these by the types "home" and "billing". Any other type is reached only
	 * through the address set.
	 */
	private static final long serialVersionUID = 1L;
}
