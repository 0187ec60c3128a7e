/*
 * Works out, on the client, how an update archive differs from the stored register. Callers pass
 * in the stored municipalities, localities and zips, call extractUpdateFiles, then process the
 * aliases, locality and ZIP code files in that order, and finally read the new localities, new
 * zips and obsolete zips. Names are compared trimmed and upper-cased through key, and zip entries
 * by code, locality id and street. Nothing is written here. Zip lines are matched only against the
 * stored localities, so new localities must be saved and passed in again through setLocalities
 * before processZIPCodeFile; otherwise their zip lines are skipped.
 */
package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressListener;

/**
 * Reads an address update file against the stored register and tells what to add and remove.
 * <p>
 * The update file is a zip archive of three UTF-8 text files, one entry a line, fields separated
 * by ';', lines starting with '#' skipped:
 * <ul>
 * <li>aliases.txt: alias;locality (another name used for a locality in the ZIP code file)</li>
 * <li>localities.txt: locality;municipality</li>
 * <li>zipcodes.txt: zip;locality;street (the street may be empty: the whole locality)</li>
 * </ul>
 * The ZIP code file lists the whole register: a stored ZIP code it no longer holds is obsolete.
 */
public class AddressUpdater
{
	public static final String c_AliasesFile = "aliases.txt";
	public static final String c_LocalityFile = "localities.txt";
	public static final String c_ZIPCodeFile = "zipcodes.txt";

	private final List<ProgressListener> m_Listeners = new ArrayList<ProgressListener>();
	/**
	 * Keyed by key(name), so lookups ignore case and surrounding spaces; a later municipality with
	 * the same key replaces an earlier one.
	 */
	private final Map<String, Municipality> m_Municipalities = new HashMap<String, Municipality>();
	private Collection<Locality> m_Localities = new ArrayList<Locality>();
	private final Map<String, Locality> m_LocalityByName = new HashMap<String, Locality>();
	private Collection<Zip> m_Zips = new ArrayList<Zip>();
	/**
	 * Maps an alias key to the locality name as written in the file, trimmed only; the target goes
	 * through key again when it is looked up.
	 */
	private final Map<String, String> m_Aliases = new HashMap<String, String>();
	/**
	 * Archive entries by base file name, each held whole in memory and parsed again on every call
	 * to lines.
	 */
	private final Map<String, byte[]> m_Files = new HashMap<String, byte[]>();
	private final Collection<Locality> m_NewLocalities = new ArrayList<Locality>();
	private final Collection<Zip> m_NewZips = new ArrayList<Zip>();
	private final Collection<Zip> m_ObsoleteZips = new ArrayList<Zip>();

	public void addProgressListener(ProgressListener listener)
	{
		m_Listeners.add(listener);
	}

	private void fireProgress(long line)
	{
		// One new event per line, carrying the 1-based count of data lines (blank and '#' lines
		// are not counted) and an empty message, sent to listeners in the order they were added,
		// on the calling thread.
		ImportProgress progress = new ImportProgress(this, line, "");
		for (ProgressListener listener : m_Listeners)
			listener.progressChanged(progress);
	}

	public void setMunicipalities(Collection<Municipality> municipalities)
	{
		m_Municipalities.clear();
		for (Municipality municipality : municipalities)
			m_Municipalities.put(key(municipality.getName()), municipality);
	}

	public void setLocalities(Collection<Locality> localities)
	{
		// Copies the collection, so changes the caller makes afterwards do not reach the lookup.
		m_Localities = new ArrayList<Locality>(localities);
		rebuildLookupTables();
	}

	public void setZips(Collection<Zip> zips)
	{
		m_Zips = new ArrayList<Zip>(zips);
	}

	/** Finds localities by name again, after they changed. */
	public void rebuildLookupTables()
	{
		m_LocalityByName.clear();
		for (Locality locality : m_Localities)
			m_LocalityByName.put(key(locality.getName()), locality);
	}

	private static String key(String name)
	{
		// Example: " Esch " becomes "ESCH". A null name becomes "", so null and empty names share
		// one key.
		return name == null ? "" : name.trim().toUpperCase();
	}

