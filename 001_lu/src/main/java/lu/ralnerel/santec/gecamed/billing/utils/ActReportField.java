/*
 * Turns an invoice's acts into print-ready rows: createFields sorts a copy of the acts, and each
 * constructor call reads one act once into final fields.
 */
package lu.ralnerel.santec.gecamed.billing.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Act;
import lu.ralnerel.santec.gecamed.billing.ejb.entity.beans.Invoice;

/**
 * An act as a line of the printed invoice.
 */
public class ActReportField
{
	private final String date;
	private final String code;
	private final String label;
	private final Integer quantity;
	private final String suffixes;
	private final Double amount;

	public ActReportField(Act act)
	{
		// A null performed date prints as an empty string, as do a null label and null suffixes. A
		// new SimpleDateFormat per row avoids sharing that non-thread-safe class.
		date = act.getPerformedDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(act.getPerformedDate());
		code = act.getCode();
		label = act.getLabel() == null ? "" : act.getLabel();
		quantity = act.getQuantity();
		suffixes = act.getSuffixes() == null ? "" : act.getSuffixes();
		amount = act.getValue();
	}

	/** @return the lines of the invoice's acts, in the order they were performed */
	public static List<ActReportField> createFields(Invoice invoice)
	{
		// Sorting a copy leaves the invoice's own collection untouched. Acts without a date come
		// first and ties go by code, so an undated act prints first, then same-day acts A before
		// B.
		List<Act> acts = new ArrayList<Act>(invoice.getActs());
		acts.sort(Comparator.comparing(Act::getPerformedDate, Comparator.nullsFirst(Comparator.naturalOrder())).thenComparing(Act::getCode));
		List<ActReportField> fields = new ArrayList<ActReportField>();
		for (Act act : acts)
			fields.add(new ActReportField(act));
		return fields;
	}

	public String getDate()
	{
		return date;
	}

	public String getCode()
	{
		return code;
	}

	public String getLabel()
	{
		return label;
	}

	public Integer getQuantity()
	{
		return quantity;
	}

	public String getSuffixes()
	{
		return suffixes;
	}

	public Double getAmount()
	{
		return amount;
	}
}
