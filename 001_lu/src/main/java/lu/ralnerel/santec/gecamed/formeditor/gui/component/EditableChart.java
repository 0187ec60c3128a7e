/*
 * Wraps a JFreeChart line chart in a ChartPanel so it can be placed and configured as a form
 * component, drawing one line per entry in seriesInfos. getStructure writes the chart's look and
 * every series definition into a Properties text, and setStructure reads that text back, refills
 * seriesInfos and calls paintChart. paintChart creates the chart on its first call and later only
 * replaces the dataset and restores the look. The data comes from generated example points when
 * there is no database template, otherwise from database.getChartValues or from the static x;y
 * rows kept in a series. createOptionPanel builds the editing widgets, whose listeners write into
 * the series selected in seriesChooser, and saved repaints and then tells the reload listeners.
 */
package lu.ralnerel.santec.gecamed.formeditor.gui.component;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedModule;
import lu.ralnerel.santec.gecamed.core.gui.utils.GECAMedGuiUtils;
import lu.ralnerel.santec.gecamed.core.gui.widgets.GECAMedBaseDialogImpl;
import lu.ralnerel.santec.gecamed.core.gui.widgets.NamedComponent;
import lu.ralnerel.santec.gecamed.formeditor.gui.FormEditorModule;
import lu.ralnerel.santec.gecamed.formeditor.gui.FormWidgets;
import lu.ralnerel.santec.gecamed.formeditor.gui.controller.ColorChangeListener;
import lu.ralnerel.santec.gecamed.formeditor.gui.controller.FormController;
import lu.ralnerel.santec.gecamed.formeditor.gui.exception.DuplicateEntryException;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.ComboBoxElement;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.DatabaseReferences;
import lu.ralnerel.santec.gecamed.formeditor.gui.model.FormModel;
import lu.ralnerel.santec.gecamed.formeditor.gui.view.dialog.CSVImportDialog;
import lu.ralnerel.santec.gecamed.formeditor.gui.view.dialog.StaticDataCSVImportDialog;
import lu.ralnerel.santec.i18n.Translatrix;

import org.apache.log4j.Level;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * The ChartPanel is held in the inherited component field and added to this container by
 * paintChart, so the chart is visible as soon as the constructor returns.
 */
public class EditableChart extends EditableComponent {

	/**
	 * number of listener methods this component adds to the default ones
	 */

	private final int LISTENER_METHOD_SIZE = 1;

	/**
	 * Serialization version for this component class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Property key whose value holds one entry per series, each followed by ";": "x-y" for a
	 * database series or "NULL" for a static one, e.g. "a-b;NULL;" for two series.
	 */
	public static final String KEY_REF_COMPONENTS = "chart.series.referencingComponents";

	/**
	 * A combobox element to create an entry <code>Creation Date</code> for the
	 * x-axis of the chart.
	 */
	public static final String CREATION_DATE_REF = "#creationDate";
	/**
	 * Pairs the translated creation-date label with CREATION_DATE_REF as its single value.
	 */
	public ComboBoxElement<String> creationDateElement = new ComboBoxElement<String>(Translatrix
			.getTranslationString("formeditor.creation_date"), new String[] { CREATION_DATE_REF });

	/**
	 * Stored as the "chart.type" property; the order of CHART_TYPES is the order of the type
	 * chooser entries and decides their translation keys, e.g. "formeditor.chart_type1" for
	 * XY_SERIES_CHART.
	 */
	public static final int TIME_SERIES_CHART = 0;
	public static final int XY_SERIES_CHART = 1;
	public static final int[] CHART_TYPES = new int[] { TIME_SERIES_CHART, XY_SERIES_CHART };

	/**
	 * Codes written to "chart.plot.orientation"; getPlotOrientation turns any number other than
	 * VERTICAL_ORIENTATION into a horizontal plot.
	 */
	public static final int VERTICAL_ORIENTATION = 0;
	public static final int HORIZONTAL_ORIENTATION = 1;
	/**
	 * Called in registration order by fireContentReloaded; copyComponent adds a FormController
	 * here when script slot 13 is not empty.
	 */
	private Collection<ReloadListener> reloadListeners = new LinkedList<ReloadListener>();

	private JButton removeSeriesButton;

	/**
	 * the contained JFreeChart
	 */
	private JFreeChart chart;
	/**
	 * Taken from the chart when paintChart first creates it and reused by every later call, so all
	 * its settings belong to that one plot.
	 */
	private XYPlot plot;
	/**
	 * Added once as a range marker when the chart is created; setStructure changes its paint,
	 * alpha and value in place, and falls back to the value 10 when the stored range cannot be
	 * parsed.
	 */
	private Marker marker = new ValueMarker(0.8f);
	/**
	 * Set on the plot at creation; shapes, strokes and paints are set on it by series index, which
	 * must match the position of the series in seriesInfos.
	 */
	private AbstractRenderer renderer;

	/**
	 * Chooses which dataset builder paintChart uses when a database template exists, and whether
	 * the x reference chooser is shown.
	 */
	private int chartType = TIME_SERIES_CHART;
	private boolean showLegend;
	/**
	 * Cached from chart.getTitle by paintChart and setStructure; paintChart falls back to it when
	 * the chart has no title.
	 */
	private TextTitle title;

	/**
	 * seriesChooser is built on this same Vector, so its combo box model shares it and adding or
	 * removing entries here changes the chooser's items directly.
	 */
	private Vector<DataSeriesInfo> seriesInfos = new Vector<DataSeriesInfo>();
	/**
	 * Set only through databaseReferenceChanged with a template present; while null, paintChart
	 * shows example data.
	 */
	private DatabaseReferences database;

	/**
	 * These option widgets stay null until createOptionPanel runs; apart from seriesTypeChooser
	 * they are rebuilt on each call, and their listeners act on the series at seriesChooser's
	 * selected index.
	 */
	private JComboBox seriesTypeChooser;
	private JComboBox seriesChooser;
	private GECAMedColorChooser seriesPaintChooser;
	private JCheckBox showShapeBox;
	private JTextField seriesNameField;
	private JComboBox xValueRefChooser;
	private JComboBox yValueRefChooser;
	private JDateChooser sinceWhenChooser;
	private JButton clearDateButton;
	private NumericField limitField;
	private JCheckBox isStaticBox;
	private JButton staticDataButton;

	/**
	 * At this point chart and database are both null, so paintChart creates an XY line chart over
	 * example data, which is empty because seriesInfos starts empty.
	 */
	public EditableChart() {
		super();
		paintChart();
	}

	/**
	 * Slot 13 is the script slot that copyComponent reads with getScriptAt(13).
	 */
	@Override
	protected void addListenerMethodNames() {
		listenerMethodNames[13] = "contentReloaded";
	}

	/**
	 * Does not create a new instance: the copy is this object, which is given the model's database
	 * references and then round-trips its own structure through getStructure and setStructure,
	 * which repaints it. Each call builds a new FormController for the given model and wires it up
	 * with addDefaultListener.
	 */
	public JComponent copyComponent(FormModel model) {
		EditableChart copy = this;
		copy.databaseReferenceChanged(model.getDBReferences());
		copy.setStructure(getStructure());
		FormController controller = new FormController(model);
		// Only a non-empty reload script registers the controller; the script moves from slot 13
		// here to code slot 18 of the controller.
		if (getScriptAt(13).length() > 0) {
			controller.setCodeAt(18, getScriptAt(13));
			copy.addReloadListener(controller);
		}

		addDefaultListener(copy, controller);
		return copy;
	}

	/**
	 * Both option and property views get the superclass's component, while getComponent below
	 * returns the ChartPanel held in component.
	 */
	@Override
	public JComponent getComponentForOptions() {
		return super.getComponent();
	}