	/**
	 * Reads the archive.
	 *
	 * @throws IOException if it is not an address update file
	 */
	public void extractUpdateFiles(File updateFile) throws IOException
	{
		// Cleared first, so entries from an earlier archive do not survive.
		m_Files.clear();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(updateFile)))
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
				m_Files.put(new File(entry.getName()).getName(), in.readAllBytes());
		}
		// Checked after the whole archive has been read; any missing file fails the import with an
		// IOException.
		for (String name : new String[] { c_AliasesFile, c_LocalityFile, c_ZIPCodeFile })
		{
			if (!m_Files.containsKey(name))
				throw new IOException(updateFile.getName() + " is not an address update file: " + name + " is missing");
		}
	}

	private List<String[]> lines(String file)
	{
		List<String[]> lines = new ArrayList<String[]>();
		// Requires a successful extractUpdateFiles; otherwise the file's bytes are null.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new ByteArrayInputStream(m_Files.get(file)), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Only a '#' in the first column marks a comment. The -1 limit keeps trailing
				// empty fields: "1234;Town;" gives three fields, the last one empty.
				if (!line.isBlank() && !line.startsWith("#"))
					lines.add(line.split(";", -1));
			}
		}
		catch (IOException e)
		{
			// Wrapped as an unchecked exception, so the process methods declare nothing.
			throw new IllegalStateException(e);
		}
		return lines;
	}

	public Long getNumberOfLocalityFileLines()
	{
		// Parses the whole file again. The count equals the last line number processLocalityFile
		// fires, so it can serve as the progress maximum.
		return Long.valueOf(lines(c_LocalityFile).size());
	}

	public Long getNumberOfZIPCodeFileLines()
	{
		return Long.valueOf(lines(c_ZIPCodeFile).size());
	}

	public void processAliasesFile()
	{
		m_Aliases.clear();
		for (String[] fields : lines(c_AliasesFile))
		{
			// Lines with fewer than two fields are ignored, and a later alias for the same name
			// replaces an earlier one.
			if (fields.length >= 2)
				m_Aliases.put(key(fields[0]), fields[1].trim());
		}
	}

	/** Collects the localities of the file that are not stored yet. */
	public void processLocalityFile()
	{
		m_NewLocalities.clear();
		Set<String> seen = new HashSet<String>();
		long line = 0;
		for (String[] fields : lines(c_LocalityFile))
		{
			fireProgress(++line);
			String name = fields[0].trim();
			// Skips empty names, names already stored, and repeats within the file. For a repeat
			// the first line wins and its municipality is kept. Because of short-circuiting, seen
			// only records names that are not already stored.
			if (name.isEmpty() || m_LocalityByName.containsKey(key(name)) || !seen.add(key(name)))
				continue;
			Locality locality = new Locality();
			locality.setName(name);
			// A missing or unknown municipality leaves the new locality's municipality id null.
			Municipality municipality = fields.length > 1 ? m_Municipalities.get(key(fields[1])) : null;
			if (municipality != null)
				locality.setMunicipalityId(municipality.getId());
			m_NewLocalities.add(locality);
		}
	}

	public Collection<Locality> getNewLocalities()
	{
		// Returns the live list, which the next processLocalityFile call clears.
		return m_NewLocalities;
	}

	/** Compares the ZIP codes of the file with the stored ones: new and obsolete ZIP codes. */
	public void processZIPCodeFile()
	{
		m_NewZips.clear();
		m_ObsoleteZips.clear();
		Map<String, Zip> stored = new HashMap<String, Zip>();
		for (Zip zip : m_Zips)
			stored.put(zipKey(zip.getZip(), zip.getLocalityId(), zip.getStreet()), zip);
		Set<String> inFile = new HashSet<String>();
		long line = 0;
		for (String[] fields : lines(c_ZIPCodeFile))
		{
			fireProgress(++line);
			if (fields.length < 2)
				continue;
			String localityName = fields[1].trim();
			// The alias is tried first. Example: if aliases.txt maps "Old" to "New", a zip line
			// naming " old " is matched to the stored locality "New".
			String alias = m_Aliases.get(key(localityName));
			Locality locality = m_LocalityByName.get(key(alias != null ? alias : localityName));
			Integer code;
			try
			{
				// " 1234 " parses to 1234; a non-numeric code skips the line.
				code = Integer.valueOf(fields[0].trim());
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			// Lines whose locality is not stored are skipped and do not mark any stored zip as
			// present.
			if (locality == null)
				continue;
			// A missing third field counts as an empty street, the same as "".
			String street = fields.length > 2 ? fields[2].trim() : "";
			String zipKey = zipKey(code, locality.getId(), street);
			// inFile receives the key before the stored check, so a line matching a stored zip
			// still marks it as present. A repeated line is added only once.
			if (!inFile.add(zipKey) || stored.containsKey(zipKey))
				continue;
			Zip zip = new Zip();
			zip.setZip(code);
			zip.setLocalityId(locality.getId());
			zip.setStreet(street);
			m_NewZips.add(zip);
		}
		// Any stored zip that no accepted line named becomes obsolete, including one whose line
		// was skipped for a bad code or an unknown locality.
		for (Map.Entry<String, Zip> entry : stored.entrySet())
		{
			if (!inFile.contains(entry.getKey()))
				m_ObsoleteZips.add(entry.getValue());
		}
	}

	private static String zipKey(Integer zip, Integer localityId, String street)
	{
		// Example: code 1234, locality id 7 and street " main " give "1234|7|MAIN". A null street
		// and an empty street give the same key.
		return zip + "|" + localityId + "|" + key(street);
	}

	public Collection<Zip> getNewZips()
	{
		return m_NewZips;
	}

	public Collection<Zip> getObsoleteZips()
	{
		return m_ObsoleteZips;
	}
}
