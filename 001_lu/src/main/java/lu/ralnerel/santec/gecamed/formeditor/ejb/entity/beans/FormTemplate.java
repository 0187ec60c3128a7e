package lu.ralnerel.santec.gecamed.formeditor.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * A form template of the form editor; the forms filled in from it refer to it.
 */
@Entity
@Table(name = "form_template", schema = "formeditor")
public class FormTemplate extends GECAMedEntityBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Forms refer to a template by its id, through Form.templateId.
	 */
	private String name;

	@Column(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
