/*
 * Maps a memo row: when it was created and its note text. Invoice owns its memos through
 * invoice_id with cascade ALL, so memos are saved and removed with their invoice.
 */
package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A memo on an invoice.
 */
@Entity
@Table(name = "memo", schema = "billing")
public class Memo extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date creationDate;
	private String note;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creation_date")
	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	/**
	 * The column is declared 4000 characters long, so a longer note will not fit.
	 */
	@Column(name = "note", length = 4000)
	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
}
