package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.Map;

/**
 * A chapter of the rates (e.g. "T", "T_1_4_2"): it holds the codes of its own rates and of its
 * sub-chapters, whose labels extend its own after a "_".
 */
public class RateIndex implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String label;
	private final Map<String, String> indexLabelsByCode;

	/**
	 * @param label - the chapter's label
	 * @param indexLabelsByCode - the label of the (innermost) chapter of each rate code
	 */
	public RateIndex(String label, Map<String, String> indexLabelsByCode)
	{
		this.label = label;
		// The map is held as passed and may be shared by many chapters.
		this.indexLabelsByCode = indexLabelsByCode;
	}

	public String getLabel()
	{
		return label;
	}

	/** @return whether the rate of the code stands in this chapter or one of its sub-chapters */
	public boolean includesCode(String code)
	{
		String indexLabel = indexLabelsByCode.get(code);
		// The "_" stops false prefix matches: chapter "T_1" includes "T_1_4" but not "T_14".
		return indexLabel != null && (indexLabel.equals(label) || indexLabel.startsWith(label + "_"));
	}
}
