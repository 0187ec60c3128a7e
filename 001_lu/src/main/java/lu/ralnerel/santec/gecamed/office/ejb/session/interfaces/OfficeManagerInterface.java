/*
 * The remote contract that clients call to load an office or a physician by id; the stateless
 * office manager bean implements it.
 */
package lu.ralnerel.santec.gecamed.office.ejb.session.interfaces;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;

/**
 * The office and its physicians.
 */
@Remote
public interface OfficeManagerInterface
{
	public Office getOffice(Integer id);

	public Physician getPhysician(Integer id);
}
