package lu.ralnerel.santec.gecamed.formeditor.gui.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.formeditor.ejb.entity.beans.Form;
import lu.ralnerel.santec.gecamed.formeditor.ejb.entity.beans.FormTemplate;
import lu.ralnerel.santec.gecamed.formeditor.gui.component.EditableChart;
import lu.ralnerel.santec.gecamed.formeditor.gui.exception.DuplicateEntryException;

/**
 * The stored forms a form refers to: those filled in from its template for its patient.
 */
public class DatabaseReferences
{
	private final FormTemplate template;
	private final Integer patientId;

	public DatabaseReferences(FormTemplate template, Integer patientId)
	{
		this.template = template;
		this.patientId = patientId;
	}

	public FormTemplate getTemplate()
	{
		return template;
	}

	/**
	 * @param since - the first day of the forms read, null for all
	 * @param limit - how many of the latest forms are read, 0 for all
	 * @param xRef - the key of the x values, or EditableChart.CREATION_DATE_REF for the forms'
	 *            creation dates
	 * @param yRef - the key of the y values
	 * @return the values by x, in x order; forms without a number under a key are left out
	 * @throws DuplicateEntryException when two forms have the same x; it carries the values of
	 *             the first of each x
	 */
	@SuppressWarnings("unchecked")
	public TreeMap<Object, Number> getChartValues(Calendar since, Integer limit, String xRef, String yRef)
			throws DuplicateEntryException
	{
		// Reloaded first, so forms stored since the last read are included.
		GECAMedLists.resetListAndNotifyListener(Form.class);
		List<Form> forms = new ArrayList<Form>();
		for (Form form : (List<Form>) GECAMedLists.getListReference(Form.class))
			if (template.getId().equals(form.getTemplateId()) && (patientId == null || patientId.equals(form.getPatientId()))
					&& (since == null || !form.getCreationDate().before(since.getTime())))
				forms.add(form);
		// Oldest first, so the sublist keeps the latest. For example, with 10 forms and limit 3,
		// the forms at 7 to 9 are kept.
		forms.sort(Comparator.comparing(Form::getCreationDate));
		if (limit != null && limit > 0 && forms.size() > limit)
			forms = forms.subList(forms.size() - limit, forms.size());
		TreeMap<Object, Number> values = new TreeMap<Object, Number>();
		boolean duplicate = false;
		for (Form form : forms)
		{
			// A non-numeric x is left out like a missing one.
			Object x = EditableChart.CREATION_DATE_REF.equals(xRef) ? form.getCreationDate() : number(form.getValues().get(xRef));
			Double y = number(form.getValues().get(yRef));
			if (x == null || y == null)
				continue;
			// The first form of an x is kept and later ones are skipped. All forms are still read
			// before the exception is thrown.
			if (values.containsKey(x))
				duplicate = true;
			else
				values.put(x, y);
		}
		if (duplicate)
			throw new DuplicateEntryException(values);
		return values;
	}

	private static Double number(String value)
	{
		try
		{
			// A decimal comma is read as a point, so "3,5" gives 3.5. Null or non-numeric text
			// gives null.
			return Double.valueOf(value.trim().replace(',', '.'));
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
