package lu.ralnerel.santec.gecamed.core.utils.printing.ireport;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.GECAMedAddressBean;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressManagerInterface;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.BillingPrinterInterface;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientAddress;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Formats names, addresses, phones and dates for the printed reports; the templates reach it as
 * $P{utilFormatter}. Names and addresses are printed as entered (mode 0), in capitals (1) or with
 * capitalised words (2); an address in another country than the reference address (the
 * office's) gets the country's name.
 */
public class UtilFormatter implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so it is null after deserialization; locality then prints only the stored
	 * locality name.
	 */
	private transient AddressManagerInterface addressManager;
	private transient BillingPrinterInterface billingPrinter;
	private GECAMedAddressBean referenceAddress;
	private int addressPrintMode;
	private int patientNamePrintMode;
	private boolean forceOriginal;

	public UtilFormatter(AddressManagerInterface addressManager)
	{
		this.addressManager = addressManager;
	}

	/** Makes the country names known. */
	public void initTranslations()
	{
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.billing.utils.resources.ServerResources");
	}

	public void setReferenceAddress(GECAMedAddressBean referenceAddress)
	{
		this.referenceAddress = referenceAddress;
	}

	/** Sets the billing printer the formatter works for. */
	public void setBillingPrinter(BillingPrinterInterface billingPrinter)
	{
		this.billingPrinter = billingPrinter;
	}

	public void setAddressPrintMode(int addressPrintMode)
	{
		this.addressPrintMode = addressPrintMode;
	}

	public void setPatientNamePrintMode(int patientNamePrintMode)
	{
		this.patientNamePrintMode = patientNamePrintMode;
	}

	/** Prints originals even where a copy is asked for. */
	public void setForceOriginal(boolean forceOriginal)
	{
		this.forceOriginal = forceOriginal;
	}

	/** @return the mark a copy of an invoice bears, "" for an original */
	public String formatCopyMark(Boolean isCopy)
	{
		// A null flag counts as an original, and forceOriginal overrides any copy flag.
		return Boolean.TRUE.equals(isCopy) && !forceOriginal ? "COPIE" : "";
	}

	public String translateCountry(String country)
	{
		if (country == null)
			return "";
		String translated = Translatrix.getTranslationString("Country." + country);
		// A result still starting with the key's prefix counts as untranslated, so the stored
		// country is printed as it is.
		return translated.startsWith("Country.") ? country : translated;
	}

	/**
	 * Mode 1 gives capitals and mode 2 capitalised words. Any other mode returns the text
	 * unchanged; null gives "".
	 */
	private static String apply(String text, int mode)
	{
		if (text == null)
			return "";
		if (mode == 1)
			return text.toUpperCase();
		if (mode != 2)
			return text;
		StringBuilder words = new StringBuilder();
		boolean start = true;
		for (char c : text.toCharArray())
		{
			words.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			// A word starts after any non-letter, and the rest is lowercased, e.g. "jean-paul
			// o'NEIL" becomes "Jean-Paul O'Neil".
			start = !Character.isLetter(c);
		}
		return words.toString();
	}

	public String formatPhysicianName(Physician physician, boolean withTitle)
	{
		// The physician must not be null.
		String title = withTitle && physician.getTitle() != null ? physician.getTitle() + " " : "";
		// The family name is always in capitals, whatever the name print mode.
		return title + (physician.getFirstName() == null ? "" : physician.getFirstName() + " ")
				+ (physician.getName() == null ? "" : physician.getName().toUpperCase());
	}

	/**
	 * @param familyNameFirst - the family name before the first name
	 * @param withSocialSecurityNumber - the social security number after the name
	 */
	public String formatPatientName(Patient patient, boolean familyNameFirst, boolean withSocialSecurityNumber)
	{
		if (patient == null)
			return "";
		String surName = patient.getSurName() == null ? "" : patient.getSurName();
		String firstName = patient.getFirstName() == null ? "" : patient.getFirstName();
		// A missing part leaves a spare space, which the trim removes at either end.
		String name = familyNameFirst ? surName + " " + firstName : firstName + " " + surName;
		if (withSocialSecurityNumber && patient.getSocialSecurityNumber() != null)
			name += " (" + patient.formatSocialSecurityNumber() + ")";
		// The print mode applies to the whole text, the social security number included.
		return apply(name.trim(), patientNamePrintMode);
	}

	/** The patient answers for his own invoices. */
	public String formatGuarantorName(Patient patient, boolean familyNameFirst, boolean withSocialSecurityNumber)
	{
		return formatPatientName(patient, familyNameFirst, withSocialSecurityNumber);
	}

	/** @return the patient's billing address, else his home address, on several lines */
	public String formatGuarantorAddress(Patient patient)
	{
		// The patient must not be null. A patient with neither address gives "".
		PatientAddress address = patient.getBillingAddress();
		return formatAddress(address != null ? address : patient.getHomeAddress(), "\n");
	}

	public String formatPhysicianAddress(Physician physician)
	{
		return formatAddress(physician.getPhysicianAddress(), "\n");
	}

	public String formatPhysicianLine(Physician physician)
	{
		return formatAddress(physician.getPhysicianAddress(), ", ");
	}

	public String formatOfficeAddress(Office office)
	{
		return office == null ? "" : formatAddress(office.getLatestOfficeAddress(), "\n");
	}

	public String formatOfficeLine(Office office)
	{
		return office == null ? "" : formatAddress(office.getLatestOfficeAddress(), ", ");
	}

	/** @return the phone of the physician, else the office's */
	public String formatOfficePhones(Office office, Physician physician)
	{
		// The office must not be null unless the physician has a phone of his own.
		String phone = physician != null && physician.getPhone() != null ? physician.getPhone() : office.getPhone();
		return phone == null ? "" : "Tél. " + phone;
	}

	/** @return "locality, le date" with the office's locality */
	public String formatLocalityAndDate(Office office, Date date, String pattern)
	{
		// Office and date must not be null. E.g. the pattern "d MMMM yyyy" gives "Luxembourg, le
		// 31 janvier 2024".
		String locality = office.getLatestOfficeAddress() == null ? "" : locality(office.getLatestOfficeAddress());
		return locality + ", le " + new SimpleDateFormat(pattern, Locale.FRENCH).format(date);
	}

	private String locality(GECAMedAddressBean address)
	{
		// The locality is fetched only when the address holds just its id and a manager is set.
		if (address.getLocality() == null && address.getLocalityId() != null && addressManager != null)
		{
			Locality locality = addressManager.getLocality(address.getLocalityId());
			if (locality != null)
				return locality.getName();
		}
		return address.getLocality() == null ? "" : address.getLocality();
	}

	/** @return street and number, then zip and locality, then a foreign country, joined by the separator */
	public String formatAddress(GECAMedAddressBean address, String separator)
	{
		if (address == null)
			return "";
		StringBuilder text = new StringBuilder();
		// The number comes before the street, e.g. "12, rue ...".
		if (address.getStreetNumber() != null)
			text.append(address.getStreetNumber()).append(", ");
		text.append(address.getStreetName() == null ? "" : address.getStreetName()).append(separator);
		if (address.getZip() != null)
			text.append("luxembourg".equals(address.getCountry()) ? "L-" : "").append(address.getZip()).append(' ');
		text.append(locality(address));
		// With no reference address, any country is printed. Otherwise the country is printed only
		// when it differs, compared case-sensitively.
		if (address.getCountry() != null && (referenceAddress == null || !address.getCountry().equals(referenceAddress.getCountry())))
			text.append(separator).append(translateCountry(address.getCountry()));
		// The print mode also applies to the translated country name.
		return apply(text.toString(), addressPrintMode);
	}
}
