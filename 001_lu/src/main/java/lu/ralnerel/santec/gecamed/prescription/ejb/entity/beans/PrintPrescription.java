/*
 * JPA entity for one print of a prescription: who printed it, when, and whether it was a copy. It
 * owns the link to its prescription, which Prescription.printPrescriptions maps back.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A print of a prescription: by whom, when, and whether it was a copy.
 */
@Entity
@Table(name = "print_prescription", schema = "prescription")
public class PrintPrescription extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A plain integer id of the user who printed, not a relation.
	 */
	private Integer printedById;
	private Date printDate;
	/**
	 * A Boolean wrapper, so besides copy and not copy it may be null.
	 */
	private Boolean isCopy;
	private Prescription prescription;

	@Column(name = "printed_by_id")
	public Integer getPrintedById()
	{
		return printedById;
	}

	public void setPrintedById(Integer printedById)
	{
		this.printedById = printedById;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "print_date")
	public Date getPrintDate()
	{
		return printDate;
	}

	public void setPrintDate(Date printDate)
	{
		this.printDate = printDate;
	}

	@Column(name = "is_copy")
	public Boolean getIsCopy()
	{
		return isCopy;
	}

	public void setIsCopy(Boolean isCopy)
	{
		this.isCopy = isCopy;
	}

	/**
	 * The owning side of the prescription link: this field alone fills prescription_id. No cascade
	 * is declared, so saving a print does not save its prescription.
	 */
	@ManyToOne
	@JoinColumn(name = "prescription_id")
	public Prescription getPrescription()
	{
		return prescription;
	}

	public void setPrescription(Prescription prescription)
	{
		this.prescription = prescription;
	}
}
