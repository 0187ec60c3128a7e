package lu.ralnerel.santec.gecamed.billing.ejb.entity.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import lu.ralnerel.santec.gecamed.core.ejb.entity.beans.GECAMedEntityBean;

/**
 * An act of an invoice: its code, when it was performed, its quantity and how its amount comes about
 * (coefficient times key value and majoration, or a fixed amount, raised by the factors of its suffixes).
 */
@Entity
@Table(name = "act", schema = "billing")
public class Act extends GECAMedEntityBean implements Serializable
{
	/**
	 * Shared by all acts in the JVM. The map is kept as passed, not copied, so later changes to it
	 * show up in the next monetize.
	 */
	private static final long serialVersionUID = 1L;

	/** The factor each suffix raises an act's amount by; null until the invoice bean sets them. */
	private static Map<Character, Double> c_SuffixFactors = null;

	/** Told when an act's amount was computed again. */
	public interface ValueListener
	{
		void valueChanged(Act act);
	}

	private String code;
	private String label;
	/**
	 * A new act counts once, and its majoration of 1 leaves the amount unchanged.
	 */
	private Integer quantity = 1;
	private Double coefficient;
	private Double keyValue;
	private Double majoration = 1d;
	private Double fixAmount;
	private Double amount = 0d;
	private String suffixes = "";
	private Date performedDate;
	private boolean rental;
	private boolean material;
	private String ACM;
	private String APCM;
	private String CAT;
	private Boolean CAC;
	private String hospitalisationClass;
	private Boolean showTime;
	private transient List<ValueListener> valueListener = new ArrayList<ValueListener>();

	@Column(name = "code")
	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	@Column(name = "label")
	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	@Column(name = "quantity")
	public Integer getQuantity()
	{
		return quantity;
	}

	public void setQuantity(Integer quantity)
	{
		this.quantity = quantity;
	}

	@Column(name = "coefficient")
	public Double getCoefficient()
	{
		return coefficient;
	}

	public void setCoefficient(Double coefficient)
	{
		this.coefficient = coefficient;
	}

	@Column(name = "key_value")
	public Double getKeyValue()
	{
		return keyValue;
	}

	public void setKeyValue(Double keyValue)
	{
		this.keyValue = keyValue;
	}

	@Column(name = "majoration")
	public Double getMajoration()
	{
		return majoration;
	}

	public void setMajoration(Double majoration)
	{
		this.majoration = majoration;
	}

	@Column(name = "fix_amount")
	public Double getFixAmount()
	{
		return fixAmount;
	}

	public void setFixAmount(Double fixAmount)
	{
		this.fixAmount = fixAmount;
	}

	@Column(name = "amount")
	public Double getAmount()
	{
		return amount;
	}

	public void setAmount(Double amount)
	{
		this.amount = amount;
	}

	@Column(name = "suffixes")
	public String getSuffixes()
	{
		return suffixes;
	}

	public void setSuffixes(String suffixes)
	{
		this.suffixes = suffixes;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "performed_date")
	public Date getPerformedDate()
	{
		return performedDate;
	}

	public void setPerformedDate(Date performedDate)
	{
		this.performedDate = performedDate;
	}

	@Column(name = "rental")
	public boolean isRental()
	{
		return rental;
	}

	public void setRental(boolean rental)
	{
		this.rental = rental;
	}

	@Column(name = "material")
	public boolean isMaterial()
	{
		return material;
	}

	public void setMaterial(boolean material)
	{
		this.material = material;
	}

	/** @return whether the suffix factors are still to be set */
	public static boolean factorsNotSet()
	{
		return c_SuffixFactors == null;
	}

	/**
	 * The map is kept as passed, so later changes to it affect every following monetize.
	 */
	public static void setSuffixFactors(Map<Character, Double> suffixFactors)
	{
		c_SuffixFactors = suffixFactors;
	}

	public void setSuffix(char suffix)
	{
		// Each suffix is kept once, and a null suffix string starts empty. setSuffixes can still
		// store repeats, and monetize applies each occurrence.
		if (!suffixAlreadySet(suffix))
			suffixes = (suffixes == null ? "" : suffixes) + suffix;
	}

	public void clearSuffix(char suffix)
	{
		// Removes every occurrence of the suffix, not just the first.
		if (suffixes != null)
			suffixes = suffixes.replace(String.valueOf(suffix), "");
	}

	public boolean suffixAlreadySet(char suffix)
	{
		return suffixes != null && suffixes.indexOf(suffix) >= 0;
	}

