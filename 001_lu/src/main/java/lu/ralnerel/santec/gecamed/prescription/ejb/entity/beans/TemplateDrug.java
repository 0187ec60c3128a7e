/*
 * Persists a prescription template's drug as an entity in the prescription schema's template_drug
 * table; everything else it carries comes from DrugBean.
 */
package lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A drug of a prescription template.
 */
@Entity
@Table(name = "template_drug", schema = "prescription")
public class TemplateDrug extends DrugBean implements Serializable
{
	private static final long serialVersionUID = 1L;
}
