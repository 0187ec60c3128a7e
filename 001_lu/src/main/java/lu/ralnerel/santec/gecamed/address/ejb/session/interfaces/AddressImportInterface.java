/*
 * Remote contract for reading the full municipality, locality and ZIP code lists and for saving or
 * deleting single rows. Every method declares Exception, so remote callers must handle any
 * failure.
 */
package lu.ralnerel.santec.gecamed.address.ejb.session.interfaces;

import java.util.Collection;

import javax.ejb.Remote;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;

/**
 * Reads and writes the address register for its update.
 */
@Remote
public interface AddressImportInterface
{
	public Collection<Municipality> getAllMunicipalities() throws Exception;

	public Collection<Locality> getAllLocalities() throws Exception;

	public Collection<Zip> getAllZips() throws Exception;

	public Locality saveLocality(Locality locality) throws Exception;

	public Zip saveZip(Zip zip) throws Exception;

	public void deleteZip(Zip zip) throws Exception;
}
