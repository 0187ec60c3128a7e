/*
 * JPA entity for a named, reusable prescription with a text and a set of drugs. The consultation
 * view lists templates by name and hands the chosen one to the prescription editor.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A reusable prescription: a name, a text and drugs.
 */
@Entity
@Table(name = "prescription_template", schema = "prescription")
public class PrescriptionTemplate extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String textContent;
	private Set<TemplateDrug> templateDrugs;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Column(name = "text_content", length = 10000)
	public String getTextContent()
	{
		return textContent;
	}

	public void setTextContent(String textContent)
	{
		this.textContent = textContent;
	}

	/**
	 * The template_id column lives in the template-drug table. Cascade ALL stores and deletes
	 * drugs with the template, but unlike a prescription's drugs, orphanRemoval is not set, so
	 * taking a drug out of the set does not delete its row.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "template_id")
	public Set<TemplateDrug> getTemplateDrugs()
	{
		return templateDrugs;
	}

	public void setTemplateDrugs(Set<TemplateDrug> templateDrugs)
	{
		this.templateDrugs = templateDrugs;
	}
}