	@Override
	public JComponent getComponentForProperty() {
		return super.getComponent();
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public String getComponentType() {
		return "chart";
	}

	@Override
	protected int getListenerMethodSize() {
		return LISTENER_METHOD_SIZE;
	}

	/**
	 * Builds one property per kind of series data, each a list with one ";"-terminated entry per
	 * series, so entry i of every list belongs to series i; static data is joined with "\n#\n"
	 * because rows contain ";". Chart, title, plot, axis, marker and legend settings follow as
	 * single values, and the whole set is written in Properties text form. A failure in the series
	 * loop returns null, while a failure in a title or axis group only logs and drops the rest of
	 * that group.
	 */
	public String getStructure() {
		Properties structure = new Properties();
		try {
			structure.setProperty("chart.type", String.valueOf(chartType));
			StringBuffer references = new StringBuffer();
			StringBuffer colors = new StringBuffer();
			StringBuffer shapes = new StringBuffer();
			StringBuffer names = new StringBuffer();
			StringBuffer sinceWhen = new StringBuffer();
			StringBuffer limit = new StringBuffer();
			StringBuffer staticData = new StringBuffer();
			DataSeriesInfo info;
			for (Iterator<DataSeriesInfo> it = seriesInfos.iterator(); it.hasNext();) {
				info = it.next();
				// Changes the series objects themselves: a static series loses its database
				// references, start date and limit, and a database series loses its static data,
				// so only the fields of the active mode are stored.
				if (info.isStatic) {
					info.xReference = null;
					info.yReference = null;
					info.sinceWhen = null;
					info.limit = 0;
				} else {
					info.staticData = null;
				}
				// setStructure splits the x and y references on "-", so a reference name
				// containing "-" or ";" does not come back as the same pair.
				if (info.isStatic)
					references.append("NULL").append(";");
				else
					references.append(info.xReference).append("-").append(info.yReference).append(";");
				// Colors are stored as signed ARGB integers, e.g. Color.RED becomes -65536.
				Color c = info.paint;
				colors.append(c.getRGB()).append(";");
				shapes.append(info.showShape ? 1 : 0).append(";");
				names.append(info.name).append(";");
				Calendar cal = info.sinceWhen;
				Long time;
				if (cal == null) {
					time = null;
				} else {
					time = new Long(cal.getTimeInMillis());
				}
				// A missing start date is written as "null", which setStructure recognises
				// case-insensitively as no date.
				sinceWhen.append(time).append(";");
				limit.append(info.limit).append(";");
				// A database series has null static data here, so it is written as "null" and
				// setStructure reads it back as not static.
				staticData.append(info.staticData).append("\n#\n");
			}
			structure.setProperty(KEY_REF_COMPONENTS, references.toString());
			structure.setProperty("chart.series.paint", colors.toString());
			structure.setProperty("chart.series.shape", shapes.toString());
			structure.setProperty("chart.series.names", names.toString());
			structure.setProperty("chart.series.sinceWhen", sinceWhen.toString());
			structure.setProperty("chart.series.limit", limit.toString());
			structure.setProperty("chart.series.staticData", staticData.toString());
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error while storing the JFreeChart " + getKey(), e);
			return null;
		}
		// These casts need the chart and plot paints to be plain Color objects, as this class sets
		// them.
		structure.setProperty("chart.background.color", String.valueOf(((Color) chart.getBackgroundPaint()).getRGB()));
		structure.setProperty("chart.border.color", String.valueOf(((Color) chart.getBorderPaint()).getRGB()));
		structure.setProperty("chart.title.visible", String.valueOf(chart.getTitle().isVisible()));
		// The title block below replaces this with the RGB integer; the Color.toString form stays
		// only if that block fails before reaching it.
		structure.setProperty("chart.title.color", String.valueOf(((Color) chart.getTitle().getPaint())));
		try {
			structure.setProperty("chart.antiAlias", String.valueOf(chart.getAntiAlias()));
		} catch (Exception e) {
			logger.info("chart.antiAlias property is wrong");
		}
		try {
			structure.setProperty("chart.title.text", chart.getTitle().getText());
			structure.setProperty("chart.title.color", String.valueOf(((Color) chart.getTitle().getPaint()).getRGB()));
			loadFontIntoProperties("chart.title", chart.getTitle().getFont(), structure);
		} catch (Exception e) {
			logger.warn("one of the chart.title.* properties is wrong");
		}
		structure.setProperty("chart.plot.background.color", String.valueOf(((Color) plot.getBackgroundPaint())
				.getRGB()));
		structure.setProperty("chart.plot.orientation", String.valueOf(getPlotOrientation(plot.getOrientation())));
		structure.setProperty("chart.plot.outline.color", String.valueOf(((Color) plot.getOutlinePaint()).getRGB()));
		// Each group has its own try, so a bad axis setting logs a warning and leaves the other
		// groups stored.
		try {
			ValueAxis xAxis = plot.getDomainAxis();
			structure.setProperty("chart.xAxis.label", xAxis.getLabel());
			structure.setProperty("chart.xAxis.color", String.valueOf(((Color) xAxis.getLabelPaint()).getRGB()));
			loadFontIntoProperties("chart.xAxis", xAxis.getLabelFont(), structure);
			structure.setProperty("chart.xAxis.color", String.valueOf(((Color) xAxis.getLabelPaint()).getRGB()));
			structure.setProperty("chart.xAxis.autoRange", String.valueOf(xAxis.isAutoRange()));
			structure.setProperty("chart.xAxis.tickLabelsVisible", String.valueOf(xAxis.isTickLabelsVisible()));
			structure.setProperty("chart.xAxis.ticksVisible", String.valueOf(xAxis.isTickMarksVisible()));
		} catch (Exception e) {
			logger.warn("one of the chart.xAxis.* properties is wrong");
		}
		try {
			ValueAxis yAxis = plot.getRangeAxis();
			structure.setProperty("chart.yAxis.label", yAxis.getLabel());
			structure.setProperty("chart.yAxis.color", String.valueOf(((Color) yAxis.getLabelPaint()).getRGB()));
			loadFontIntoProperties("chart.yAxis", yAxis.getLabelFont(), structure);
			structure.setProperty("chart.yAxis.color", String.valueOf(((Color) yAxis.getLabelPaint()).getRGB()));
			structure.setProperty("chart.yAxis.tickLabelsVisible", String.valueOf(yAxis.isTickLabelsVisible()));
			structure.setProperty("chart.yAxis.ticksVisible", String.valueOf(yAxis.isTickMarksVisible()));
		} catch (Exception e) {
			logger.warn("one of the chart.yAxis.* properties is wrong");
		}
		// The marker is always created as a ValueMarker, which makes the cast for its value
		// possible.
		Color markerColor = (Color) marker.getPaint();
		structure.setProperty("chart.marker.color", String.valueOf(markerColor.getRGB()));
		structure.setProperty("chart.marker.alpha", String.valueOf(marker.getAlpha()));
		structure.setProperty("chart.marker.range", String.valueOf(((ValueMarker) marker).getValue()));
		structure.setProperty("chart.showLegend", String.valueOf(showLegend));
		// Properties.store escapes the embedded line breaks, so the "\n#\n" separators survive
		// inside the single staticData value.
		StringWriter writer = new StringWriter();
		try {
			structure.store(writer, "");
		} catch (IOException e) {
			logger.log(Level.ERROR, e.getMessage(), e);
		}
		return writer.toString();
	}

	/**
	 * Reads text in the format written by getStructure. Series are rebuilt first inside their own
	 * try; any failure there, including a missing names or staticData entry, logs the error and
	 * leaves seriesInfos empty while the chart settings below still load. Each later setting has
	 * its own fallback, and paintChart then rebuilds the dataset from the new series list.
	 */
	public void setStructure(String text) {
		Properties structure = new Properties();
		try {
			StringReader reader = new StringReader(text);
			structure.load(reader);
			try {
				seriesInfos.clear();
				try {
					chartType = Integer.parseInt(structure.getProperty("chart.type"));
				} catch (Exception e) {
					chartType = TIME_SERIES_CHART;
				}
				// A missing names property throws here and is handled by the inner catch, giving
				// no series.
				String namesProperty = structure.getProperty("chart.series.names");
				String[] names;
				// A names value without any ";" gives no series; getStructure ends every name with
				// ";", so a non-empty list always contains one.
				if (namesProperty.contains(";"))
					names = namesProperty.split(";");
				else
					names = new String[] {};
				String[] references = new String[] {};
				String[] colors = new String[] {};
				String[] shapes = new String[] {};
				String[] sinceWhen = new String[] {};
				String[] limit = new String[] {};
				String[] staticData = new String[] {};
				// Lists that are absent stay empty, and the checks on i below then leave the
				// defaults of DataSeriesInfo for those fields.
				String keyRefComponents = structure.getProperty(KEY_REF_COMPONENTS);
				String seriesPaint = structure.getProperty("chart.series.paint");
				String seriesShape = structure.getProperty("chart.series.shape");
				String seriesSinceWhen = structure.getProperty("chart.series.sinceWhen");
				String SeriesLimit = structure.getProperty("chart.series.limit");
				String seriesStaticData = structure.getProperty("chart.series.staticData");
				if (keyRefComponents != null)
					references = keyRefComponents.split(";");
				if (seriesPaint != null)
					colors = seriesPaint.split(";");
				if (seriesShape != null)
					shapes = seriesShape.split(";");
				if (seriesSinceWhen != null)
					sinceWhen = seriesSinceWhen.split(";");
				if (SeriesLimit != null)
					limit = SeriesLimit.split(";");
				if (seriesStaticData != null)
					staticData = seriesStaticData.split("\n#\n");
				DataSeriesInfo info;
				// The number of names sets the number of series; the other lists are read by the
				// same index i.
				for (int i = 0; i < names.length; i++) {
					info = new DataSeriesInfo();
					info.name = names[i];
					// Color, shape, start date and limit are read only when a reference entry
					// exists for this index.
					if (i < references.length) {
						// "NULL" marks a static series, whose x and y references stay null; an
						// entry with fewer than two "-" parts also leaves them null.
						if (!references[i].toUpperCase().equals("NULL")) {
							final String[] xyValue = references[i].split("-");
							if (xyValue.length >= 2) {
								info.xReference = xyValue[0];
								info.yReference = xyValue[1];
							}
						}
						if (i < colors.length)
							info.paint = new Color(Integer.parseInt(colors[i]));
						if (i < shapes.length)
							info.showShape = Integer.parseInt(shapes[i]) > 0;
						// The start date is stored as epoch milliseconds, e.g. "0" gives a
						// calendar set to the epoch.
						if (i < sinceWhen.length && !sinceWhen[i].toUpperCase().equals("NULL")) {
							final Calendar cal = new GregorianCalendar();
							final long millis = Long.parseLong(sinceWhen[i]);
							cal.setTimeInMillis(millis);
							info.sinceWhen = cal;
						}
						if (i < limit.length)
							info.limit = Integer.parseInt(limit[i]);
					}
					// Unlike the other lists this one has no bounds check, so a missing static
					// data entry for a series goes to the inner catch.
					final String data = staticData[i];
					// Any value other than "null" (any case) makes the series static with that
					// text as its rows, including an empty string.
					if (!data.toUpperCase().equals("NULL")) {
						info.staticData = data;
						info.isStatic = true;
					}
					seriesInfos.add(info);
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error while loading the JFreeChart " + getKey(), e);
				seriesInfos.clear();
			}
			// White and black are the defaults handed to FormWidgets.parseInt for the chart
			// background and border.
			chart.setBackgroundPaint(new Color(FormWidgets.parseInt(structure.getProperty("chart.background.color"),
					Color.WHITE.getRGB())));
			chart.setBorderPaint(new Color(FormWidgets.parseInt(structure.getProperty("chart.border.color"),
					Color.BLACK.getRGB())));
			try {
				chart.setAntiAlias(Boolean.parseBoolean(structure.getProperty("chart.antiAlias")));
			} catch (Exception e) {
				logger.log(Level.WARN, "Incorrect type for antiAlias");
				chart.setAntiAlias(true);
			}
			// Visibility is applied to the title before its text, and a failure anywhere in this
			// block leaves the chart with an empty title.
			try {
				title = chart.getTitle();
				chart.getTitle().setVisible(
						FormWidgets.parseBool(structure.getProperty("chart.title.visible"), true));
				chart.setTitle(structure.getProperty("chart.title.text"));
				chart.getTitle().setPaint(
						new Color(FormWidgets.parseInt(structure.getProperty("chart.title.color"), Color.BLACK
								.getRGB())));
				chart.getTitle().setFont(loadPropertiesIntoFont("chart.title", chart.getTitle().getFont(), structure));
			} catch (Exception e) {
				logger.warn("Incorrect type for title");
				logger.log(Level.WARN, e.getMessage(), e);
				chart.setTitle("");
			}
			plot.setBackgroundPaint(new Color(FormWidgets.parseInt(structure.getProperty("chart.plot.background.color"),
					Color.LIGHT_GRAY.getRGB())));
			plot.setOutlinePaint(new Color(FormWidgets.parseInt(structure.getProperty("chart.plot.outline.color"),
					Color.BLACK.getRGB())));
			// An orientation that is not a number falls back to vertical; a number other than 0
			// maps to horizontal.
			try {
				plot.setOrientation(getPlotOrientation(Integer.parseInt(structure
						.getProperty("chart.plot.orientation"))));
			} catch (Exception e) {
				logger.warn("Incorrect type for plotOrientation");
				plot.setOrientation(PlotOrientation.VERTICAL);
			}
			try {
				ValueAxis xAxis = plot.getDomainAxis();
				xAxis.setLabel(structure.getProperty("chart.xAxis.label"));
				xAxis.setLabelPaint(new Color(FormWidgets.parseInt(structure.getProperty("chart.xAxis.color"),
						Color.black.getRGB())));
				xAxis.setLabelFont(loadPropertiesIntoFont("chart.xAxis", xAxis.getLabelFont(), structure));
				xAxis.setAutoRange(FormWidgets.parseBool(structure.getProperty("chart.xAxis.autoRange"), true));
				xAxis.setTickLabelsVisible(FormWidgets.parseBool(structure.getProperty("chart.xAxis.tickLabelsVisible"),
						true));
				xAxis.setTickMarksVisible(FormWidgets.parseBool(structure.getProperty("chart.xAxis.ticksVisible"), true));

				ValueAxis yAxis = plot.getRangeAxis();
				yAxis.setLabel(structure.getProperty("chart.yAxis.label"));
				yAxis.setLabelPaint(new Color(FormWidgets.parseInt(structure.getProperty("chart.yAxis.color"),
						Color.black.getRGB())));
				yAxis.setLabelFont(loadPropertiesIntoFont("chart.yAxis", yAxis.getLabelFont(), structure));
				yAxis.setTickLabelsVisible(FormWidgets.parseBool(structure.getProperty("chart.yAxis.tickLabelsVisible"),
						true));
				yAxis.setTickMarksVisible(FormWidgets.parseBool(structure.getProperty("chart.yAxis.ticksVisible"), true));
			} catch (Exception e) {
				logger.warn("Incorrect type for axis label");
				e.printStackTrace();
				plot.getDomainAxis().setLabel("");
				plot.getRangeAxis().setLabel("");
			}
			// Marker settings fall back separately: light gray paint, alpha 0.8 and value 10.
			try {
				marker.setPaint(new Color(Integer.parseInt(structure.getProperty("chart.marker.color"))));
			} catch (Exception e) {
				logger.warn("Incorrect type for markerColor");
				marker.setPaint(Color.LIGHT_GRAY);
			}
			try {
				marker.setAlpha(Float.parseFloat(structure.getProperty("chart.marker.alpha")));
			} catch (Exception e) {
				logger.warn("Incorrect type for markerAlpha");
				marker.setAlpha(0.8f);
			}
			try {
				((ValueMarker) marker).setValue(Double.parseDouble(structure.getProperty("chart.marker.range")));
			} catch (Exception e) {
				logger.warn("Incorrect type for markerRange");
				((ValueMarker) marker).setValue(10);
			}
			// Boolean.parseBoolean does not throw; a missing value or anything other than "true"
			// (any case) hides the legend.
			try {
				showLegend = Boolean.parseBoolean(structure.getProperty("chart.showLegend"));
			} catch (Exception e) {
				logger.warn("Incorrect type for show legend");
				showLegend = false;
			}
			// Repaints with the new series list, so the dataset matches what was just loaded.
			paintChart();
		} catch (IOException e) {
			logger.log(Level.ERROR, "IOException", e);
		}
	}

	/**
	 * The chart has no text value; its content is carried only by getStructure and setStructure,
	 * so text is read as empty and writes are ignored.
	 */
	public String getText() {
		return "";
	}

	public void setText(String text) {}

	/**
	 * Returns the argument's own component cast to JPanel; for a chart this is the ChartPanel,
	 * which is a JPanel.
	 */
	public JPanel getAddablePanel(JComponent c) {
		return (JPanel) ((EditableComponent) c).getComponent();
	}

	/**
	 * Only appends the series definition; the chart shows it after the next paintChart call. The
	 * new series keeps the default shape setting of true.
	 */
	public void addXYSeries(String name, String xValueRef, String yValueRef, Color color, Calendar sinceWhen,
			Integer limit, String staticData, boolean isStatic) {
		DataSeriesInfo info = new DataSeriesInfo();
		info.name = name;
		info.xReference = xValueRef;
		info.yReference = yValueRef;
		info.paint = color;
		info.sinceWhen = sinceWhen;
		info.limit = limit;
		info.staticData = staticData;
		info.isStatic = isStatic;
		seriesInfos.add(info);
	}

	public JFreeChart getChart() {
		return chart;
	}

	/**
	 * Reads the current look of an existing chart into locals and a Properties holder for fonts,
	 * builds a new dataset, and after swapping it writes the look back so a repaint keeps the
	 * user's colors, fonts and axis settings. On the first call nothing is saved and the defaults
	 * above go into the ChartFactory call instead.
	 */
	public void paintChart() {
		Properties properties = null;
		// store old values
		boolean antiAlias = true;
		Color chartBackgroundColor = Color.LIGHT_GRAY;
		Color chartBorderColor = Color.BLACK;

		String titleLabel = "";
		Color titleColor = Color.BLACK;
		boolean titleVisible = true;

		PlotOrientation plotOrientation = PlotOrientation.VERTICAL;
		Color plotBackgroundColor = Color.WHITE;
		Color plotOutlineColor = Color.BLACK;

		String xAxisLabel = "";
		Color xAxisColor = Color.BLACK;
		boolean xAxisAutoRange = true;
		boolean xAxisTickLabelsVisible = true;
		boolean xAxisTicksVisible = true;

		String yAxisLabel = "";
		Color yAxisColor = Color.BLACK;
		boolean yAxisTickLabelsVisible = true;
		boolean yAxisTicksVisible = true;
		// A non-null chart means a previous call already created it, so its look must be kept.
		if (chart != null) {
			properties = new Properties();
			antiAlias = chart.getAntiAlias();
			chartBackgroundColor = (Color) chart.getBackgroundPaint();
			chartBorderColor = (Color) chart.getBorderPaint();
			// Without a title on the chart the cached title field is used instead.
			if (chart.getTitle() != null) {
				title = chart.getTitle();
			} else {
				titleVisible = false;
			}
			titleVisible = title.isVisible();
			titleLabel = title.getText();
			titleColor = (Color) title.getPaint();
			loadFontIntoProperties("chart.title", title.getFont(), properties);
			plotOrientation = plot.getOrientation();
			plotBackgroundColor = (Color) plot.getBackgroundPaint();
			plotOutlineColor = (Color) plot.getOutlinePaint();

			ValueAxis xAxis = plot.getDomainAxis();
			xAxisLabel = xAxis.getLabel();
			loadFontIntoProperties("chart.xAxis", xAxis.getLabelFont(), properties);
			xAxisColor = (Color) xAxis.getLabelPaint();
			xAxisAutoRange = xAxis.isAutoRange();
			xAxisTickLabelsVisible = xAxis.isTickLabelsVisible();
			xAxisTicksVisible = xAxis.isTickMarksVisible();

			ValueAxis yAxis = plot.getRangeAxis();
			yAxisLabel = yAxis.getLabel();
			loadFontIntoProperties("chart.yAxis", yAxis.getLabelFont(), properties);
			yAxisColor = (Color) yAxis.getLabelPaint();
			// The y axis is switched to auto range on every repaint, and its range setting is not
			// restored below.
			yAxis.setAutoRange(true);
			yAxisTickLabelsVisible = yAxis.isTickLabelsVisible();
			yAxisTicksVisible = yAxis.isTickMarksVisible();
		}
		XYDataset dataset = null;
		boolean chartCreated = false;
		if (chart == null)
			chartCreated = true;
		// Without a usable template the example data is used whatever the chart type, so a chart
		// edited before its form has a template still shows lines.
		if (database == null || database.getTemplate() == null) {
			dataset = createExampleChart();
			if (chartCreated)
				chart = ChartFactory.createXYLineChart(titleLabel, xAxisLabel, yAxisLabel, dataset, plotOrientation,
						showLegend, true, false);
		} else {
			// The chart type only matters for creation when a template is present; later calls use
			// it only to pick the dataset builder.
			if (chartType == TIME_SERIES_CHART) {
				dataset = createTimeSeriesChart();
				if (chartCreated)
					chart = ChartFactory.createTimeSeriesChart(titleLabel, xAxisLabel, yAxisLabel, dataset, showLegend,
							true, false);
			} else if (chartType == XY_SERIES_CHART) {
				dataset = createXYLineChart();
				if (chartCreated)
					chart = ChartFactory.createXYLineChart(titleLabel, xAxisLabel, yAxisLabel, dataset, plotOrientation,
							showLegend, true, false);
			} else {
				// An unknown type leaves dataset null and chartCreated false, so an existing plot
				// is given a null dataset.
				chartCreated = false;
			}
		}
		// The chart is built only on the first call, when chart was still null. Later calls keep
		// the chart and its plot, swap the dataset and add or remove the legend as showLegend
		// says. The chart type and axis kind chosen at creation stay, even if chartType or the
		// database changes afterwards.
		if (chartCreated) {
			// Renderer and marker are attached only here, once per chart, so repeated repaints do
			// not add more markers.
			renderer = new DefaultXYItemRenderer();
			plot = chart.getXYPlot();
			plot.addRangeMarker(marker);
			plot.setRenderer((XYItemRenderer) renderer);
		} else {
			plot.setDataset(dataset);
		}
		// The legend is removed or added on each call so that it follows showLegend even though
		// the chart is not recreated.
		if (!showLegend)
			chart.removeLegend();
		else if (chart.getLegend() == null) {
			LegendTitle legend = new LegendTitle(plot);
			legend.setPosition(RectangleEdge.BOTTOM);
			chart.addLegend(legend);
		}
		// A shown shape is a 4 by 4 square centred on the point (-2 to 2); a hidden one is a
		// zero-size rectangle. The dash pattern {1, 0} draws a solid line one pixel wide.
		for (int i = 0; i < seriesInfos.size(); i++) {
			renderer.setSeriesShape(i, seriesInfos.get(i).showShape ? new Rectangle(-2, -2, 4, 4) : new Rectangle(0, 0));
			renderer.setSeriesStroke(i, new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f,
					new float[] { 1.0f, 0.0f }, 0.0f));
		}
		// The panel is created once; if the layout in use rejects the BorderLayout constraint, the
		// panel goes into cell 1,1 with CellConstraints and the error is logged.
		if (component == null) {
			component = new ChartPanel(chart);
			component.setOpaque(false);
			try {
				add(component, BorderLayout.CENTER);
			} catch (IllegalArgumentException e) {
				add(component, new CellConstraints(1, 1));
				logger.log(Level.ERROR, e.getMessage(), e);
			}
		}
		// load old values
		if (properties != null) {
			// The series paints are only applied here, on repaints of an existing chart; the first
			// call leaves the renderer's own colors.
			chart.setAntiAlias(antiAlias);
			chart.setBackgroundPaint(chartBackgroundColor);
			chart.setBorderPaint(chartBorderColor);

			chart.getTitle().setFont(loadPropertiesIntoFont("chart.title", chart.getTitle().getFont(), properties));
			chart.getTitle().setPaint(titleColor);
			chart.getTitle().setVisible(titleVisible);

			plot.setBackgroundPaint(plotBackgroundColor);
			plot.setOutlinePaint(plotOutlineColor);

			ValueAxis xAxis = plot.getDomainAxis();
			xAxis.setLabelFont(loadPropertiesIntoFont("chart.xAxis", xAxis.getLabelFont(), properties));
			xAxis.setLabelPaint(xAxisColor);
			xAxis.setAutoRange(xAxisAutoRange);
			xAxis.setTickLabelsVisible(xAxisTickLabelsVisible);
			xAxis.setTickMarksVisible(xAxisTicksVisible);

			ValueAxis yAxis = plot.getRangeAxis();
			yAxis.setLabelFont(loadPropertiesIntoFont("chart.yAxis", yAxis.getLabelFont(), properties));
			yAxis.setLabelPaint(yAxisColor);
			yAxis.setTickLabelsVisible(yAxisTickLabelsVisible);
			yAxis.setTickMarksVisible(yAxisTicksVisible);
			for (int i = 0; i < seriesInfos.size(); i++) {
				renderer.setSeriesPaint(i, seriesInfos.get(i).paint);
			}
		}
	}

	/**
	 * Repaints first so that the reload listeners run against the new dataset.
	 */
	public void saved() {
		paintChart();
		fireContentReloaded();
	}

	/**
	 * Gives each database series ten generated points at x = -10, -8, ..., 8 and each static
	 * series its parsed rows, so the chart can be seen before a template exists.
	 */
	private XYDataset createExampleChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int i = 0; i < seriesInfos.size(); i++) {
			DataSeriesInfo info = seriesInfos.get(i);
			TreeMap<Object, Number> map;
			if (!info.isStatic) {
				map = new TreeMap<Object, Number>();
				// y = 0.5x + 10i - (i/2)*10 with integer division: i = 0 gives y = 0.5x, i = 1
				// gives 0.5x + 10, i = 2 also gives 0.5x + 10, and i = 3 gives 0.5x + 20.
				int offset = 10 * i;
				for (double d = -10; d < 10; d += 2) {
					map.put(d, 0.5d * d + offset - (i / 2 * 10));
				}
			} else {
				map = convertStaticData(info.staticData);
			}
			// The series is auto-sorted and allows duplicate x values.
			final XYSeries series = new XYSeries(seriesInfos.get(i).name, true, true);
			for (Object key : map.keySet()) {
				Number yValue = map.get(key);
				// Date keys become epoch milliseconds; a key that is neither a Date nor a Double
				// fails the cast, and that point is logged and skipped.
				try {
					if (key instanceof Date)
						series.add(new Double(((Date) key).getTime()), yValue);
					else
						series.add((Double) key, yValue);
				} catch (Exception e) {
					logger
							.warn("A time series was added with the same time as an existing one. The second time series was left out.");
					logger.log(Level.WARN, e.getMessage(), e);
				}
			}

			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * In time-series mode the x values are always the creation dates: CREATION_DATE_REF is passed
	 * instead of the series' xReference.
	 */
	private XYDataset createTimeSeriesChart() {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (DataSeriesInfo info : seriesInfos) {
			TreeMap<Object, Number> map;
			if (info.isStatic)
				map = convertStaticData(info.staticData);
			else {
				try {
					map = database.getChartValues(info.sinceWhen, info.limit, CREATION_DATE_REF, info.yReference);
				} catch (DuplicateEntryException e) {
					// The exception carries the values read so far, and they are used as the
					// series data.
					map = (TreeMap<Object, Number>) e.getData();
				}
			}
			// Points are grouped by second; TimeSeries rejects a second period that is already
			// present, so a later value in the same second is skipped.
			final TimeSeries series = new TimeSeries(info.name, Second.class);
			for (Object key : map.keySet()) {
				Number yValue = map.get(key);
				try {
					// Keys must be Dates here; a static series with numeric x values fails each
					// cast and yields no points.
					series.add(new Second((Date) key), yValue);
				} catch (Exception e) {
					logger
							.warn("A time series was added with the same time as an existing one. The second time series was left out.");
				}
			}

			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Unlike the time-series builder, this one asks the database for the pair given by xReference
	 * and yReference.
	 */
	private XYDataset createXYLineChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (DataSeriesInfo info : seriesInfos) {
			TreeMap<Object, Number> map;
			if (info.isStatic)
				map = convertStaticData(info.staticData);
			else {
				try {
					// The series' start date and limit are passed on with the references, so they
					// decide which stored values are returned.
					map = database.getChartValues(info.sinceWhen, info.limit, info.xReference, info.yReference);
				} catch (DuplicateEntryException e) {
					map = (TreeMap<Object, Number>) e.getData();
				}
			}
			final XYSeries series = new XYSeries(info.name, true, true);
			Number yValue;
			for (Object xValue : map.keySet()) {
				yValue = map.get(xValue);
				// Date keys are plotted as epoch milliseconds, so a creation-date x reference
				// still gives numeric x values.
				try {
					if (xValue instanceof Date)
						series.add(new Double(((Date) xValue).getTime()), yValue);
					else
						series.add((Double) xValue, yValue);
				} catch (Exception e) {
					logger
							.warn("A time series was added with the same time as an existing one. The second time series was left out.");
					logger.log(Level.WARN, e.getMessage(), e);
				}
			}

			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Each row is "x;y" and a comma is accepted as the decimal sign, so "1,5;2" becomes (1.5,
	 * 2.0); an x in the international date and time format (as the import writes it for time
	 * series) becomes a Date. Rows without ";", with an empty part, or that are not numbers are
	 * skipped. Columns
	 * after the second are ignored. A repeated x keeps the last row, and keys come out in
	 * ascending order.
	 */
	private TreeMap<Object, Number> convertStaticData(String data) {
		TreeMap<Object, Number> map = new TreeMap<Object, Number>();
		String[] rows = data.split("\n");
		String[] valuePair;
		for (String row : rows) {
			// Rows without ";" are skipped, including a trailing empty row after the last line
			// break.
			if (row.contains(";")) {
				valuePair = row.split(";");
				if (valuePair.length < 2 || valuePair[0].equals("") || valuePair[1].equals("")) {
					continue;
				}
				try {
					Object x;
					// Any ':' in the first column switches to date parsing; a value that does not
					// match the format raises ParseException and the row is dropped.
					if (valuePair[0].contains(":"))
						x = new SimpleDateFormat(FormWidgets.INTERNATIONAL_DATE_AND_TIME_FORMAT).parse(valuePair[0]);
					else
						x = Double.parseDouble(valuePair[0].replace(",", "."));
					Double y = Double.parseDouble(valuePair[1].replace(",", "."));
					map.put(x, y);
				} catch (NumberFormatException | ParseException e) {}
			}
		}
		return map;
	}

	/**
	 * Appends the chart rows to the default option panel: chart type, series list with add and
	 * remove buttons, and per-series name, static flag, color, shape, x and y references, start
	 * date, limit and CSV import, then the legend switch.
	 */
	@Override
	public DefaultOptionPanel createOptionPanel() {
		DefaultOptionPanel optionPanel = super.createOptionPanel();
		CellConstraints cc = new CellConstraints();
		// If the view was not modified before, it is marked unmodified again at the end, so
		// building the panel, which selects items and fires listeners, does not count as an edit.
		boolean modified = model.getView().isModified();
		// The type chooser is created once and kept across option panels.
		if (seriesTypeChooser == null) {
			Vector<ComboBoxElement<Integer>> seriesTypes = new Vector<ComboBoxElement<Integer>>();
			for (int type : CHART_TYPES)
				seriesTypes.addElement(new ComboBoxElement<Integer>(Translatrix
						.getTranslationString("formeditor.chart_type" + type), new Integer[] { type }));
			seriesTypeChooser = new JComboBox(seriesTypes);
			// Changing the type only updates chartType and the x chooser's visibility; the chart
			// is redrawn by a later paintChart call.
			seriesTypeChooser.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					int newType = (Integer) ((ComboBoxElement) seriesTypeChooser.getSelectedItem()).getValue();
					if (chartType != newType) {
						chartType = newType;
						FormWidgets.setNamedComponentVisibility(xValueRefChooser, chartType == XY_SERIES_CHART);
					}
				}
			});
		}
		// Selects the entry whose value equals chartType; the listener above then sees no change
		// in type and does nothing.
		for (int i = 0; i < seriesTypeChooser.getComponentCount(); i++) {
			if (((ComboBoxElement) seriesTypeChooser.getItemAt(i)).getValue().equals(chartType)) {
				seriesTypeChooser.setSelectedIndex(i);
				break;
			}
		}
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.chart_type"),
				seriesTypeChooser));
		// Each call builds a new chooser on the shared seriesInfos Vector.
		seriesChooser = new JComboBox(seriesInfos);
		seriesChooser.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				selectionChanged();
			}
		});
		// A new series starts with an empty name, red paint, shapes on and no static data;
		// selectionChanged also re-enables the remove button through enabledOptionPanelComponents.
		JButton addButton = new JButton(GECAMedModule.getScaledIcon("add.png", 20));
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				seriesInfos.add(new DataSeriesInfo());
				seriesChooser.setSelectedIndex(seriesInfos.size() - 1);
				selectionChanged();
			}
		});
		removeSeriesButton = new JButton(GECAMedModule.getScaledIcon("remove.png", 20));
		removeSeriesButton.setEnabled(seriesChooser.getItemCount() > 0);
		removeSeriesButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// After removing, the first series is selected, or nothing when the list is empty,
				// which disables the per-series widgets through selectionChanged.
				int index = seriesChooser.getSelectedIndex();
				if (index >= 0) {
					seriesInfos.remove(index);
					if (seriesChooser.getItemCount() <= 0) {
						removeSeriesButton.setEnabled(false);
						seriesChooser.setSelectedIndex(-1);
					} else {
						seriesChooser.setSelectedIndex(0);
					}
				}

			}
		});
		// The chooser spans all four columns of the first row; the add and remove buttons sit in
		// the 24-pixel columns 2 and 4 of the third row.
		JPanel seriesPanel = new JPanel(new FormLayout("p:g, f:24px, 2px, f:24px", "p, 2px, f:24px"));
		seriesPanel.setOpaque(false);
		seriesPanel.add(new NamedComponent(Translatrix.getTranslationString("formeditor.seriesEntry"), seriesChooser),
				cc.xywh(1, 1, 4, 1));
		seriesPanel.add(addButton, cc.xy(2, 3));
		seriesPanel.add(removeSeriesButton, cc.xy(4, 3));
		optionPanel.appendRow(seriesPanel);
		seriesNameField = new JTextField();
		seriesNameField.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {}

			public void keyPressed(KeyEvent e) {}

			// Copies the name on every key release and selects the same index again, so the
			// chooser, which shows each series by toString, shows the new name.
			public void keyReleased(KeyEvent e) {
				int index = seriesChooser.getSelectedIndex();
				seriesInfos.get(index).name = seriesNameField.getText();
				seriesChooser.setSelectedIndex(index);
			}
		});
		// An empty name is marked with MARK_WRONG_COLOR as the caret moves.
		seriesNameField.addCaretListener(new CaretListener() {

			public void caretUpdate(CaretEvent e) {
				if (seriesNameField.getText().length() <= 0) {
					seriesNameField.setBackground(FormEditorModule.MARK_WRONG_COLOR);
				} else {
					seriesNameField.setBackground(Color.WHITE);
				}
			}
		});
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.seriesName"),
				seriesNameField));
		isStaticBox = new JCheckBox(Translatrix.getTranslationString("formeditor.static"));
		isStaticBox.setOpaque(false);
		isStaticBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int selectionIndex = seriesChooser.getSelectedIndex();
				DataSeriesInfo info = seriesInfos.get(selectionIndex);
				// Switching to static gives a null static text an empty string, so the data
				// builders always get text to parse.
				if (info.staticData == null)
					info.staticData = "";
				boolean isStatic = ((JCheckBox) e.getSource()).isSelected();
				info.isStatic = isStatic;
				setOptionPanelComponentsVisible(isStatic);
			}
		});
		optionPanel.appendRow(isStaticBox);
		seriesPaintChooser = new GECAMedColorChooser(model.getView(), Translatrix
				.getTranslationString("formeditor.chooseColor"));
		// Only color changes made by an action are applied; the new paint is stored on the series
		// and given to the renderer at the same index without a repaint.
		seriesPaintChooser.addColorChangeListener(new ColorChangeListener() {

			public void colorChanged(Color c) {}

			public void colorChangedByAction(Color c) {
				int index = seriesChooser.getSelectedIndex();
				seriesInfos.get(index).paint = c;
				renderer.setSeriesPaint(index, c);
			}
		});
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.seriesColor"),
				seriesPaintChooser));
		showShapeBox = new JCheckBox(Translatrix.getTranslationString("formeditor.showMarker"));
		showShapeBox.setOpaque(false);
		// Shape changes need paintChart, which sets the series shapes on the renderer.
		showShapeBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JCheckBox box = (JCheckBox) e.getSource();
				DataSeriesInfo info = (DataSeriesInfo) seriesChooser.getSelectedItem();
				info.showShape = box.isSelected();
				paintChart();
			}
		});
		optionPanel.appendRow(showShapeBox);

		// Both reference choosers list the superclass's components; only the x chooser also offers
		// CREATION_DATE_REF.
		Vector<?> components = super.getComponentList();
		xValueRefChooser = new JComboBox(components.toArray());
		xValueRefChooser.addItem(CREATION_DATE_REF);
		xValueRefChooser.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int index = seriesChooser.getSelectedIndex();
				if (index >= 0) {
					String component = (String) xValueRefChooser.getSelectedItem();
					// The selection is stored through String.valueOf, so a null selection is
					// stored as the text "null".
					seriesInfos.get(index).xReference = String.valueOf(component);
				}
			}
		});
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.xAxis"), xValueRefChooser));
		yValueRefChooser = new JComboBox(components);
		yValueRefChooser.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int index = seriesChooser.getSelectedIndex();
				if (index >= 0) {
					String component = (String) yValueRefChooser.getSelectedItem();
					seriesInfos.get(index).yReference = component;
				}
			}
		});
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.yAxis"), yValueRefChooser));
		// The date text is made read-only, so the date is changed only with the calendar button or
		// cleared with clearDateButton.
		sinceWhenChooser = GECAMedGuiUtils.getDateChooser(false);
		((JTextField) sinceWhenChooser.getDateEditor().getUiComponent()).setEditable(false);
		clearDateButton = new JButton("", GECAMedModule.getScaledIcon("button_cancel.png", 16));
		clearDateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				sinceWhenChooser.setCalendar(null);
				seriesInfos.get(seriesChooser.getSelectedIndex()).sinceWhen = null;
			}
		});
		JPanel sinceWhenPanel = new JPanel(new FormLayout("f:p:g, 1px, 20px", "20px"));
		sinceWhenPanel.add(sinceWhenChooser, cc.xy(1, 1));
		sinceWhenPanel.add(clearDateButton, cc.xy(3, 1));
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.startDate"),
				sinceWhenPanel));
		// The limit is stored on every key release as the field's integer value and passed to
		// getChartValues with the start date.
		limitField = new NumericField("");
		limitField.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {}

			public void keyPressed(KeyEvent e) {}

			public void keyReleased(KeyEvent e) {
				seriesInfos.get(seriesChooser.getSelectedIndex()).limit = limitField.getInt();
			}
		});
		optionPanel.appendRow(new NamedComponent(Translatrix.getTranslationString("formeditor.lastXForms"), limitField));
		staticDataButton = new JButton(Translatrix.getTranslationString("formeditor.loadCSVData"),
				FormEditorModule.getScaledIcon("function.png", 20));
		// A null result from the dialog leaves the series data unchanged; otherwise the new rows
		// are stored and shown at once.
		staticDataButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				DataSeriesInfo info = seriesInfos.get(seriesChooser.getSelectedIndex());
				String data = openStaticDataDialog(info.staticData);
				if (data != null) {
					info.staticData = data;
					paintChart();
				}
			}
		});
		optionPanel.appendRow(staticDataButton);
		// Fills the per-series widgets from the current selection, or clears and disables them
		// when nothing is selected.
		selectionChanged();

		JCheckBox showLegendBox = new JCheckBox(Translatrix.getTranslationString("formeditor.showLegend"));
		showLegendBox.setSelected(showLegend);
		showLegendBox.setOpaque(false);
		// The legend switch repaints at once, and paintChart adds or removes the legend.
		showLegendBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showLegend = ((JCheckBox) e.getSource()).isSelected();
				paintChart();
			}
		});
		optionPanel.appendRow(showLegendBox);

		if (!modified)
			model.getView().setModified(false);
		return optionPanel;
	}

	@Override
	public DefaultPropertyPanel createPropertiesPanel() {
		DefaultPropertyPanel panel = super.createPropertiesPanel();
		// The chart offers no separate properties panel, so the default one is hidden.
		panel.setVisible(false);
		return panel;
	}

	/**
	 * A reference without a template is ignored, so an earlier usable reference stays and the
	 * chart keeps its real data.
	 */
	public void databaseReferenceChanged(DatabaseReferences dbRef) {
		if (dbRef == null || dbRef.getTemplate() == null)
			return;
		this.database = dbRef;
	}

	/**
	 * Only VERTICAL_ORIENTATION gives a vertical plot; every other number gives a horizontal one.
	 */
	private static PlotOrientation getPlotOrientation(int plotOrientation) {
		switch (plotOrientation) {
			case VERTICAL_ORIENTATION:
				return PlotOrientation.VERTICAL;
			case HORIZONTAL_ORIENTATION:
			default:
				return PlotOrientation.HORIZONTAL;
		}
	}

	/**
	 * Maps any orientation other than HORIZONTAL to VERTICAL_ORIENTATION.
	 */
	private static int getPlotOrientation(PlotOrientation orientation) {
		if (orientation.equals(PlotOrientation.HORIZONTAL))
			return HORIZONTAL_ORIENTATION;
		return VERTICAL_ORIENTATION;
	}

	public static void loadFontIntoProperties(String prefix, Font font, Properties properties) {
		Object value;
		// The key is the prefix plus the attribute name, with the class name and brackets of
		// TextAttribute.toString removed, e.g. "java.awt.font.TextAttribute(family)" under
		// "chart.title" becomes "chart.title.family".
		for (TextAttribute attribute : font.getAttributes().keySet()) {
			String key = prefix + "."
					+ attribute.toString().replace("java.awt.font.TextAttribute", "").replace("(", "").replace(")", "");
			// Null attribute values are left out, and colors are written as RGB integers; other
			// values use toString.
			value = font.getAttributes().get(attribute);
			if (value == null)
				continue;
			if (value instanceof Color)
				properties.setProperty(key, String.valueOf(((Color) value).getRGB()));
			else
				properties.setProperty(key, value.toString());
		}
	}

	/**
	 * Rebuilds a font from the given font's attribute map, looking up each attribute under the key
	 * built as in loadFontIntoProperties. A missing or "null" value sets that attribute to null.
	 * Values are tried as Integer, then Float, then boolean, and otherwise kept as text, so "12"
	 * becomes Integer 12, "12.0" becomes Float 12.0 and "Dialog" stays a string.
	 */
	public static Font loadPropertiesIntoFont(String prefix, Font font, Properties properties) {
		Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
		Object value;
		String valueString;
		for (TextAttribute attribute : attributes.keySet()) {
			String key = prefix + "."
					+ attribute.toString().replace("java.awt.font.TextAttribute", "").replace("(", "").replace(")", "");
			valueString = properties.getProperty(key);
			// Only attributes already in the font's map are looked up; properties under the prefix
			// that match none of them are ignored.
			if (valueString == null || valueString.equals("null"))
				value = null;
			else if (valueString.equals(""))
				value = "";
			else if (key.equals(prefix + "foreground") || key.equals(prefix + "background"))
				value = new Color(Integer.parseInt(valueString));
			else {
				try {
					value = Integer.parseInt(valueString);
				} catch (Exception e1) {
					try {
						value = Float.parseFloat(valueString);
					} catch (Exception e2) {
						if (valueString.equals("true") || valueString.equals("false"))
							value = Boolean.parseBoolean(valueString);
						else
							value = valueString;
					}
				}
			}
			attributes.put(attribute, value);
		}
		// The font is created from the whole updated map, so any attribute not found in the
		// properties ends up null.
		return new Font(attributes);
	}

	@Override
	public String getTypeTranslation() {
		return Translatrix.getTranslationString("formeditor.add_chart");
	}

	/**
	 * Asks the CSV import dialog to map columns to x and y, with x typed as Date for time series
	 * and Double otherwise. The first returned row holds the column mapping and the rest are data.
	 * Each data row becomes one "x;y" line, e.g. x 2.5 and y 3.0 give "2.5;3.0", which
	 * convertStaticData reads back. A cancelled dialog or a missing mapping returns null.
	 */
	public String openStaticDataDialog(String oldData) {
		final CSVImportDialog dialog = new StaticDataCSVImportDialog(GECAMedModule.getCurrentModule());
		Vector<ComboBoxElement<Class<?>>> values = new Vector<ComboBoxElement<Class<?>>>();
		// The x type comes from the type chooser's current selection, not from chartType.
		final Integer seriesType = (Integer) ((ComboBoxElement) seriesTypeChooser.getSelectedItem()).getValue();
		values.add(new ComboBoxElement<Class<?>>("x", new Class<?>[] { seriesType.equals(TIME_SERIES_CHART) ? Date.class
				: Double.class }));
		values.add(new ComboBoxElement<Class<?>>("y", new Class<?>[] { Double.class }));
		Vector<Vector<ComboBoxElement<Object>>> data = dialog.showDialog(values);
		if (data == null)
			return null;
		Iterator<Vector<ComboBoxElement<Object>>> it = data.iterator();
		int xColumn = -1;
		int yColumn = -1;
		// The header row is found by its "x" and "y" labels; when a label appears more than once,
		// its last column is used.
		Vector<ComboBoxElement<Object>> rowData = it.next();
		for (int i = 0; i < rowData.size(); i++) {
			if ("x".equals(String.valueOf(rowData.get(i)))) {
				xColumn = i;
			} else if ("y".equals(String.valueOf(rowData.get(i)))) {
				yColumn = i;
			}
		}
		if (xColumn < 0 || yColumn < 0) {
			GECAMedBaseDialogImpl.showMessageDialog(GECAMedModule.getCurrentModule(), Translatrix
					.getTranslationString("formeditor.error"), Translatrix
					.getTranslationString("formeditor.mappingError_msg"), 1);
			return null;
		}
		StringBuffer dataString = new StringBuffer();
		while (it.hasNext()) {
			rowData = it.next();
			// Values are taken from the mapped columns of each row; any other columns are dropped.
			Object x = rowData.get(xColumn).getValue();
			Object y = rowData.get(yColumn).getValue();
			if (seriesType.equals(TIME_SERIES_CHART))
				dataString.append(FormWidgets.formatAsInternationalDateAndTimeFormat((Date) x));
			else
				dataString.append(x);
			// Every line ends with a line break, so each row stands on its own line for
			// convertStaticData.
			dataString.append(";").append(y).append("\n");
		}
		return dataString.toString();
	}

	/**
	 * Database fields are shown only for database series, and the x chooser only in XY mode; the
	 * CSV button is shown only for static series.
	 */
	private void setOptionPanelComponentsVisible(boolean isStatic) {
		FormWidgets.setNamedComponentVisibility(xValueRefChooser, !isStatic && chartType == XY_SERIES_CHART);
		FormWidgets.setNamedComponentVisibility(yValueRefChooser, !isStatic);
		FormWidgets.setNamedComponentVisibility(sinceWhenChooser, !isStatic);
		FormWidgets.setNamedComponentVisibility(limitField, !isStatic);
		staticDataButton.setVisible(isStatic);
	}

	/**
	 * Enables or disables every per-series widget at once; the add button and type chooser are not
	 * affected.
	 */
	private void enabledOptionPanelComponents(boolean enable) {
		removeSeriesButton.setEnabled(enable);
		seriesNameField.setEnabled(enable);
		xValueRefChooser.setEnabled(enable);
		yValueRefChooser.setEnabled(enable);
		sinceWhenChooser.getCalendarButton().setEnabled(enable);
		clearDateButton.setEnabled(enable);
		limitField.setEnabled(enable);
		staticDataButton.setEnabled(enable);
		isStaticBox.setEnabled(enable);
		seriesPaintChooser.setEnabled(enable);
		showShapeBox.setEnabled(enable);
	}

	/**
	 * Copies the selected series into the widgets; setting them can fire their listeners, which
	 * write the same values back into that series.
	 */
	private void selectionChanged() {
		DataSeriesInfo info = (DataSeriesInfo) seriesChooser.getSelectedItem();
		enabledOptionPanelComponents(info != null);
		if (info != null) {
			seriesNameField.setText(info.name);
			xValueRefChooser.setSelectedItem(info.xReference);
			yValueRefChooser.setSelectedItem(info.yReference);
			sinceWhenChooser.setCalendar(info.sinceWhen);
			limitField.setValue(info.limit);
			isStaticBox.setSelected(info.isStatic);
			seriesPaintChooser.setColor(info.paint);
			showShapeBox.setSelected(info.showShape);
			setOptionPanelComponentsVisible(info.isStatic);
		} else {
			// With nothing selected, the fields are cleared and every widget is made visible, as
			// for a static series, while they stay disabled.
			seriesNameField.setText("");
			xValueRefChooser.setSelectedItem(null);
			yValueRefChooser.setSelectedItem(null);
			clearDateButton.doClick();
			limitField.setText("");
			isStaticBox.setSelected(false);
			showShapeBox.setSelected(false);
			setOptionPanelComponentsVisible(true);
		}
	}

	public void addReloadListener(ReloadListener listener) {
		reloadListeners.add(listener);
	}

	public void removeReloadListener(ReloadListener listener) {
		reloadListeners.remove(listener);
	}

	/**
	 * Returns a new array, so changing the listener list later does not change an array already
	 * returned.
	 */
	public ReloadListener[] getReloadListeners() {
		return reloadListeners.toArray(new ReloadListener[0]);
	}

	private void fireContentReloaded() {
		final EventObject e = new EventObject(this);
		for (final ReloadListener l : reloadListeners)
			new Thread(new Runnable() {

				// Thread.run is called directly, so each listener runs on the calling thread, one
				// after another, before fireContentReloaded returns.
				public void run() {
					l.contentReloaded(e);
				}
			}).run();
	}

	/**
	 * One series definition as edited in the option panel and stored by getStructure; toString
	 * gives the name so the series chooser can show it. The x and y references and start date and
	 * limit are used only when isStatic is false, and the static rows only when it is true.
	 */
	public class DataSeriesInfo {

		private String name = "";
		private String xReference = null;
		private String yReference = null;
		/**
		 * A new series draws point shapes and uses red until changed.
		 */
		private Boolean showShape = true;
		private Color paint = Color.RED;
		private String staticData;
		private Boolean isStatic = false;
		private Calendar sinceWhen;
		private Integer limit = 0;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getxReference() {
			return xReference;
		}

		public void setxReference(String xReference) {
			this.xReference = xReference;
		}

		public String getyReference() {
			return yReference;
		}

		public void setyReference(String yReference) {
			this.yReference = yReference;
		}

		public Boolean getShowShape() {
			return showShape;
		}

		public void setShowShape(Boolean showShape) {
			this.showShape = showShape;
		}

		public Color getPaint() {
			return paint;
		}

		public void setPaint(Color paint) {
			this.paint = paint;
		}

		public String getStaticData() {
			return staticData;
		}

		public void setStaticData(String staticData) {
			this.staticData = staticData;
		}

		public Boolean getIsStatic() {
			return isStatic;
		}

		public void setIsStatic(Boolean isStatic) {
			this.isStatic = isStatic;
		}

		public Calendar getSinceWhen() {
			return sinceWhen;
		}

		public void setSinceWhen(Calendar sinceWhen) {
			this.sinceWhen = sinceWhen;
		}

		public Integer getLimit() {
			return limit;
		}

		public void setLimit(Integer limit) {
			this.limit = limit;
		}

		/**
		 * Shows the series in the chooser by its name, which may be empty.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	@Override
	public Boolean isComponentTypeStoredInDBByDefault() {
		return null;
	}
}
