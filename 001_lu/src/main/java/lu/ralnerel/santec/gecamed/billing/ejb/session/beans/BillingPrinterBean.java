/*
 * Builds JasperReports print objects for the billing module: single invoices, first and second
 * reminders, payment orders, statements, and lists of reminders, invoices, transactions, issued
 * invoices and activities. Most public create methods follow the same path. They initialise act
 * factors if needed and call setupFormatting to set the locale and configure the shared
 * UtilFormatter. They then fetch a template from the template manager and fill the caller's
 * parameter map through setCommonParameters plus the invoice and patient setters. Finally they
 * wrap the rows in a JRBeanCollectionDataSource and call JasperFillManager.fillReport. The office,
 * accounts, settlements, users, bailiff rates, name lookups and admin settings are fetched lazily
 * into instance fields and reused by later calls on the same bean instance. Bailiff lookup
 * resolves a Luxembourg billing address to a locality, then a municipality, then the bailiff
 * assigned to it.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.session.beans;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJB;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressManagerInterface;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Account;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Activity;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Bailiff;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.BailiffRate;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.InvoiceStub;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Settlement;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Statement;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Transaction;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.AccountingInterface;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.BillingPrinterInterface;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.InvoiceInterface;
import lu.ralnerel.santec.gecamed.billing.ejb.session.interfaces.SettlementInterface;
import lu.ralnerel.santec.gecamed.billing.utils.ActReportField;
import lu.ralnerel.santec.gecamed.billing.utils.InvoiceReportField;
import lu.ralnerel.santec.gecamed.billing.utils.InvoiceWorkflow;
import lu.ralnerel.santec.gecamed.billing.utils.StatementReportField;
import lu.ralnerel.santec.gecamed.billing.utils.TimeSpan;
import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.Template;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.GECAMedSessionBean;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.TemplateManagerInterface;
import lu.ralnerel.santec.gecamed.core.utils.AccidentNumberFormatter;
import lu.ralnerel.santec.gecamed.core.utils.printing.ireport.UtilFormatter;
import lu.ralnerel.santec.gecamed.core.utils.printing.ireport.UtilSettings;
import lu.ralnerel.santec.gecamed.core.utils.querybuilder.Group;
import lu.ralnerel.santec.gecamed.core.utils.querybuilder.HibernateCondition;
import lu.ralnerel.santec.gecamed.core.utils.querybuilder.HibernateOperator;
import lu.ralnerel.santec.gecamed.core.utils.querybuilder.HibernateProperty;
import lu.ralnerel.santec.gecamed.core.utils.querybuilder.HibernateQueryFactory;
import lu.ralnerel.santec.gecamed.core.utils.querybuilder.WhereClause;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Office;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.office.ejb.session.interfaces.OfficeManagerInterface;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Insurance;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.PatientAddress;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.entity.beans.GecamedUser;
import lu.ralnerel.santec.gecamed.usermanagement.ejb.session.interfaces.LoginInterface;
import lu.ralnerel.santec.i18n.Relocalizable;
import lu.ralnerel.santec.i18n.Translatrix;
import lu.ralnerel.santec.numberwriter.NumberWriter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.log4j.Level;

/**
 * Remote stateless session bean; the lazily filled fields below live on the pooled instance, so
 * values cached by one call stay visible to later calls served by that instance until
 * releaseCachedObjects resets them.
 */
