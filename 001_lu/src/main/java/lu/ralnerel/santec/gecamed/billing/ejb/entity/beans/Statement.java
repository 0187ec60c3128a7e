/*
 * Maps a statement row: a start and end date plus the physicians and third-party payers it covers,
 * linked through two join tables. Both sets load eagerly with the statement. formatStatementNumber
 * pads the id, and formatThirdPartyPayers sorts and joins the payer acronyms for printing.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;
import lu.ralnerel.santec.gecamed.office.ejb.entity.beans.Physician;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Insurance;

/**
 * A statement of the invoices of some physicians to third-party payers, over a period.
 */
@Entity
@Table(name = "statement", schema = "billing")
public class Statement extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date startDate;
	private Date endDate;
	/**
	 * Both sets start empty, so a new statement formats its payers as an empty string.
	 */
	private Set<Physician> physicians = new HashSet<Physician>();
	private Set<Insurance> thirdPartyPayers = new HashSet<Insurance>();

	@Temporal(TemporalType.DATE)
	@Column(name = "start_date")
	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	@Temporal(TemporalType.DATE)
	@Column(name = "end_date")
	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	/**
	 * Many-to-many without cascade, so saving a statement writes only the link rows and not the
	 * physicians themselves.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "statement_physician", schema = "billing", joinColumns = @JoinColumn(name = "statement_id"), inverseJoinColumns = @JoinColumn(name = "physician_id"))
	public Set<Physician> getPhysicians()
	{
		return physicians;
	}

	public void setPhysicians(Set<Physician> physicians)
	{
		this.physicians = physicians;
	}

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "statement_third_party_payer", schema = "billing", joinColumns = @JoinColumn(name = "statement_id"), inverseJoinColumns = @JoinColumn(name = "insurance_id"))
	public Set<Insurance> getThirdPartyPayers()
	{
		return thirdPartyPayers;
	}

	public void setThirdPartyPayers(Set<Insurance> thirdPartyPayers)
	{
		this.thirdPartyPayers = thirdPartyPayers;
	}

	/** @return the statement's number, its id on six digits */
	public String formatStatementNumber()
	{
		// A null id formats as 000000 and id 42 as 000042; ids longer than six digits are not cut.
		return String.format("%06d", getId() == null ? 0 : getId());
	}

	/** @return the acronyms of the third-party payers, in order, separated by commas */
	public String formatThirdPartyPayers()
	{
		// The TreeSet sorts the acronyms alphabetically and drops duplicates, so payers AAA and
		// BBB print as "AAA, BBB", and two payers with the same acronym print once. A null acronym
		// makes add throw.
		TreeSet<String> acronyms = new TreeSet<String>();
		for (Insurance payer : thirdPartyPayers)
			acronyms.add(payer.getAcronym());
		return String.join(", ", acronyms);
	}
}