	/**
	 * Computes the amount again: the fixed amount, else coefficient times key value and
	 * majoration, times the quantity, raised by the factor of each suffix; and tells the value
	 * listeners.
	 * 
	 * @return the amount, rounded to cents
	 */
	public double monetize()
	{
		double value;
		// A null quantity counts as 0, which makes the amount 0. A null coefficient or key value
		// gives 0, and a null majoration counts as 1.
		int count = quantity == null ? 0 : quantity;
		// A fixed amount of 0 counts as unset. Example: quantity 2, coefficient 1.5, key value 10,
		// majoration 1.2 gives 36.0; a fixed amount of 15.5 would give 31.0 instead.
		if (fixAmount != null && fixAmount != 0d)
			value = count * fixAmount;
		else
			value = count * (coefficient == null ? 0d : coefficient) * (keyValue == null ? 0d : keyValue)
					* (majoration == null ? 1d : majoration);
		// Suffixes multiply in turn. Characters without a factor are skipped, and no factor
		// applies while the map is unset. Example: 36.0 with a suffix of factor 1.5 gives 54.0.
		if (suffixes != null && c_SuffixFactors != null)
			for (char suffix : suffixes.toCharArray())
				if (c_SuffixFactors.containsKey(suffix))
					value *= c_SuffixFactors.get(suffix);
		// Half-cent rounding upward: 10.126 becomes 10.13. The rounded value is both stored and
		// returned.
		amount = Math.round(value * 100d) / 100d;
		// Iterates over a copy, so a listener may add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for (ValueListener listener : new ArrayList<ValueListener>(getValueListener()))
			listener.valueChanged(this);
		return amount;
	}

	/** @return the act's amount */
	@Transient
	public Double getValue()
	{
		// Returns the stored amount without recomputing it; it stays 0 until monetize has run.
		return amount;
	}

	/** @return the live list of the listeners told when the amount changes (a copied act starts without) */
	@Transient
	public List<ValueListener> getValueListener()
	{
		// The field is transient, so it is null after deserialization and is recreated here.
		if (valueListener == null)
			valueListener = new ArrayList<ValueListener>();
		return valueListener;
	}

	public void addValueListener(Collection<ValueListener> listeners)
	{
		getValueListener().addAll(listeners);
	}

	public boolean performedOnSunday()
	{
		// Uses the JVM's default time zone, so the weekday depends on the server's zone.
		return performedDate != null && calendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	/**
	 * @return whether the act was performed on a public holiday of Luxembourg: New Year, Easter
	 *         Monday, 1 May, Europe Day (9 May), Ascension, Whit Monday, the National Day (23
	 *         June), Assumption, All Saints, Christmas and St Stephen's Day
	 */
	public boolean performedOnHoliday()
	{
		if (performedDate == null)
			return false;
		Calendar day = calendar();
		int month = day.get(Calendar.MONTH) + 1;
		int date = day.get(Calendar.DAY_OF_MONTH);
		// Month and day pairs. Months are 1-based because Calendar.MONTH counts from 0.
		int[][] fixed = { { 1, 1 }, { 5, 1 }, { 5, 9 }, { 6, 23 }, { 8, 15 }, { 11, 1 }, { 12, 25 }, { 12, 26 } };
		for (int[] holiday : fixed)
			if (holiday[0] == month && holiday[1] == date)
				return true;
		Calendar easter = easterSunday(day.get(Calendar.YEAR));
		// Days after Easter Sunday: 1 is Easter Monday, 39 Ascension, 50 Whit Monday.
		for (int offset : new int[] { 1, 39, 50 })
		{
			Calendar holiday = (Calendar) easter.clone();
			holiday.add(Calendar.DAY_OF_YEAR, offset);
			// Comparing the day of year alone is enough, because Easter plus 50 days never leaves
			// the year.
			if (holiday.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
				return true;
		}
		return false;
	}

	/** @return Easter Sunday of the year (Gregorian computus) */
	private static Calendar easterSunday(int year)
	{
		int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4;
		int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
		// The month comes out as 3 or 4, and Calendar wants it zero-based.
		int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
		return new GregorianCalendar(year, month - 1, day);
	}

	/** @return the hour of day the act was performed at (0 to 23) */
	@Transient
	public int getPerformedHour()
	{
		// A missing date counts as noon.
		return performedDate == null ? 12 : calendar().get(Calendar.HOUR_OF_DAY);
	}

	private Calendar calendar()
	{
		// Uses the default time zone and locale; Sunday, holiday and hour checks all go through
		// here.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(performedDate);
		return calendar;
	}

	@Override
	public String toString()
	{
		return code + " x" + quantity + (suffixes == null || suffixes.isEmpty() ? "" : " " + suffixes) + " = " + amount;
	}

	@Column(name = "acm")
	public String getACM()
	{
		return ACM;
	}

	public void setACM(String ACM)
	{
		this.ACM = ACM;
	}

	@Column(name = "apcm")
	public String getAPCM()
	{
		return APCM;
	}

	public void setAPCM(String APCM)
	{
		this.APCM = APCM;
	}

	@Column(name = "cat")
	public String getCAT()
	{
		return CAT;
	}

	public void setCAT(String CAT)
	{
		this.CAT = CAT;
	}

	@Column(name = "hospitalisation_class")
	public String getHospitalisationClass()
	{
		return hospitalisationClass;
	}

	public void setHospitalisationClass(String hospitalisationClass)
	{
		this.hospitalisationClass = hospitalisationClass;
	}

	@Column(name = "show_time")
	public Boolean getShowTime()
	{
		return showTime;
	}

	public void setShowTime(Boolean showTime)
	{
		this.showTime = showTime;
	}

	/** @return whether the act is a CAC act; never null */
	@Column(name = "cac")
	public Boolean getCAC()
	{
		return Boolean.TRUE.equals(CAC);
	}

	public void setCAC(Boolean CAC)
	{
		this.CAC = CAC;
	}
}