@Remote(BillingPrinterInterface.class)
@Stateless
public class BillingPrinterBean 
extends GECAMedSessionBean 
implements BillingPrinterInterface, Relocalizable
{
	@EJB
	InvoiceInterface m_InvoiceInterface;
	@EJB
	TemplateManagerInterface m_TemplateManager;
	@EJB
	OfficeManagerInterface m_OfficeManager;
	@EJB
	LoginInterface m_LoginBean;
	@EJB
	SettlementInterface m_SettlementBean;
	@EJB
	AccountingInterface m_AccountingBean;
	@EJB
	AddressManagerInterface m_AddressManager;
	@EJB
	ListManagerInterface m_ListManager;
	
	/**
	 * Created in postConstruct as dd/MM/yyyy; used for invoice, reminder, letter and verification
	 * dates placed into report parameters as strings.
	 */
	private DateFormat m_DateFormat = null;
	/**
	 * Fixed to exactly two fraction digits in postConstruct, so a balance of 12.5 is printed with
	 * the fraction "50"; used only for payment order amounts and the bailiff rate.
	 */
	private NumberFormat m_NumberFormat = null;
	/**
	 * Cache for fetchMedicalOffice; null means "not fetched yet" and also the result after a
	 * failed fetch, so a failed fetch is retried on the next call.
	 */
	private Office m_MedicalOffice = null;
	/**
	 * Lazy caches filled by their get methods; each stays null if the fetch failed or found
	 * nothing.
	 */
	private Collection<BailiffRate> m_BailiffRates = null;
	private Collection<Settlement> m_Settlements = null;
	private Collection<GecamedUser> m_Users = null;
	/**
	 * Maps user id to user for the "cashiers" report parameter; built once by getUserLookup.
	 */
	private HashMap<Integer, GecamedUser> m_UserLookup = null;
	/**
	 * Maps physician id to the formatted physician name; passed to list reports as the
	 * "physicians" parameter.
	 */
	private HashMap<Integer, String> m_PhysicianLookup = null;
	private List<Account> m_Accounts = null;
	/**
	 * Maps invoice state number to its translated label; rebuilt by relocalize and handed to the
	 * issued-invoice list as "states".
	 */
	private HashMap<Integer, String> m_InvoiceStates = null;
	/**
	 * Admin-setting flags read once through m_LoginBean; null means "not read yet". A setting that
	 * is not a Boolean falls back to FALSE, except leading zeros, which falls back to TRUE.
	 */
	private Boolean m_MaidenIsMarriedName = null;
	private Boolean m_SplitBilling = null;
	private Boolean m_ShortInvoiceNumbers = null;
	private Boolean m_UseLeadingZeros = null;
	/**
	 * Shared by printUpperCaseAddresses and capitalizeWords: 1 selects upper-case addresses, 2
	 * capitalised words, and any other value (or a non-Integer setting, stored as -1) the plain
	 * style.
	 */
	private Integer m_AddressStyle = null;
	
	/**
	 * Static, so one map is shared by every instance of the bean; postConstruct only creates it
	 * when no instance has done so yet.
	 */
	private static HashMap<String, JasperReport> m_CompiledReports = null;
	
	/**
	 * Notice type codes for createNoticePrintObject and createReport; values below
	 * c_PrintPaymentOrder are treated as letters, and c_PrintPaymentOrder as a payment order.
	 */
	public static final int c_PrintInvoice = 0;
	public static final int c_PrintFirstNotice = 1;
	public static final int c_PrintLastNotice = 2;
	public static final int c_PrintPaymentOrder = 3;
	
	/**
	 * Template type strings; getUnjoinableReportsForType maps "first_notice" to reminder type 1
	 * and every other string to type 2.
	 */
	public static final String c_FirstNoticeTemplateType = "first_notice";
	public static final String c_SecondNoticeTemplateType = "second_notice";
	/**
	 * Placeholder text printed when a value such as a physician, social security number, account
	 * list or health insurance is missing.
	 */
	public static final String c_NotAvailable = "inconnu";
	public static final String c_CRLF = "\r\n";
	/**
	 * Scopes for getSettlementLookup: all settlement methods, only those with a payment, or only
	 * those with a transfer account.
	 */
	private static final int c_AllSettlements = 0;
	private static final int c_OnlyPayments = 1;
	private static final int c_OnlyTransfers = 2;
	
	/**
	 * Field names a reminder template must declare for canReportJoinReminders to report it as able
	 * to join several invoices in one letter.
	 */
	private static final String c_ImportantReportFields[] = {
		"invoiceNumber", "formatedDate", "balance"
	};
	
	/**
	 * Used with matches(), so the whole ZIP text must be exactly four digits; the $ anchor adds
	 * nothing beyond that.
	 */
	private static Pattern c_ZipPattern = Pattern.compile("(\\d{4})$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Shared formatter for names, addresses, phones and countries; setupFormatting reconfigures it
	 * before each report, so its modes reflect the latest call.
	 */
	private UtilFormatter m_Formatter;
	
	/**
	 * Maps insurance id to acronym for the "insurances" parameter; filled once on first use.
	 */
	private HashMap<Integer, String> m_InsuranceLookup;
	
	/**
	 * Runs once when the class loads, so the billing locales and server resources are registered
	 * before any instance translates state names in relocalize.
	 */
	static
	{
		Translatrix.loadSupportedLocales("lu.ralnerel.santec.gecamed.billing.utils.resources.supportedLocales");
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.billing.utils.resources.ServerResources");
	}
	
	@PostConstruct
	public void postConstruct()
	{
		if(m_DateFormat == null)
			m_DateFormat = new SimpleDateFormat("dd/MM/yyyy", Translatrix.getLocale());
		if(m_NumberFormat == null)
		{
			m_NumberFormat = NumberFormat.getNumberInstance();
			m_NumberFormat.setMaximumFractionDigits(2);
			m_NumberFormat.setMinimumFractionDigits(2);
		}
		if(m_CompiledReports == null)
			m_CompiledReports = new HashMap<>();
		
		m_Formatter = new UtilFormatter(m_AddressManager);
		m_Formatter.initTranslations();
		
		relocalize();
	}

	/**
	 * Turns a ZIP string into the integer used by the Zip query; any input that is not exactly
	 * four digits yields 0. For example "1234" gives 1234, while "L-1234" does not match and gives
	 * 0. The input must not be null.
	 */
	private Integer parseZipCode(String p_ZIP)
	{
		Integer l_ZipCode = 0;
		Matcher l_ZipMatcher = c_ZipPattern.matcher(p_ZIP);
		if(l_ZipMatcher.matches())
		{
			try
			{
				l_ZipCode = Integer.parseInt(l_ZipMatcher.group(1));
			} catch (NumberFormatException p_Exception)
			{
				l_ZipCode = 0;
			}
		}
		return l_ZipCode;
	}

	/**
	 * Removes pairs of transactions that cancel each other so only effective ones remain; null
	 * input gives null, and the caller's collection is left untouched because the work happens on
	 * a new ArrayList.
	 */
	private Collection<Transaction> filterEffectiveTransactions(Collection<Transaction> p_Transactions)
	{
		boolean l_Break = false;
		
		if(p_Transactions == null)
			return null;
		
		ArrayList<Transaction> l_Transactions = new ArrayList<>();
		l_Transactions.addAll(p_Transactions);
		
		// drop pairs of transactions where a following one of the same settlement and date cancels the current one
		for(int l_CurrentIndex = 0; l_CurrentIndex < l_Transactions.size(); l_CurrentIndex++)
		{
			Transaction l_Transaction = l_Transactions.get(l_CurrentIndex);
			
			l_Break = false;
			// The look-ahead only scans the run of transactions directly following the current one
			// with the same settlement id and date; the first transaction outside that run stops
			// the scan, so cancelling pairs must be adjacent within such a run.
			for(int l_LookAheadIndex = l_CurrentIndex + 1;
				l_LookAheadIndex < l_Transactions.size() && !l_Break;
				l_LookAheadIndex++)
			{
				Transaction l_Candidate = l_Transactions.get(l_LookAheadIndex);
				
				if(l_Candidate.getSettlementId().equals(l_Transaction.getSettlementId()) &&
				   l_Candidate.getSettlementDate().equals(l_Transaction.getSettlementDate()))
				{
					// On a match, the later index is removed first so the current index still
					// points at the right element. Both indices are then decremented, so the outer
					// loop's increment revisits the element that slid into the current slot. For
					// example, [A, B, C] with B cancelling A becomes [C], the current index goes
					// to -1, and the loop then examines C at 0.
					if(l_Transaction.canceledBy(l_Candidate))
					{
						l_Transactions.remove(l_LookAheadIndex--);
						l_Transactions.remove(l_CurrentIndex--);
						l_Break = true;
					}
				}
				else
				{
					l_Break = true;
				}
					
			}
		}
		return l_Transactions;
	}
	
	/**
	 * Loads a template by bean name only, without a physician or date, for office-wide list
	 * reports.
	 */
	private JasperReport getStandardReport(String p_TemplateBeanName)
	{
		return m_TemplateManager.findTemplate(p_TemplateBeanName);
	}

	/**
	 * Reads the office with id 1 as the medical office. A missing row gives null silently; any
	 * other failure is logged and also gives null.
	 */
	private Office fetchMedicalOffice()
	{
		Office l_MedicalOffice = null;
		
		try
		{
			l_MedicalOffice = m_OfficeManager.getOffice(1);
		} catch (NoResultException p_Exception)
		{
			l_MedicalOffice = null;
		} catch (Exception p_Exception)
		{
			l_MedicalOffice = null;
			log(Level.ERROR, "Failed to fetch Medical Office!", p_Exception);
		}
		return l_MedicalOffice;
	}

	/**
	 * Runs the named query for all bailiff rates; failures give null, and getBailiffRateForInvoice
	 * treats null as "no rates" and returns 0.
	 */
	private Collection<BailiffRate> fetchBailiffRates()
	{
		Collection<BailiffRate> l_BailiffRates = null;
		
		try
		{
			l_BailiffRates = (Collection<BailiffRate>)m_EntityManager.createNamedQuery("getAllBailiffRates").getResultList();
		} catch (NoResultException p_Exception)
		{
			l_BailiffRates = null;
		} catch (Exception p_Exception)
		{
			l_BailiffRates = null;
			log(Level.ERROR, "Failed to fetch Bailiff Rates!", p_Exception);
		}
		
		return l_BailiffRates;
	}

	/**
	 * Unlike fetchBailiffRates, a general failure here leaves the local variable at its initial
	 * null, so the result is the same null after logging.
	 */
	private List<Account> fetchAccounts()
	{
		List<Account> l_Accounts = null;
		try
		{
			l_Accounts = (List<Account>)m_EntityManager.createNamedQuery("getAllActiveAcconts").getResultList();
		} catch (NoResultException p_Exception)
		{
			l_Accounts = null;
		} catch (Exception p_Exception)
		{
			log(Level.ERROR, "Failed to fetch Accounts!", p_Exception);
		}
		return l_Accounts;
	}
	
	private Collection<Settlement> fetchSettlements()
	{
		Collection<Settlement> l_Settlements = null;
		try
		{
			l_Settlements = m_SettlementBean.getAllSettlements();
		} catch (NoResultException p_Exception)
		{
			l_Settlements = null;
		} catch (Exception p_Exception)
		{
			log(Level.ERROR, "Failed to fetch Settlement Methods!", p_Exception);
		}
		return l_Settlements;
	}
	
	private Collection<GecamedUser> fetchUsers()
	{
		Collection<GecamedUser> l_Users = null;
		
		try
		{
			l_Users = m_LoginBean.getAllUsers();
		} catch (NoResultException p_Exception)
		{
			l_Users = null;
		}
		catch (Exception p_Exception)
		{
			log(Level.ERROR, "Failed to fetch Users!", p_Exception);
		}
		return l_Users;
	}
	
	/**
	 * Delegates to the invoice bean to load the invoice's patient and returns the instance it
	 * hands back, which callers must use instead of their original reference; null passes straight
	 * through.
	 */
	private Invoice fetchPatientForInvoice(Invoice p_Invoice)
	throws Exception
	{
		if(p_Invoice == null)
			return null;
		
		p_Invoice = m_InvoiceInterface.fetchPatientForInvoice(p_Invoice);

		return p_Invoice;
	}
	
	/**
	 * Returns the name of the bailiff responsible for the patient's address. When the address is
	 * outside Luxembourg, or when any lookup step finds nothing, it returns a space plus the
	 * translated country if returnCountryIfForeigner is set, otherwise null. A patient with
	 * neither a billing nor a home address always yields null.
	 */
	public String getBailiffForPatient(Patient patient, boolean returnCountryIfForeigner) throws Exception
	{
		Bailiff l_Bailiff = null;
		
		if(patient == null) return null;
		
		PatientAddress l_BillingAddress = patient.getBillingAddress();
		if(l_BillingAddress == null)
			l_BillingAddress = patient.getHomeAddress();
		if(l_BillingAddress == null)
			return null;
		
		// The country must equal the exact lower-case string "luxembourg"; any other value,
		// including null, is handled as a foreign address.
		if(!"luxembourg".equals(l_BillingAddress.getCountry()))
		{
			if(returnCountryIfForeigner) {
				return " " + m_Formatter.translateCountry(l_BillingAddress.getCountry());
			}
			else return null;
		}
		
		try
		{
			Locality l_Locality;
			// When the address has no stored locality id, the locality is matched by name and ZIP
			// first, then by name alone, then by ZIP alone; the first match wins.
			if(l_BillingAddress.getLocalityId() == null)
			{
				l_Locality = fetchLocalityByNameAndZip(l_BillingAddress.getLocality(), l_BillingAddress.getZip());
				if(l_Locality == null)
					l_Locality = fetchLocalityByNameAndZip(l_BillingAddress.getLocality(), null);
				if(l_Locality == null)
					l_Locality = fetchLocalityByNameAndZip(null, l_BillingAddress.getZip());
			}
			else
			{
				l_Locality = m_EntityManager.find(Locality.class, l_BillingAddress.getLocalityId());
			}
			
			if(l_Locality == null) 
			{
				if(returnCountryIfForeigner) {
					return " " + m_Formatter.translateCountry(l_BillingAddress.getCountry());
				}
				else return null;
			}
			
				
			Municipality l_Municipality = m_EntityManager.find(Municipality.class, l_Locality.getMunicipalityId());
			if(l_Municipality == null) 
			{
				if(returnCountryIfForeigner) {
					return " " + m_Formatter.translateCountry(l_BillingAddress.getCountry());
				}
				else return null;				
			}
			
			// getSingleResult throws NoResultException when no bailiff is assigned to the
			// municipality, which the first catch turns into null and then the country or null
			// fallback below.
			l_Bailiff = (Bailiff)(m_EntityManager.createNamedQuery("getBailiffByMunicipality")
				.setParameter("municipality", l_Municipality).getSingleResult());
		} catch (NoResultException p_Exception)
		{
			l_Bailiff = null;
		} catch (Exception p_Exception)
		{
			l_Bailiff = null;
			log(Level.ERROR, "Failed to fetch Bailiff for patient " + patient, p_Exception);
		}
		
		if(l_Bailiff == null) 
		{
			if(returnCountryIfForeigner) {
				return " " + m_Formatter.translateCountry(l_BillingAddress.getCountry());
			}
			else return null;
		}
		
		return l_Bailiff.getName();
		
	}
	
	/**
	 * Same address-to-bailiff resolution as getBailiffForPatient, but it returns the Bailiff
	 * entity and returns null for every foreign or unresolved case; used to choose and fill
	 * payment order templates.
	 */
	public Bailiff fetchBailiffForInvoice(Invoice p_Invoice)
	throws Exception
	{
		Bailiff l_Bailiff = null;
		
		if(p_Invoice == null || p_Invoice.getPatient() == null)
			return null;
		
		try
		{
			PatientAddress l_BillingAddress = p_Invoice.getPatient().getBillingAddress();
			if(l_BillingAddress == null)
				l_BillingAddress = p_Invoice.getPatient().getHomeAddress();
			if(l_BillingAddress == null)
				return null;
			if(!"luxembourg".equals(l_BillingAddress.getCountry()))
				return null;
			
			Locality l_Locality;
			if(l_BillingAddress.getLocalityId() == null)
			{
				l_Locality = fetchLocalityByNameAndZip(l_BillingAddress.getLocality(), l_BillingAddress.getZip());
				if(l_Locality == null)
					l_Locality = fetchLocalityByNameAndZip(l_BillingAddress.getLocality(), null);
				if(l_Locality == null)
					l_Locality = fetchLocalityByNameAndZip(null, l_BillingAddress.getZip());
			}
			else
			{
				l_Locality = m_EntityManager.find(Locality.class, l_BillingAddress.getLocalityId());
			}
			
			if(l_Locality == null) return null;
				
			Municipality l_Municipality = m_EntityManager.find(Municipality.class, l_Locality.getMunicipalityId());
			if(l_Municipality == null) return null;
			
			l_Bailiff = (Bailiff)(m_EntityManager.createNamedQuery("getBailiffByMunicipality")
				.setParameter("municipality", l_Municipality).getSingleResult());
		} catch (NoResultException p_Exception)
		{
			l_Bailiff = null;
		} catch (Exception p_Exception)
		{
			l_Bailiff = null;
			log(Level.ERROR, "Failed to fetch Bailiff for invoice " + p_Invoice.formatInvoiceNumber(false, true), p_Exception);
		}
		
		return l_Bailiff;
	}
	
	/**
	 * Finds one Locality by case-insensitive name, by ZIP through a join on Zip, or both combined
	 * with AND; passing neither returns null without querying.
	 */
	private Locality fetchLocalityByNameAndZip(String p_Name, String p_ZIP)
	{	
		if(p_Name == null && p_ZIP == null)
			return null;
		
		String l_QueryString = "SELECT DISTINCT OBJECT(o) FROM Locality o";
		
		WhereClause l_WhereClause = new WhereClause();
		l_WhereClause.setOperator(HibernateOperator.c_AndOperator);
		
		if(p_Name != null)
		{
			HibernateCondition l_Condition = new HibernateCondition(	
				"name", HibernateOperator.c_EqualOperator, "localityName", p_Name);
			l_Condition.setCaseSensitive(false);
			l_WhereClause.addCondition(l_Condition);
		}
		
		if(p_ZIP != null)
		{
			// Adding the Zip entity to the FROM clause makes it a cross join; the group below
			// keeps only Zip rows whose code equals the parsed ZIP and whose localityId equals the
			// id property, which ties them to the locality.
			l_QueryString += ", Zip z";
			
			Group l_ZipGroup = new Group();
			l_ZipGroup.setOperator(HibernateOperator.c_AndOperator);
						
			HibernateCondition l_Condition = new HibernateCondition(
				"zip", HibernateOperator.c_EqualOperator, "zipCode", parseZipCode(p_ZIP));
			l_Condition.setEntity("z");
			l_ZipGroup.addCondition(l_Condition);
			
			HibernateProperty l_LocalityIdProperty = new HibernateProperty("id");
			l_Condition = new HibernateCondition(
				"localityId", HibernateOperator.c_EqualOperator, l_LocalityIdProperty);
			l_Condition.setEntity("z");
			l_ZipGroup.addCondition(l_Condition);
			
			l_WhereClause.addGroup(l_ZipGroup);
		}
		
		Locality l_Locality;
		try
		{
			Query l_Query = HibernateQueryFactory.buildQueryFromWhereClause(m_EntityManager, l_QueryString, l_WhereClause);
			// Limiting to one row lets getSingleResult return the first match instead of failing
			// when several localities share the name or ZIP.
			l_Query.setMaxResults(1);
			l_Locality = (Locality)l_Query.getSingleResult();
		} catch (NoResultException p_Exception)
		{
			l_Locality = null;
		} catch (Exception p_Exception)
		{
			log(Level.ERROR, "Error while fetch Locality by Name And/Or Zip!", p_Exception);
			l_Locality = null;
		}
		
		return l_Locality;
	}
	
	/**
	 * Loads transactions of one physician for the period, optional cashier and allowed settlement
	 * ids; any failure is logged and rethrown as a RuntimeException, so the list report fails
	 * instead of printing empty.
	 */
	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	private Collection<Transaction> fetchTransactionsForPhysician(
		Physician p_Physician, Date p_FromDate, Date p_UntilDate, 
		GecamedUser p_Cashier, HashMap<Integer, Settlement> p_Settlements) 
	{
		Collection<Transaction> l_Transactions = null;
		
		try
		{
			l_Transactions =  m_AccountingBean.getTransactionsForPhysician(
				p_Physician, p_FromDate, p_UntilDate, p_Cashier, getSettlementIDs(p_Settlements));
		} catch (Exception p_Exception)
		{
			log(Level.ERROR, "Failed to fetch Transactions for Physician!", p_Exception);
			throw new RuntimeException("Failed to fetch Transactions for Physician!", p_Exception);
		}
		return l_Transactions;	
	}
	
	/**
	 * Office-wide counterpart of fetchTransactionsForPhysician with the same filters and the same
	 * rethrow on failure.
	 */
	@SuppressWarnings("unchecked")
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	private Collection<Transaction> fetchTransactionsForOffice(Date p_FromDate, Date p_UntilDate, 
		GecamedUser p_Cashier, HashMap<Integer, Settlement> p_Settlements) 
	{
		Collection<Transaction> l_Transactions = null;
		
		try
		{
			l_Transactions =  m_AccountingBean.getTransactionsForOffice(
				p_FromDate, p_UntilDate, p_Cashier, getSettlementIDs(p_Settlements));
		} catch (Exception p_Exception)
		{
			log(Level.ERROR, "Failed to fetch Transactions for Office!", p_Exception);
			throw new RuntimeException("Failed to fetch Transactions for Office!", p_Exception);
		}
		return l_Transactions;
	}
	
	private Office getMedicalOffice()
	{
		if(m_MedicalOffice == null)
			m_MedicalOffice = fetchMedicalOffice();
		
		return m_MedicalOffice;
	}
	
	/**
	 * Uses the office UCM code unless it is null or equals "000000-00", which the code treats like
	 * an absent code; in that case it falls back to the physician's code. For example, an office
	 * code "000000-00" with a physician whose billing code is null takes the physician's own UCM
	 * code.
	 */
	private String getOfficeUCM(Office p_Office, Physician p_Physician)
	{
		String ucm = null;
		
		if((p_Office != null) && (p_Office.getUcmCode() != null) && (!"000000-00".equals(p_Office.getUcmCode())))
		{
			ucm = p_Office.getUcmCode();
		}

		if (ucm == null)
		{
			ucm = getPhysicianUCM(p_Physician);
		}
		
		return ucm;
	}
	
	/**
	 * Prefers the physician's billing UCM code, then the plain UCM code; a null physician, or one
	 * with neither code set, yields "000000-00".
	 */
	private String getPhysicianUCM(Physician p_Physician)
	{
		String l_PhysicianUCM = "000000-00";
		
		if(p_Physician != null)
		{
			if((p_Physician.getUcmFacturation() != null) && (!"000000-00".equals(p_Physician.getUcmFacturation())))
			{
				l_PhysicianUCM = p_Physician.getUcmFacturation();
			}
			else if (p_Physician.getUcmCode() != null)
			{
				l_PhysicianUCM = p_Physician.getUcmCode();
			}
		}
		
		return l_PhysicianUCM;
	}
	
	public List<Account> getAccounts()
	{
		if(m_Accounts == null)
			m_Accounts = fetchAccounts();
		
		return m_Accounts;
	}
	
	/**
	 * Returns the accounts without a holder, which are shared by everyone, plus those held by the
	 * given physician; with a null physician only holderless accounts are returned. getAccounts
	 * must not return null here, since its size is read directly.
	 */
	public List<Account> getAccounts(Physician p_Physician)
	{
		List<Account> l_AllAccounts = getAccounts();
		List<Account> l_PhysicianAccounts = new ArrayList<Account>(l_AllAccounts.size());
		
		for(Account l_Account : l_AllAccounts)
		{
			if(l_Account.getHolder() == null || (p_Physician != null && l_Account.getHolder().equals(p_Physician)))
				l_PhysicianAccounts.add(l_Account);
		}
		
		return l_PhysicianAccounts;
	}
	
	public Collection<BailiffRate> getBailiffRates()
	{
		if(m_BailiffRates == null)
			m_BailiffRates = fetchBailiffRates();
		return m_BailiffRates;
	}
	
	private Collection<Settlement> getSettlements()
	{
		if(m_Settlements == null)
			m_Settlements = fetchSettlements();
		return m_Settlements;
	}
	
	/**
	 * Picks the rate of the first bailiff rate band containing the invoice balance; an upper
	 * threshold of 0 or less means the band has no upper limit. For example, with bands [0–100 →
	 * 10] and [100–open → 20], a balance of 150 gives 20. The loop only stops on a non-zero rate,
	 * so a matching band with rate 0 lets later bands be checked.
	 */
	public double getBailiffRateForInvoice(Invoice p_Invoice)
	throws Exception
	{
		double l_Rate = 0d;
		
		if(p_Invoice == null)
			return l_Rate;
		
		Collection<BailiffRate> l_BailiffRates = getBailiffRates();
		
		if(l_BailiffRates != null)
		{
			Iterator<BailiffRate> l_RateIterator = l_BailiffRates.iterator();
			while(l_RateIterator.hasNext() && l_Rate == 0d)
			{
				BailiffRate l_BailiffRate = l_RateIterator.next();
				if(p_Invoice.getBalance() >= l_BailiffRate.getLowerThreshold() &&
				   (l_BailiffRate.getUpperThreshold() <= 0d || 
					p_Invoice.getBalance() <= l_BailiffRate.getUpperThreshold()))
					l_Rate = l_BailiffRate.getRate();
			}
		}
		
		return l_Rate;
	}
	
	/**
	 * Built once from the physician list reference; ids map to the same formatted names used in
	 * headers.
	 */
	private HashMap<Integer, String> getPhysicianLookup()
	{
		if(m_PhysicianLookup != null) return m_PhysicianLookup;
		
		m_PhysicianLookup = new HashMap<Integer, String>();
		Collection<Physician> l_Physicians = m_ListManager.getListReference(Physician.class);
		if(l_Physicians != null)
		{
			Iterator<Physician> l_PhysicianIterator = l_Physicians.iterator();
			while(l_PhysicianIterator.hasNext())
			{
				Physician l_Physician = l_PhysicianIterator.next();
				m_PhysicianLookup.put(l_Physician.getId(), formatPhysicianName(l_Physician)); 
			}
		}
		return m_PhysicianLookup;
	}

	private HashMap<Integer, String> getInsuranceLookup()
	{
		if(m_InsuranceLookup != null) return m_InsuranceLookup;
		
		m_InsuranceLookup = new HashMap<Integer, String>();
		Collection<Insurance> l_Insurances = m_ListManager.getListReference(Insurance.class);
		if(l_Insurances != null)
		{
			Iterator<Insurance> l_InsuranceIterator = l_Insurances.iterator();
			while(l_InsuranceIterator.hasNext())
			{
				Insurance l_Insurance = l_InsuranceIterator.next();
				m_InsuranceLookup.put(l_Insurance.getId(), l_Insurance.getAcronym());
			}
		}
		return m_InsuranceLookup;
	}
	
	/**
	 * Builds a new id-to-settlement map on every call from the cached settlement list, filtered by
	 * scope.
	 */
	private HashMap<Integer, Settlement> getSettlementLookup(int p_Scope)
	{
		Collection<Settlement> l_Settlements = null;
		HashMap<Integer, Settlement> l_SettlementLookup = new HashMap<Integer, Settlement>();
		
		l_Settlements = getSettlements();
		if(l_Settlements != null)
		{
			Iterator<Settlement> l_SettlementIterator = l_Settlements.iterator();
			while(l_SettlementIterator.hasNext())
			{
				Settlement l_Settlement = l_SettlementIterator.next();
				switch(p_Scope)
				{
				case c_AllSettlements:
					break;
				case c_OnlyPayments:
					// This continue applies to the enclosing while loop, so a filtered-out
					// settlement skips the put below rather than just leaving the switch.
					if(l_Settlement.getPayment() == null)
						continue;
					break;
				case c_OnlyTransfers:
					if(l_Settlement.getTransferAccount() == null)
						continue;
					break;
				}
				l_SettlementLookup.put(l_Settlement.getId(), l_Settlement);
			}
			
			return l_SettlementLookup;
		}
		else return l_SettlementLookup;
	}
	
	/**
	 * Fetches all users once and indexes them by id; when the fetch fails the empty map is cached,
	 * so the report prints without cashier names until the caches are released.
	 */
	private HashMap<Integer, GecamedUser> getUserLookup()
	{
		if(m_UserLookup != null) return m_UserLookup;
		
		m_UserLookup = new HashMap<Integer, GecamedUser>();
		
		m_Users = fetchUsers();
		if(m_Users != null)
		{
			m_UserLookup = new HashMap<Integer, GecamedUser>();
			Iterator<GecamedUser> l_UserIterator = m_Users.iterator();
			while(l_UserIterator.hasNext())
			{
				GecamedUser l_User = l_UserIterator.next();
				m_UserLookup.put(l_User.getId(), l_User);
			}
		}
		return m_UserLookup;
	}
	
	/**
	 * Collects the ids of the settlements in the map; the map must not be null, and an empty map
	 * gives an empty id list.
	 */
	private Collection<Integer> getSettlementIDs(HashMap<Integer, Settlement> p_Settlements)
	{
		Collection<Integer> l_SettlementIDs = new ArrayList<Integer>();
		
		Iterator<Settlement> l_SettlementIterator = p_Settlements.values().iterator();
		while(l_SettlementIterator.hasNext())
		{
			l_SettlementIDs.add(l_SettlementIterator.next().getId());
		}
		return l_SettlementIDs;
	}
	
	/**
	 * Reads the administrative elements setting that decides whether a maiden name is treated as
	 * the married name; setupFormatting and the statement builder push it into Activity,
	 * InvoiceStub and Transaction.
	 */
	private boolean maidenNameIsMarriedName()
	{
		if(m_MaidenIsMarriedName == null)
		{
			Object l_Value = m_LoginBean.getAdminSettingValue("AdministrativeElementsPlugin", "MAIDEN_CONFIG");
			if(l_Value instanceof Boolean)
				m_MaidenIsMarriedName = (Boolean)l_Value;
			else
				m_MaidenIsMarriedName = Boolean.FALSE;
		}
		return m_MaidenIsMarriedName;
	}
	
	/**
	 * True when billing is done per physician; setCommonParameters then uses that physician's UCM
	 * code, accounts and name instead of the office-wide values.
	 */
	private boolean splitBilling()
	{
		if(m_SplitBilling == null)
		{
			Object l_Value = m_LoginBean.getAdminSettingValue("Billing", "BillingPerPhysician");
			if(l_Value instanceof Boolean)
				m_SplitBilling = (Boolean)l_Value;
			else
				m_SplitBilling = Boolean.FALSE;
		}
		return m_SplitBilling;
	}	
	
	private boolean shortInvoiceNumbers()
	{
		if(m_ShortInvoiceNumbers == null)
		{
			Object l_Value = m_LoginBean.getAdminSettingValue("Billing", "ShortInvoiceNumbers");
			if(l_Value instanceof Boolean)
				m_ShortInvoiceNumbers = (Boolean)l_Value;
			else
				m_ShortInvoiceNumbers = Boolean.FALSE;
		}
		return m_ShortInvoiceNumbers;
	}
	
	/**
	 * Defaults to TRUE when the setting is missing or not a Boolean, unlike the other billing
	 * flags.
	 */
	private boolean useLeadingZeros()
	{
		if(m_UseLeadingZeros == null)
		{
			Object l_Value = m_LoginBean.getAdminSettingValue("Billing", "UseLeadingZeros");
			if(l_Value instanceof Boolean)
				m_UseLeadingZeros = (Boolean)l_Value;
			else
				m_UseLeadingZeros = Boolean.TRUE;
		}
		return m_UseLeadingZeros;
	}
	
	private boolean printUpperCaseAddresses()
	{
		if(m_AddressStyle == null)
		{
			Object l_Value = m_LoginBean.getAdminSettingValue("Billing", "AddressStyle");
			if(l_Value instanceof Integer)
				m_AddressStyle = (Integer)l_Value;
			else
				m_AddressStyle = -1;
		}
		return (m_AddressStyle.intValue() == 1);
	}
	
	private boolean capitalizeWords()
	{
		if(m_AddressStyle == null)
		{
			Object l_Value = m_LoginBean.getAdminSettingValue("Billing", "AddressStyle");
			if(l_Value instanceof Integer)
				m_AddressStyle = (Integer)l_Value;
			else
				m_AddressStyle = -1;
		}
		return (m_AddressStyle.intValue() == 2);
	}
	
	/**
	 * Prepares shared formatting state before a report is filled. It switches Translatrix to
	 * French (France), pushes the maiden-name flag to the entity classes, sets the office address
	 * as the formatter's reference address and points the formatter back at this bean. It also
	 * picks address and patient-name print modes 1, 2 or 0 from the address style setting. It
	 * needs the medical office to be available.
	 */
	private void setupFormatting()
	{
		Translatrix.setLocale(new Locale("fr", "FR"));
		
		Activity.setMaidenNameIsMarriedName(maidenNameIsMarriedName());
		InvoiceStub.setMaidenNameIsMarriedName(maidenNameIsMarriedName());
		Transaction.setMaidenNameIsMarriedName(maidenNameIsMarriedName());
		
		m_Formatter.setReferenceAddress(getMedicalOffice().getLatestOfficeAddress());
		
		m_Formatter.setBillingPrinter(this);
		
		if(printUpperCaseAddresses())
		{
			m_Formatter.setAddressPrintMode(1);
			m_Formatter.setPatientNamePrintMode(1);
		}
		else if(capitalizeWords())
		{
			m_Formatter.setAddressPrintMode(2);
			m_Formatter.setPatientNamePrintMode(2); 
		}
		else
		{
			m_Formatter.setAddressPrintMode(0);
			m_Formatter.setPatientNamePrintMode(0); 
		}
	}
	
	private String formatPatientSocialSecurityNumber(Patient p_Patient)
	{
		return (p_Patient != null ? p_Patient.formatSocialSecurityNumber() : c_NotAvailable); 
	}
	
	/**
	 * Joins the holderless accounts and those of the given physician, each followed by CRLF, using
	 * each Account's string form; without any account list it returns the "inconnu" placeholder.
	 */
	public String formatAccountList(Physician p_Physician)
	{
		String l_AccountLine;
		
		Collection<Account> l_Accounts = getAccounts();
		if(l_Accounts != null)
		{
			StringBuffer l_AccountLines = new StringBuffer();
			
			Iterator<Account> l_AccountIterator = l_Accounts.iterator();
			while(l_AccountIterator.hasNext())
			{
				Account l_Account = l_AccountIterator.next();
				if(p_Physician != null && p_Physician.equals(l_Account.getHolder()))
				{
					l_AccountLines.append(l_Account).append(c_CRLF);
				}
				else if(l_Account.getHolder() == null)
				{
					l_AccountLines.append(l_Account).append(c_CRLF);
				}
			}
				
			l_AccountLine = l_AccountLines.toString();
		} else
		{
			l_AccountLine = c_NotAvailable;
		}
		return l_AccountLine;
	}
	
	/**
	 * Lists every physician of the office, one formatted name per CRLF-terminated line; used as
	 * "office_doctors" when billing is not split per physician.
	 */
	private String formatPhysicians()
	{
		StringBuffer l_OfficePhysicians = new StringBuffer();
		
		Collection<Physician> l_Physicians = m_ListManager.getListReference(Physician.class);
		if(l_Physicians != null)
		{
			Iterator<Physician> l_PhysicianIterator = l_Physicians.iterator();
			while(l_PhysicianIterator.hasNext())
			{
				Physician l_Physician = l_PhysicianIterator.next();
				l_OfficePhysicians.append(formatPhysicianName(l_Physician)).append(c_CRLF);
			}
		}
		
		return l_OfficePhysicians.toString();
	}

	private String formatPhysicianName(Physician p_Physician)
	{
		String l_PhysicianName;
		
		if(p_Physician == null)
		{
			l_PhysicianName = c_NotAvailable;
		}
		else
		{
			l_PhysicianName = m_Formatter.formatPhysicianName(p_Physician, true);
		}
		
		return l_PhysicianName;
	}
	
	/**
	 * Builds the guarantor's address block, optionally preceded by the guarantor's name on its own
	 * line using the platform line separator.
	 */
	private String formatPatientAddress(Patient p_Patient, boolean p_WithName)
	{
		StringBuffer l_PatientAddress = new StringBuffer();
		
		if(p_WithName)
		{
			l_PatientAddress.append(m_Formatter.formatGuarantorName(p_Patient, true, false));
			l_PatientAddress.append(System.getProperty("line.separator"));
		}
		
		l_PatientAddress.append(m_Formatter.formatGuarantorAddress(p_Patient));
		
		return l_PatientAddress.toString();
	}
	
	/**
	 * Returns the payment method text of the settlement, or an empty string when there is no
	 * settlement or it has no payment.
	 */
	private String formatPaymentMethod(Settlement p_Settlement)
	{
		String l_Method = "";
		
		if(p_Settlement == null)
			return l_Method;
		
		if(p_Settlement.getPayment() != null)
			l_Method = p_Settlement.getPayment().getMethod();
		
		return l_Method;
	}	
	
	/**
	 * Formats a transfer settlement as bank name, space and IBAN; other or missing settlements
	 * give an empty string.
	 */
	private String formatTransferAccount(Settlement p_Settlement)
	{
		StringBuffer l_Buffer;
		
		if(p_Settlement == null)
			return "";
		
		if(p_Settlement.getTransferAccount() != null)
		{
			l_Buffer = new StringBuffer();
			Account l_Account = p_Settlement.getTransferAccount();
			l_Buffer.append(l_Account.getBankname()).append(" ").append(l_Account.getIban());
			
			return l_Buffer.toString();
		} else return "";
	}
	
	/**
	 * Puts the office and physician header values into the given map and returns the same map. The
	 * physician's address is used when present, otherwise the office's. The physician_address,
	 * office_address and office_address_line keys all get that same multi-line address, while
	 * office_address_single_line gets the one-line form. The office keys are only set when the
	 * medical office could be fetched.
	 */
	private HashMap<String, Object> setCommonParameters(Physician p_Physician, HashMap<String, Object> p_Parameters)
	{
		Office l_MedicalOffice = null;
		String l_PhysicianSpeciality = "";
		String l_Address = "";
		String l_AddressLine = "";
		String l_OfficeUCMCode = "";
		
		l_MedicalOffice = getMedicalOffice();
		if(l_MedicalOffice != null)
		{
			l_OfficeUCMCode = getOfficeUCM(l_MedicalOffice, p_Physician);
			p_Parameters.put("office_name", l_MedicalOffice.getName());
			p_Parameters.put("office_info", l_MedicalOffice.getInformation());
			p_Parameters.put("office_phone",  m_Formatter.formatOfficePhones(l_MedicalOffice, p_Physician));
		}
		if(p_Physician != null && p_Physician.getPhysicianAddress() != null)
		{
			l_Address = m_Formatter.formatPhysicianAddress(p_Physician);
			l_AddressLine = m_Formatter.formatPhysicianLine(p_Physician);
		}
		else
		{
			l_Address = m_Formatter.formatOfficeAddress(l_MedicalOffice);			
			l_AddressLine = m_Formatter.formatOfficeLine(l_MedicalOffice);
		}
		
		if(p_Physician != null)
			l_PhysicianSpeciality = p_Physician.getSpeciality();
		
		p_Parameters.put("physician_name", formatPhysicianName(p_Physician));
		p_Parameters.put("physician_address", l_Address);
		p_Parameters.put("office_address", l_Address);
		p_Parameters.put("office_address_line", l_Address);
		p_Parameters.put("office_address_single_line", l_AddressLine);
		// With split billing and a physician, the UCM code, accounts and doctor list come from
		// that physician alone; otherwise the office UCM (which may itself fall back to the
		// physician's), only shared accounts and all physicians are used, and office_speciality is
		// not set.
		if(splitBilling() && p_Physician != null)
		{
			p_Parameters.put("code_medicin", getPhysicianUCM(p_Physician));
			p_Parameters.put("ucm_code", getPhysicianUCM(p_Physician));
			p_Parameters.put("bank_account", formatAccountList(p_Physician));
			p_Parameters.put("office_doctors", formatPhysicianName(p_Physician));
			p_Parameters.put("office_speciality", l_PhysicianSpeciality);
		} else
		{
			p_Parameters.put("code_medicin", l_OfficeUCMCode);
			p_Parameters.put("ucm_code", l_OfficeUCMCode);
			p_Parameters.put("bank_account", formatAccountList(null));
			p_Parameters.put("office_doctors", formatPhysicians());
		}
		
		return p_Parameters;
	}
	
	/**
	 * Adds invoice values to the map and returns it; a null invoice leaves the map unchanged.
	 * Dates for the invoice and reminder are preformatted strings, while payment and accident
	 * dates are passed as Date objects.
	 */
	private HashMap<String, Object> setInvoiceParameters(Invoice p_Invoice, HashMap<String, Object> p_Parameters)
	{
		if(p_Invoice == null)
			return p_Parameters;
		p_Parameters.put("invoice_id", p_Invoice.getId());
		p_Parameters.put("invoice_physician", formatPhysicianName(p_Invoice.getPhysician()));
		p_Parameters.put("invoice_number", p_Invoice.formatInvoiceNumber(shortInvoiceNumbers(), useLeadingZeros()));
		p_Parameters.put("invoice_date", m_DateFormat.format(p_Invoice.getInvoiceDate()));
		p_Parameters.put("invoice_payment_date", p_Invoice.getSettlementDate());
		p_Parameters.put("invoice_payment_method", formatPaymentMethod(p_Invoice.getSettlement()));
		p_Parameters.put("invoice_transfer_account", formatTransferAccount(p_Invoice.getSettlement()));
		p_Parameters.put("invoice_amount", p_Invoice.getAmount());
		p_Parameters.put("invoice_balance", p_Invoice.getBalance());
		p_Parameters.put("invoice_payment", p_Invoice.getPayment());
		p_Parameters.put("number_of_reminders", p_Invoice.getNumberOfReminders());

		if(p_Invoice.getReminderDate() != null)
			p_Parameters.put("reminder_date", m_DateFormat.format(p_Invoice.getReminderDate()));
		else
			p_Parameters.put("reminder_date", "");
		
		if(p_Invoice.isAccident())
		{
			p_Parameters.put("invoice_accident_date", p_Invoice.getAccidentDate());
			// When no accident number is stored, one is derived from the accident date through
			// AccidentNumberFormatter.
			if(p_Invoice.getAccidentNumber() == null)
				p_Parameters.put("invoice_accident_number", AccidentNumberFormatter.getAccidentNumber(p_Invoice.getAccidentDate()));
			else
				p_Parameters.put("invoice_accident_number",  p_Invoice.getAccidentNumber());
		}
		p_Parameters.put("number_of_acts", p_Invoice.getNumberOfActs());
		
		if(p_Invoice.getHospitalisationClass() != null)
		{
			try {
				// A first-class hospitalisation that was required and has a third-party payer is
				// printed as class "2"; every other class prints its own acronym. A failure here
				// is only printed, and the key is left unset.
				if("1".equals(p_Invoice.getHospitalisationClass().getAcronym()) &&
					p_Invoice.getFirstClassRequired() &&
					p_Invoice.getThirdPartyPayer()!= null)
					p_Parameters.put("hospitalisation_class", "2");
				else
					p_Parameters.put("hospitalisation_class", p_Invoice.getHospitalisationClass().getAcronym());
			} catch (Exception p_Exception) {
				p_Exception.printStackTrace();
			}
		}
		return p_Parameters;
	}
	
	/**
	 * Adds the patient header, social security number, patient and guarantor names and the address
	 * without name; a null patient leaves the map unchanged.
	 */
	private HashMap<String, Object> setPatientParameters(Patient p_Patient, HashMap<String, Object> p_Parameters)
	{
		if(p_Patient == null)
			return p_Parameters;
		
		p_Parameters.put("patient_header", formatPatientAddress(p_Patient, true));
		p_Parameters.put("patient_matricule", formatPatientSocialSecurityNumber(p_Patient));
		p_Parameters.put("patient_name", m_Formatter.formatPatientName(p_Patient, true, false));
		p_Parameters.put("guarantor_name", m_Formatter.formatGuarantorName(p_Patient, true, false));
		p_Parameters.put("patient_address", formatPatientAddress(p_Patient, false));
		
		return p_Parameters;
	}
	
	/**
	 * Clears the lazy caches so the next report refetches them; the insurance lookup, the
	 * short-number and leading-zero flags, the invoice states and the static report map remain as
	 * they are.
	 */
	public void releaseCachedObjects()
	{
		m_MedicalOffice = null;
		m_BailiffRates = null;
		m_Settlements = null;
		m_Users = null;
		m_UserLookup = null;
		m_PhysicianLookup = null;
		m_Accounts = null;
		m_MaidenIsMarriedName = null;
		m_SplitBilling = null;
		m_AddressStyle = null;
	}
	
	/**
	 * Fills the single-invoice template for the invoice's physician and date. The caller's map
	 * must contain a UtilFormatter under "utilFormatter", because it is cast and used without a
	 * null check. A non-null forceOriginal is passed on to that formatter. The map is filled in
	 * place and also handed to the report.
	 */
	@RolesAllowed("gecam")
	public JasperPrint createInvoicePrintObject(Invoice p_Invoice, Boolean p_MarkAsCopy, HashMap<String, Object> p_Parameter, Boolean forceOriginal)
	throws Exception
	{
		JasperReport l_Report = null;
		JRBeanCollectionDataSource l_Acts = null;
		JasperPrint l_InvoicePrinter = null;
		// PrintZeroActs defaults to TRUE; when it is FALSE, acts with quantity 0 are dropped from
		// the printed invoice.
		boolean l_PrintZeroActs = (Boolean)m_LoginBean.getAdminSettingValue("Billing", "PrintZeroActs", Boolean.TRUE);
		Physician l_Physician = null;
		Date l_DateOfInterest = null;
		
		if(Act.factorsNotSet())
			m_InvoiceInterface.initializeFactors();
		
		p_Invoice = fetchPatientForInvoice(p_Invoice);
		
		if(!l_PrintZeroActs)
		{
			Set<Act> l_FilteredActs = new HashSet<Act>();
			
			for(Act l_Act : p_Invoice.getActs())
			{
				if(l_Act.getQuantity().intValue() != 0)
					l_FilteredActs.add(l_Act);
			}
			// Only when some acts were removed is the filtered set placed on p_Invoice.clone()'s
			// result, which is then exposed as "beanInvoice" so the template sees the reduced
			// invoice; otherwise "beanInvoice" keeps whatever the caller put there.
			if(l_FilteredActs.size() != p_Invoice.getActs().size())
			{
				p_Invoice = p_Invoice.clone();
				p_Invoice.setActs(l_FilteredActs);
				
				p_Parameter.put("beanInvoice", p_Invoice);
			}
		}
		
		// Called after the act filter so the amounts prepared for printing cover only the acts
		// that will be printed.
		p_Invoice.monetize();
		
		l_Physician = p_Invoice.getPhysician();
		l_DateOfInterest = p_Invoice.getInvoiceDate();
		
		l_Report = m_TemplateManager.findTemplate("invoice_single_doctor", l_Physician.getId(), l_DateOfInterest);
		
		// Must run before the parameter setters below, since they format names and addresses
		// through m_Formatter's modes.
		setupFormatting();
		
		UtilFormatter l_Formatter = (UtilFormatter)p_Parameter.get("utilFormatter");
		if(forceOriginal != null)	
			l_Formatter.setForceOriginal(forceOriginal);
		l_Formatter.setBillingPrinter(this);
		
		p_Parameter = setCommonParameters(l_Physician, p_Parameter);
		p_Parameter = setInvoiceParameters(p_Invoice, p_Parameter);
		p_Parameter = setPatientParameters(p_Invoice.getPatient(), p_Parameter);
		p_Parameter.put("is_copy", p_MarkAsCopy);
		// The same accident date and number also go under "patient_accidentdate" and
		// "patient_accidentnr", which are separate keys from the invoice_accident_* values set
		// earlier.
		if(p_Invoice.isAccident())
		{
			p_Parameter.put("patient_accidentdate", p_Invoice.getAccidentDate());
			
			if(p_Invoice.getAccidentNumber() == null)
				p_Parameter.put("patient_accidentnr", AccidentNumberFormatter.getAccidentNumber(p_Invoice.getAccidentDate()));
			else
				p_Parameter.put("patient_accidentnr",  p_Invoice.getAccidentNumber());
		}
		// Any exception while reading the health insurance, such as a missing insurance, is logged
		// at INFO and printed as "inconnu" instead of failing the invoice.
		try
		{
			p_Parameter.put("patient_caisse", p_Invoice.getHealthInsurance().getAcronym());
		} catch (Exception p_Exception)
		{
			log(Level.INFO, "No health insurance for patient " + p_Invoice.getPatient().toShortString() + " set"); 
			p_Parameter.put("patient_caisse", c_NotAvailable);
		}
		
		p_Parameter.put("JPA_ENTITY_MANAGER", m_EntityManager);
		
		// The detail rows are the act fields built from the (possibly filtered) invoice, not the
		// Act entities themselves.
		l_Acts = new JRBeanCollectionDataSource(ActReportField.createFields(p_Invoice));
		
		l_InvoicePrinter = JasperFillManager.fillReport(l_Report, p_Parameter, l_Acts);
		
		return l_InvoicePrinter;
	}
	
	/**
	 * Fills the standard reminder list template with office-wide header values; the stubs are the
	 * rows, and physician ids are resolved through the "physicians" lookup.
	 */
	@RolesAllowed("gecam")
	public JasperPrint createReminderList(Collection<InvoiceStub> p_InvoiceStubs, String p_Title, HashMap<String, Object> p_Parameter)
	throws Exception
	{
		JasperReport l_Report = null;
		JasperPrint l_InvoicePrinter = null;
		JRBeanCollectionDataSource l_InvoiceStubs = null;
		
		if(Act.factorsNotSet())
			m_InvoiceInterface.initializeFactors();
		
		setupFormatting();
		
		l_Report = getStandardReport("reminder_list");
		
		p_Parameter = setCommonParameters(null, p_Parameter);
		
		p_Parameter.put("JPA_ENTITY_MANAGER", m_EntityManager);
		p_Parameter.put("list_title", p_Title);
		p_Parameter.put("list_printing_date", new Date());
		p_Parameter.put("physicians", getPhysicianLookup());
		
		l_InvoiceStubs = new JRBeanCollectionDataSource(p_InvoiceStubs);
		
		l_InvoicePrinter = JasperFillManager.fillReport(l_Report, p_Parameter, l_InvoiceStubs);
		
		return l_InvoicePrinter;
	}
	
	/**
	 * Same as createReminderList but with the invoice list template, no title, and an extra
	 * insurance id-to-acronym lookup.
	 */
	@RolesAllowed("gecam")
	public JasperPrint createInvoiceList(Collection<InvoiceStub> p_InvoiceStubs, HashMap<String, Object> p_Parameter)
	throws Exception
	{
		JasperReport l_Report = null;
		JasperPrint l_InvoicePrinter = null;
		JRBeanCollectionDataSource l_InvoiceStubs = null;
		
		if(Act.factorsNotSet())
			m_InvoiceInterface.initializeFactors();
		
		setupFormatting();
		
		l_Report = getStandardReport("invoice_list");
		
		p_Parameter = setCommonParameters(null, p_Parameter);
		p_Parameter.put("JPA_ENTITY_MANAGER", m_EntityManager);
		p_Parameter.put("list_printing_date", new Date());
		p_Parameter.put("physicians", getPhysicianLookup());
		p_Parameter.put("insurances", getInsuranceLookup());
		
		l_InvoiceStubs = new JRBeanCollectionDataSource(p_InvoiceStubs);
		
		l_InvoicePrinter = JasperFillManager.fillReport(l_Report, p_Parameter, l_InvoiceStubs);
		
		return l_InvoicePrinter;
	}
	
	/**
	 * For each physician of the given template type, maps the validity span of every template to
	 * whether it can join reminders. A template's span runs from the previous template's expiry to
	 * its own, but only while consecutive templates belong to the same physician; a new physician
	 * restarts with an open start. For example, two templates of physician 5 expiring at D1 and D2
	 * give spans (null, D1) and (D1, D2).
	 */
	public Map<Integer, Map<TimeSpan,Boolean>> getUnjoinableReportsForType(String p_TemplateType)
	{
		Integer l_LastId = null;
		Date l_LastDate = null;
		Collection<Template> l_TemplateList = m_TemplateManager.getTemplatesByType(p_TemplateType);
		
		Map<Integer, Map<TimeSpan,Boolean>> l_IdTemplateMap = new HashMap<>(l_TemplateList.size());
		
		int l_TemplateType;
		if(p_TemplateType.equals("first_notice")) {
			l_TemplateType = 1;
		}
		else {
			l_TemplateType = 2;
		}
		
		for(Template l_Template : l_TemplateList)
		{
			Integer l_PhysicianId = l_Template.getPhysicianID();
			Date l_ExpiringDate = l_Template.getExpiry();
			
			if(!Objects.equals(l_LastId, l_PhysicianId))
				l_LastDate = null;
			
			TimeSpan l_ValiditySpan = new TimeSpan(l_LastDate, l_ExpiringDate);
	
			// A failure for one template is printed and skipped, leaving that span out of the map
			// instead of aborting the whole result.
			try
			{
				Boolean l_Joinable = canReportJoinReminders(l_TemplateType, l_PhysicianId, l_ExpiringDate);
				Map<TimeSpan, Boolean> l_DateTemplateMap = l_IdTemplateMap.get(l_PhysicianId);
				if(l_DateTemplateMap == null)
				{
					l_DateTemplateMap = new HashMap<>();
					l_IdTemplateMap.put(l_PhysicianId, l_DateTemplateMap);
				}
				l_DateTemplateMap.put(l_ValiditySpan, l_Joinable);
			} catch (Exception p_Exception)
			{
				p_Exception.printStackTrace();
			}
			
			l_LastId = l_PhysicianId;
			l_LastDate = l_ExpiringDate;
		}
				
		return l_IdTemplateMap;
	}
	
	/**
	 * Maps the notice type to a template name and loads it for the physician and date. First and
	 * last notices use the reminder templates. Every other type, including c_PrintInvoice, falls
	 * into the payment-order branch. There, the bailiff name is checked in order for "diekirch",
	 * "esch" and "luxembourg" to select a regional form, so a name containing both "esch" and
	 * "luxembourg" gets the esch form.
	 */
	private JasperReport createReport(int p_NoticeType, Integer p_PhysicianId, Date p_DateOfInterest, Bailiff p_Bailiff)
	throws Exception
	{
		String l_TemplateBeanName;
		
		switch(p_NoticeType)
		{
		case c_PrintFirstNotice:
			l_TemplateBeanName = "first_reminder";
			break;
		case c_PrintLastNotice:
			l_TemplateBeanName = "second_reminder";
			break;
		default:
			if(p_Bailiff != null)
			{
				String l_Name = p_Bailiff.getName();
				if(l_Name.toLowerCase().contains("diekirch"))
				{
					l_TemplateBeanName = "payment_order_diekirch";
				}
				else if(l_Name.toLowerCase().contains("esch"))
				{
					l_TemplateBeanName = "payment_order_esch";
				}
				else if(l_Name.toLowerCase().contains("luxembourg"))
				{
					l_TemplateBeanName = "payment_order_luxembourg";
				}
				else {
					l_TemplateBeanName = "payment_order";
				}
			}
			else
			{
				l_TemplateBeanName = "payment_order";
			}
			break;
		}
		
		JasperReport l_Report = m_TemplateManager.findTemplate(l_TemplateBeanName, p_PhysicianId, p_DateOfInterest);
		
		return l_Report;
	}
	
	/**
	 * Reminder type 1 loads the first reminder template and any other value the second. The result
	 * is true only when that template declares every field in c_ImportantReportFields; a failed
	 * lookup or a template without fields gives false.
	 */
	public boolean canReportJoinReminders(int p_ReminderType, Integer p_PhysicianId, Date p_DateOfInterest)
	{
		JasperReport l_Report;
		
		try
		{
			String l_TemplateBeanName;
			switch(p_ReminderType)
			{
			case 1:
				l_TemplateBeanName = "first_reminder";
				break;
			default:
				l_TemplateBeanName = "second_reminder";
			}
			l_Report = m_TemplateManager.findTemplate(l_TemplateBeanName, p_PhysicianId, p_DateOfInterest);
		} catch (Exception e)
		{			
			log(Level.ERROR, "Unable to create the JasperReport.", e);
			return false;
		}
		
		JRField[] l_Fields = l_Report.getFields();
		if(l_Fields == null || l_Fields.length <= 0)
			return false;
		for(String l_FieldName : c_ImportantReportFields)
		{
			boolean l_Contains = false;
			for(JRField l_Field : l_Fields)
			{
				if(l_Field.getName().equals(l_FieldName))
				{
					l_Contains = true;
					break;
				}
			}
			if(!l_Contains)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Fills a first notice, last notice or payment order for p_Invoice, which must be non-null
	 * with a physician. p_Invoices supplies the rows and, for notices, the total balance. The
	 * caller's map must contain "utilFormatter". The bailiff is only looked up for payment orders,
	 * because only they choose a regional template and print the bailiff's name.
	 */
	public JasperPrint createNoticePrintObject(int p_NoticeType, Invoice p_Invoice, 
		List<Invoice> p_Invoices, Account p_Account, Date p_LetterDate, Date p_SettlementVerificationDate, 
		HashMap<String, Object> p_Parameter)
	throws Exception
	{
		Physician l_Physician = null;
		Date l_DateOfInterest = null;
		JasperReport l_Report = null;
		Office l_Office = null;
		JasperPrint l_Print = null;
		Bailiff l_Bailiff = null;
		
		l_Physician = p_Invoice.getPhysician();
		l_DateOfInterest = p_Invoice.getInvoiceDate();
		
		if(p_NoticeType == c_PrintPaymentOrder)
			l_Bailiff = fetchBailiffForInvoice(p_Invoice);
		
		l_Report = createReport(p_NoticeType, l_Physician.getId(), l_DateOfInterest, l_Bailiff);
		
		setupFormatting();		
		
		l_Office = getMedicalOffice();
		
		UtilFormatter l_Formatter = (UtilFormatter)p_Parameter.get("utilFormatter");
		l_Formatter.setBillingPrinter(this);
		
		p_Parameter = setCommonParameters(l_Physician, p_Parameter);
		p_Parameter = setInvoiceParameters(p_Invoice, p_Parameter);
		p_Parameter = setPatientParameters(p_Invoice.getPatient(), p_Parameter);
		p_Parameter.put("letter_date", m_DateFormat.format(p_LetterDate));
		
		// Letters: the total balance sums all listed invoices, or uses the single invoice's
		// balance when the list is empty. For example, balances 40.00 and 25.50 give 65.50.
		// p_Invoices must not be null here.
		if(p_NoticeType < c_PrintPaymentOrder)
		{
			if(l_Office != null && l_Office.getLatestOfficeAddress() != null)
				p_Parameter.put("letter_city", l_Office.getLatestOfficeAddress().getLocality());
			
			double l_TotalBalance;
			
			if(!p_Invoices.isEmpty())
			{
				l_TotalBalance = 0d;
				for(Invoice l_Invoice : p_Invoices)
				{
					l_TotalBalance += l_Invoice.getBalance();
				}
			}
			else 
			{
				l_TotalBalance = p_Invoice.getBalance();
			}
			
			p_Parameter.put("dr_name", formatPhysicianName(p_Invoice.getPhysician()));
			p_Parameter.put("settlement_verification_date", m_DateFormat.format(p_SettlementVerificationDate));
			p_Parameter.put("invoice_total_balance", l_TotalBalance);
		}
		else if(p_NoticeType == c_PrintPaymentOrder)
		{
			if(l_Bailiff != null)
				p_Parameter.put("bailiff", l_Bailiff.getName());
			else
				p_Parameter.put("bailiff", "");
			if(l_Office != null && l_Office.getLatestOfficeAddress() != null)
				p_Parameter.put("letter_city", l_Office.getLatestOfficeAddress().getLocality());
			
			if(p_Account == null)
			{
				log(Level.WARN, "No default banc account set!");
				p_Parameter.put("account", "");
				p_Parameter.put("bank", "");
			}
			else
			{
				p_Parameter.put("account", p_Account.getIban());
				p_Parameter.put("bank", p_Account.getBankname());
			}
			// For payment orders these keys replace the numeric invoice_balance set by
			// setInvoiceParameters with a two-decimal string, and patient_name is replaced by the
			// guarantor's name; the balance is also passed to NumberWriter with the French locale
			// and " euro " unit for the spelled-out forms.
			p_Parameter.put("bailiff_rate", m_NumberFormat.format(getBailiffRateForInvoice(p_Invoice)));
			p_Parameter.put("invoice_balance", m_NumberFormat.format(p_Invoice.getBalance()));
			p_Parameter.put("invoice_balance_string", m_NumberFormat.format(p_Invoice.getBalance()));
			p_Parameter.put("invoice_balance_astext", NumberWriter.writeNumber(p_Invoice.getBalance(), Locale.FRENCH, " euro ", 2));
			p_Parameter.put("invoice_balance_spelled", NumberWriter.writeNumber(p_Invoice.getBalance(), Locale.FRENCH, " euro ", 2));
			p_Parameter.put("patient_name", m_Formatter.formatGuarantorName(p_Invoice.getPatient(), true, false));
		}
		
		// If filling with the invoice rows throws a JRException, the report is filled again with
		// parameters only, so the letter still prints without its invoice table.
		try
		{
			JRBeanCollectionDataSource l_Fields = new JRBeanCollectionDataSource(InvoiceReportField.createFields(p_Invoices));
			l_Print = JasperFillManager.fillReport(l_Report, p_Parameter, l_Fields);
		} catch (JRException p_Exception)
		{
			log(Level.ERROR, "Report printing with fields failed, now printing without fields ...", p_Exception);
			l_Print = JasperFillManager.fillReport(l_Report, p_Parameter);
		}
		
		return l_Print;
	}
	
	/**
	 * Prints a statement as a cover page followed by the list of its invoice stubs, and returns
	 * null for a null statement. The cover template is chosen per physician only when the
	 * statement names exactly one physician; otherwise the office template is used. The caller's
	 * map must contain "utilSettings", which receives the total amount and invoice count.
	 */
	public JasperPrint createStatementPrintObject(Statement p_Statement, Collection<InvoiceStub> p_InvoiceStubs, HashMap<String, Object> p_Parameter)
	throws Exception
	{
		Physician l_Physician = null;
		Integer l_PhysicianId = null;
		Date l_DateOfInterest = null;
		JasperReport l_Cover = null;
		JasperReport l_List = null;
		Office l_MedicalOffice = null;
		Collection<Physician> l_Physicians = null;
		Iterator<Physician> l_PhysicianIterator = null;
		Collection<StatementReportField> l_Statement = null;
		
		if(p_Statement == null)
			return null;
		
		if(Act.factorsNotSet())
			m_InvoiceInterface.initializeFactors();
		
		InvoiceStub.setMaidenNameIsMarriedName(maidenNameIsMarriedName());
		
		l_Physicians = p_Statement.getPhysicians();
		if(l_Physicians == null || l_Physicians.isEmpty() || l_Physicians.size() > 1)
		{
			l_PhysicianId = Template.OFFICE;
		}
		else if(l_Physicians.size() == 1)
		{
			l_PhysicianIterator = l_Physicians.iterator();
			if(l_PhysicianIterator.hasNext())
				l_Physician = l_PhysicianIterator.next();
			l_PhysicianId = (l_Physician != null ? l_Physician.getId() : Template.OFFICE);
		}
		l_DateOfInterest = p_Statement.getEndDate();
		
		l_Cover = m_TemplateManager.findTemplate("statement_cover", l_PhysicianId, l_DateOfInterest);
		l_List = m_TemplateManager.findTemplate("statement_list");
		
		setupFormatting();
		
		p_Parameter = setCommonParameters(l_Physician, p_Parameter);
		
		p_Parameter.put("JPA_ENTITY_MANAGER", m_EntityManager);
		
		l_MedicalOffice = getMedicalOffice();
		if(l_MedicalOffice != null)
		{
			// With the office template, the header shows the office name and UCM code; with a
			// single physician, that physician's name and UCM code replace them.
			if(Template.OFFICE.equals(l_PhysicianId))
			{
				p_Parameter.put("office_name", l_MedicalOffice.getName());
				p_Parameter.put("ucm_code", getOfficeUCM(l_MedicalOffice, l_Physician));
			}
			else
			{
				p_Parameter.put("office_name", formatPhysicianName(l_Physician));
				p_Parameter.put("ucm_code", getPhysicianUCM(l_Physician));
			}
			p_Parameter.put("locality_and_date", m_Formatter.formatLocalityAndDate(l_MedicalOffice, new Date(), "dd/MM/yyyy"));
		}

		if(p_Statement != null)
		{
			l_Statement = new HashSet<StatementReportField>();
			l_Statement.add(new StatementReportField(p_Statement));
			p_Parameter.put("statement_id", p_Statement.formatStatementNumber());
			p_Parameter.put("date_from", p_Statement.getStartDate());
			p_Parameter.put("date_to", p_Statement.getEndDate());
			p_Parameter.put("third_party_payers", p_Statement.formatThirdPartyPayers());
		}
		
		UtilSettings l_Settings = (UtilSettings)p_Parameter.get("utilSettings");
		
		if(p_InvoiceStubs != null)
		{
			// The total is accumulated through InvoiceStub.addToTotal on a BigDecimal and
			// converted once at the end with getTotal, both for the report parameter and for the
			// shared settings.
			BigDecimal l_TotalAmount = new BigDecimal(0);
			
			Iterator<InvoiceStub> l_InvoiceStubIterator = p_InvoiceStubs.iterator();
			
			while(l_InvoiceStubIterator.hasNext())
			{
				InvoiceStub l_Stub = l_InvoiceStubIterator.next();
				l_TotalAmount = InvoiceStub.addToTotal(l_TotalAmount, l_Stub.getAmount());
			}
			
			p_Parameter.put("number_of_invoices", p_InvoiceStubs.size());
			p_Parameter.put("total_amount", InvoiceStub.getTotal(l_TotalAmount));
			
			l_Settings.putSetting("totalAmount", InvoiceStub.getTotal(l_TotalAmount));
			l_Settings.putSetting("invoiceCount", Integer.valueOf(p_InvoiceStubs.size()));
		}
		else
		{
			l_Settings.putSetting("totalAmount", Double.valueOf(0d));
			l_Settings.putSetting("invoiceCount", Integer.valueOf(0));
		}
		
		JRBeanCollectionDataSource l_Data = new JRBeanCollectionDataSource(l_Statement);
		JasperPrint l_CoverPrinter = JasperFillManager.fillReport(l_Cover, p_Parameter, l_Data);
		
		l_Data = new JRBeanCollectionDataSource(p_InvoiceStubs);
		JasperPrint l_ListPrinter = JasperFillManager.fillReport(l_List, p_Parameter, l_Data);
		
		// Only the first cover page is kept and inserted at index 0 of the list print, so the
		// returned print is the list with the cover in front; the cover fill must produce at least
		// one page.
		JRPrintPage l_Page = l_CoverPrinter.getPages().get(0);
		l_ListPrinter.addPage(0, l_Page);
		
		return l_ListPrinter;
	}
	
	/**
	 * Builds the transaction list for a period, optionally limited to one physician and one
	 * cashier. p_IncludeTransfers and p_EffectiveTransactions are unboxed, so they must not be
	 * null. The caller's map is copied first, so the keys added here do not leak back into it.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public JasperPrint createTransactionList(Date p_FromDate, Date p_UntilDate,
		Physician p_Physician, GecamedUser p_Cashier, Boolean p_EffectiveTransactions,
		Boolean p_IncludeTransfers, Boolean p_OnlyTotals, HashMap<String, Object> p_Parameters)
	throws Exception
	{
		JasperReport l_TransactionList = null;
		HashMap<String, Object> l_Parameters = null;
		HashMap<Integer, Settlement> l_Settlements = null;
		Collection<Transaction> l_Transactions = null;
		JRBeanCollectionDataSource l_DataSource = null;
		JasperPrint l_TransactionPrinter = null;
		
		setupFormatting();
		
		l_TransactionList = m_TemplateManager.findTemplate("transaction_list");
		
		l_Parameters = new HashMap<String, Object>(p_Parameters);
		l_Parameters = setCommonParameters(p_Physician, l_Parameters);
		l_Parameters.put("JPA_ENTITY_MANAGER", m_EntityManager);
		l_Parameters.put("list_printing_date", new Date());
		l_Parameters.put("list_from_date", p_FromDate);
		l_Parameters.put("list_until_date", p_UntilDate);
		
		// Without transfers, only settlement methods with a payment are allowed; their ids both
		// filter the fetched transactions and appear in the "settlements" parameter used to label
		// them.
		if(p_IncludeTransfers) {
			l_Settlements = getSettlementLookup(c_AllSettlements);
		}
		else { 
			l_Settlements = getSettlementLookup(c_OnlyPayments);
		}
		l_Parameters.put("settlements", l_Settlements);
		l_Parameters.put("cashiers", getUserLookup());
		l_Parameters.put("only_totals", p_OnlyTotals);
		
		if(p_Cashier != null)
		{
			l_Parameters.put("cashier_id", p_Cashier.getId());
		}
		
		l_Transactions = null;
		if(p_Physician != null)
		{
			l_Parameters.put("physician_id", p_Physician.getId());
			l_Transactions = fetchTransactionsForPhysician(p_Physician, p_FromDate, p_UntilDate, p_Cashier, l_Settlements);
		}
		else
		{
			l_Transactions = fetchTransactionsForOffice(p_FromDate, p_UntilDate, p_Cashier, l_Settlements);
		}
		
		// Optionally drops transactions that are cancelled by a later one of the same settlement
		// and date.
		if(p_EffectiveTransactions)
			l_Transactions = filterEffectiveTransactions(l_Transactions);
			
		l_DataSource = new JRBeanCollectionDataSource(l_Transactions);
		l_TransactionPrinter = JasperFillManager.fillReport(l_TransactionList, l_Parameters, l_DataSource);
		
		return l_TransactionPrinter;

	}
	
	/**
	 * Fills the issued-invoice list from a copy of the caller's map, adding the period,
	 * totals-only flag, physician and insurance lookups, and the translated state labels built by
	 * relocalize.
	 */
	public JasperPrint createIssuedInvoiceList(Collection<InvoiceStub> p_IssuedInvoices,
		Date p_From, Date p_Until, Boolean p_OnlyTotals, HashMap<String, Object> p_Parameters)
	throws Exception
	{
		JasperReport l_Report = null;
		JasperPrint l_IssuedInvoicePrinter = null;
		JRBeanCollectionDataSource l_IssuedInvoices = null;
		
		HashMap<String, Object> l_Parameters = null;
		
		if(Act.factorsNotSet())
			m_InvoiceInterface.initializeFactors();
		
		setupFormatting();
		
		l_Report = getStandardReport("issued_invoice_list");
		
		l_Parameters = new HashMap<String, Object>(p_Parameters);
		l_Parameters = setCommonParameters(null, l_Parameters);
		l_Parameters.put("JPA_ENTITY_MANAGER", m_EntityManager);
		l_Parameters.put("list_from_date", p_From);
		l_Parameters.put("list_until_date", p_Until);
		l_Parameters.put("list_printing_date", new Date());
		l_Parameters.put("only_totals", p_OnlyTotals);
		l_Parameters.put("physicians", getPhysicianLookup());
		l_Parameters.put("insurances", getInsuranceLookup());
		l_Parameters.put("states", m_InvoiceStates);
		
		l_IssuedInvoices = new JRBeanCollectionDataSource(p_IssuedInvoices);
		
		l_IssuedInvoicePrinter = JasperFillManager.fillReport(l_Report, l_Parameters, l_IssuedInvoices);
		
		return l_IssuedInvoicePrinter;
	}
	
	/**
	 * Fills the activity list for a period from a copy of the caller's map, with office-wide
	 * header values and the physician lookup.
	 */
	public JasperPrint createActivityList(Collection<Activity> p_Activities,
		Date p_From, Date p_Until, HashMap<String, Object> p_Parameters)
	throws Exception
	{
		JasperReport l_Report = null;
		JasperPrint l_ActivityPrinter = null;
		JRBeanCollectionDataSource l_Activities = null;
		
		HashMap<String, Object> l_Parameters = null;
		
		if(Act.factorsNotSet())
			m_InvoiceInterface.initializeFactors();
		
		setupFormatting();
		
		l_Report = getStandardReport("activity_list");
		
		l_Parameters = new HashMap<String, Object>(p_Parameters);
		l_Parameters = setCommonParameters(null, l_Parameters);
		l_Parameters.put("JPA_ENTITY_MANAGER", m_EntityManager);
		
		l_Parameters.put("list_from_date", p_From);
		l_Parameters.put("list_until_date", p_Until);
		l_Parameters.put("list_printing_date", new Date());
		l_Parameters.put("physicians", getPhysicianLookup());
		
		l_Activities = new JRBeanCollectionDataSource(p_Activities);
		
		l_ActivityPrinter = JasperFillManager.fillReport(l_Report, l_Parameters, l_Activities);
		
		return l_ActivityPrinter;
	}


	/**
	 * Rebuilds the state-number-to-label map from InvoiceWorkflow.m_StateNames, using the current
	 * Translatrix locale with keys of the form "InvoiceStates." plus the state name; states 0
	 * through 8 are each added once.
	 */
	public void relocalize()
	{
		m_InvoiceStates = new HashMap<Integer, String>();
		
		m_InvoiceStates.put(0,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[0]).toString()));
		m_InvoiceStates.put(1,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[1]).toString()));
		m_InvoiceStates.put(2,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[2]).toString()));
		m_InvoiceStates.put(3,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[3]).toString()));
		m_InvoiceStates.put(4,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[4]).toString()));

		m_InvoiceStates.put(6,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[6]).toString()));
		m_InvoiceStates.put(5,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[5]).toString()));
		m_InvoiceStates.put(7,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[7]).toString()));
			
		m_InvoiceStates.put(8,
			Translatrix.getTranslationString(new StringBuilder("InvoiceStates.").append(InvoiceWorkflow.m_StateNames[8]).toString()));
	}
}
