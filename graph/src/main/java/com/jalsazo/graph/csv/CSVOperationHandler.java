/*
 * Saves the visible data lines of an XYGraphExt that were not themselves imported to a text file,
 * and loads such files back as new data lines or as CSVInfoBean objects. Export writes a
 * timestamp, one metadata block per line, then a DATASET section whose rows are sorted by x, with
 * each line's y values in its own column and several values at one x joined by "|". Import runs
 * CSVReader over the file and turns each metadata block into a data line fed from its column. That
 * line gets a trace title ending in "_CSV" and an x axis title derived from the file name, while
 * axis ranges and refreshes are deferred to the SWT UI thread. traceNameMap is shared by import,
 * export and GraphListener, so renamed traces are tracked, freed on removal and written back under
 * their base name.
 */
package com.jalsazo.graph.csv;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphPropertyEnum;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.IGraphListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class is responsible for importing data from CSV file and exporting the data to disk.
 */
public class CSVOperationHandler implements ICSVOperationHandler {
	/**
	 * The graph whose data lines are read on export and created on import, and which receives
	 * graphListener.
	 */
	XYGraphExt xyGraphExt;

	public static final String CSV_DATALINE_ID = "ID_CSV";
	/**
	 * Keeps traceNameMap in step with removals and clears on the graph; it is registered in the
	 * constructor.
	 */
	private IGraphListener graphListener = new GraphListener();
	public static final String CSV_TRACE_POSTFIX = "_CSV";
	/**
	 * Key is a trace name as written in a file; value is the titles handed out to imported copies
	 * of it, e.g. "T" -> ["T_CSV", "T_CSV_2"].
	 */
	Map<String, List<String>> traceNameMap;
	public static final String AXIS_NAME_DILIMETER = "_";
	/**
	 * Joins several y values that one data line has at the same x inside a single cell, e.g.
	 * "7.0|8.0".
	 */
	public static final String XAXIS_SIMILAR_VALUE_DELIMETER = "|";
	/**
	 * Matches "_" plus digits at the end of a title, the numbered form of an x axis title such as
	 * "data.csv_2".
	 */
	public static final String XAXIS_CHECK_REGEX = AXIS_NAME_DILIMETER + "\\d+$";

	/**
	 * Marker strings of the file format. Metadata lines are written as marker, "=", value; START
	 * and END bracket one line's block, and DATASET begins the comma-separated rows.
	 */
	public static class CSVDATACONSTANT {
		static final String EXPORTDATE = "#EXPORTDATE";
		static final String START = "#START";
		static final String TITLE = "#TITLE";
		static final String YAXIS_PATTERN = "#YAXIS_PATTERN";
		static final String XAXIS_NAME = "#XAXIS_NAME";
		static final String YAXIS_NAME = "#YAXIS_NAME";
		static final String TRACE_NAME = "#TRACE_NAME";
		/**
		 * Holds the same string as YAXIS_COULUMN_INDEX, so the reader's branch for this constant
		 * stores the column under the key that import reads back.
		 */
		static final String AXIS_COULUMN_INDEX = "#YAXIS_COULUMN_INDEX";
		static final String YAXIS_COULUMN_INDEX = "#YAXIS_COULUMN_INDEX";
		static final String XAXIS_RANGE_UPPER = "#XAXIS_RANGE_UPPER";
		static final String XAXIS_RANGE_LOWER = "#XAXIS_RANGE_LOWER";
		static final String XAXIS_PATTERN = "#XAXIS_PATTERN";
		static final String ISXAXISTIME = "#ISXAXISTIME";
		static final String YAXIS_RANGE_UPPER = "#YAXIS_RANGE_UPPER";
		static final String YAXIS_RANGE_LOWER = "#YAXIS_RANGE_LOWER";
		static final String YAXIS_PARENT_TITLE = "#YAXIS_PARENT_TITLE";
		static final String XAXIS_PARENT_TITLE = "#XAXIS_PARENT_TITLE";
		static final String END = "#END";
		static final String DATASET = "#DATASET";
	}

	static final Logger logger = LoggerFactory.getLogger(CSVOperationHandler.class);

	/**
	 * Constructor (Internal).
	 * 
	 * @param xyGraphExt
	 *            for which CSV operations need to be performed(Example: Import data from CSV file into particular graph)
	 */
	public CSVOperationHandler(XYGraphExt xyGraphExt) {
		this.xyGraphExt = xyGraphExt;
		traceNameMap = new HashMap<String, List<String>>();
		// Registering here lets traceNameMap see removals of lines created by any later import.
		this.xyGraphExt.addGraphListener(graphListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalsazo.graph.csv.ICSVOperationHandler#performExportCSV(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void performExportCSV(String path, IProgressMonitor monitor) throws IOException {
		if (path == null) {
			throw new IllegalArgumentException(GraphMessages.CSVOperationHandler_Export_Error_Missingpath);
		}
		File file = new File(path).getAbsoluteFile();

		if (file.isDirectory()) {
			throw new IllegalArgumentException(GraphMessages.CSVOperationHandler_Export_Error_Directory + path);
		}

		Collection<IDataLine> dataLineList = xyGraphExt.getDataLineList();
		Collection<IDataLine> processDataLineList = new ArrayList<>();
		for (IDataLine iDataLine : dataLineList) {
			// Lines imported from a file and hidden lines are left out; only the rest are numbered
			// and written.
			if (iDataLine.getDataLineState() == DataLineState.IMPORTCSV || !iDataLine.isVisible()) {
				continue;
			}
			processDataLineList.add(iDataLine);
		}

		if (monitor != null) {
			// Total work is one unit per data line, reported by createDataSet, plus 50 for writing
			// the rows.
			monitor.beginTask("Collectiong GraphData..", processDataLineList.size() + 50);
		}

		try {
			StringBuilder csvString = new StringBuilder();
			String currentDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
			writeText(csvString, CSVDATACONSTANT.EXPORTDATE + "=" + currentDate);

			// Column indexes start at 1 because column 0 of each data row holds x; createDataSet
			// walks the same collection in the same order, so block numbers match row columns.
			int index = 1;
			for (IDataLine iDataLine : processDataLineList) {
				generateDataLineMetaData(csvString, iDataLine, index);
				index++;
			}

			writeText(csvString, CSVDATACONSTANT.DATASET);

			if (monitor != null && monitor.isCanceled()) {
				return;
			}

			// Rows come back sorted by x, one string per x with the y cells already joined by
			// commas.
			Map<Double, String> dataSetMap = createDataSet(processDataLineList, monitor);
			// With no samples at all, no file is written and an existing one is left as it is.
			if (dataSetMap.size() > 0) {
				// Integer division: with more than 50 rows the step is 0 and writing reports no
				// progress.
				int step = 50 / dataSetMap.size();
				if (monitor != null) {
					if (monitor.isCanceled()) {
						return;
					}
					monitor.subTask("Writing to disk!");
				}

				for (Entry<Double, String> entry : dataSetMap.entrySet()) {
					// Double.toString gives x in forms such as "1.5" or "1.0E10", which
					// Double.valueOf parses back on import.
					String dataSet = entry.getKey() + "," + entry.getValue();
					writeText(csvString, dataSet);

					if (monitor != null) {
						monitor.worked(step);
					}
				}
				// The whole text is built in memory first and written in one go.
				writeToFile(csvString.toString(), file);
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalsazo.graph.csv.ICSVOperationHandler#performImportCSV(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public boolean performImportCSV(String path, IProgressMonitor monitor) throws IOException {
		if (path == null) {
			throw new IllegalArgumentException(GraphMessages.CSVOperationHandler_Import_ErrorMissingpath);
		}
		if (monitor != null) {
			monitor.beginTask("Restore CSV Data", 1000);
		}

		List<IDataLine> dataLines = new ArrayList<>();
		boolean success = true;
		try {
			// The whole file is parsed before any data line is created.
			CSVReader reader = new CSVReader(path);
			reader.readCSVFile();

			if (monitor != null && monitor.isCanceled()) {
				// A cancel returns true, and since success stays true the finally block still
				// schedules the refresh of lines added so far.
				return true;
			}

			// Example: 4 blocks give a step of 250. An empty metadata map makes this division
			// throw, which the catch below turns into a false return.
			int step = 1000 / reader.dataMetaDataProperty.size();

			// One x axis title per imported file, shared by all of its lines.
			String xAxistitle = generateXAxisTitle(path);
			Set<Entry<String, Properties>> entrySet = reader.dataMetaDataProperty.entrySet();
			// Blocks are visited in HashMap order of their titles, not in the order they appear in
			// the file.
			for (Entry<String, Properties> entry : entrySet) {
				Properties properties = entry.getValue();
				String yAxisTitle = properties.getProperty(CSVDATACONSTANT.YAXIS_NAME);
				String yaxisFormatPattern = properties.getProperty(CSVDATACONSTANT.YAXIS_PATTERN);
				String traceName = properties.getProperty(CSVDATACONSTANT.TRACE_NAME);
				String index = properties.getProperty(CSVDATACONSTANT.YAXIS_COULUMN_INDEX);
				String isXAxisTime = properties.getProperty(CSVDATACONSTANT.ISXAXISTIME);
				String xAxisPatten = entry.getValue().getProperty(CSVDATACONSTANT.XAXIS_PATTERN);
				// A block without a column index makes parseInt throw, which ends the import with
				// false.
				int columaIndex = Integer.parseInt(index);

				// Example: the first import of "T" yields "T_CSV"; a second yields "T_CSV_2"
				// because the list already holds one title.
				if (traceNameMap.containsKey(traceName)) {
					// Map contain traceName
					List<String> traceList = traceNameMap.get(traceName);
					int traceIndex = traceList.size();
					// A removed line shrinks the list, so titles still in use are skipped.
					while (traceList.contains(createTraceTitle(traceName, traceIndex))) {
						traceIndex++;
					}
					String traceNameNew = createTraceTitle(traceName, traceIndex);
					traceList.add(traceNameNew);
					traceNameMap.put(traceName, traceList);
					traceName = traceNameNew;
				} else {
					// Trace name not present in map.
					String traceNameNew = createTraceTitle(traceName, 0);
					List<String> traceList = new ArrayList<String>();
					traceList.add(traceNameNew);
					traceNameMap.put(traceName, traceList);
					traceName = traceNameNew;
				}

				// The ID is the prefix plus the renamed trace, e.g. "ID_CSVT_CSV_2".
				String dataLineID = CSV_DATALINE_ID + traceName;
				DataLine iDataLine = null;
				// A missing flag or "true" in any letter case takes the shorter overload; any
				// other value passes false.
				if (isXAxisTime == null || Boolean.valueOf(isXAxisTime)) {
					iDataLine = (DataLine) xyGraphExt.addDataLine(xAxistitle, yAxisTitle, traceName, dataLineID, DataLineState.IMPORTCSV);
				} else {
					iDataLine = (DataLine) xyGraphExt.addDataLine(xAxistitle, yAxisTitle, traceName, dataLineID, DataLineState.IMPORTCSV, false);
				}
				iDataLine.setProperty(GraphPropertyEnum.YAxisSetFormatPattern, yaxisFormatPattern);
				iDataLine.getGraphDataProvider().setBufferUpdate(false);
				// Samples come from this block's column in every data row; see getSampleList.
				iDataLine.addSampleList(getSampleList(columaIndex, reader.sampleList));
				iDataLine.setXAxisTitle(xAxistitle);
				iDataLine.setPointStyle(Trace.PointStyle.NONE);
				if (xAxisPatten != null) {
					iDataLine.getxAxis().setFormatPattern(xAxisPatten);
				}

				// Ranges are applied later on the UI thread, after the line exists.
				setAxisZoom(iDataLine, entry.getValue());

				dataLines.add(iDataLine);

				if (monitor != null) {
					if (monitor.isCanceled()) {
						return true;
					}
					monitor.worked(step);
				}
			}

		} catch (Exception ex) {
			// Any failure, including an unparsable cell, is logged and reported as false; lines
			// already added remain on the graph but no refresh is scheduled.
			logger.error("Error while reading file." + ex);
			success = false;
		} finally {
			if (monitor != null) {
				monitor.done();
			}

			if (success) {
				// The added lines are refreshed only on success, after a short delay.
				updateDataLinesWithPause(dataLines);
			}
		}
		return success;
	}

	/*
	 * Return an x axis title derived from the file name that is not yet used by the graph.
	 */
	private String generateXAxisTitle(String path) {
		// Ends as the highest number found among existing numbered titles for this file, or 1 when
		// there are none.
		int index = 1;
		String fileName = getFileNameFromPath(path);
		String xTitle = fileName;

		List<String> xAxisTitleList = new ArrayList<>();
		try {
			// Collects the distinct parent x axis titles of current lines that equal the file name
			// or are its numbered form.
			for (IDataLine dataIDataLine : xyGraphExt.getDataLineList()) {
				String dataLineParentTitle = dataIDataLine.getParentXAxisTitle();

				// fileName is quoted, so its characters are matched literally. The suffix pattern
				// matches "_" followed by digits at the end.
				if (dataLineParentTitle.equals(fileName) || dataLineParentTitle.matches(Pattern.quote(fileName) + XAXIS_CHECK_REGEX)) {
					if (!xAxisTitleList.contains(dataLineParentTitle)) {
						xAxisTitleList.add(dataLineParentTitle);
					}
				}
			}

			// The first import of a file gets the bare file name.
			if (xAxisTitleList.size() == 0) {
				return fileName;
			}

			for (String title : xAxisTitleList) {
				String xAxisTitle = title.trim();
				if (!title.equals(fileName)) {
					// Appending "#" only adds one to the length, so the substring starts after the
					// "_" delimiter: "data.csv_3" yields "3".
					int axisNameIndex = (fileName + "#").length();
					String axisNoText = xAxisTitle.substring(axisNameIndex);
					int axisCount = Integer.parseInt(axisNoText);
					if (axisCount > index) {
						index = axisCount;
					}
				}
			}

			// Looks for a gap: i=1 checks the bare name, higher i check "fileName_i", and the
			// first title with no axis is returned. With "data.csv" and "data.csv_3" present,
			// index is 3 and "data.csv_2" is returned if free.
			for (int i = 1; i < index; i++) {
				Axis xAxis = null;
				String axisTitle = xTitle;
				if (i == 1) {
					xAxis = xyGraphExt.getXAxisByTitle(axisTitle);
				} else {
					axisTitle = xTitle + AXIS_NAME_DILIMETER + i;
					xAxis = xyGraphExt.getXAxisByTitle(axisTitle);
				}

				if (xAxis == null) {
					return axisTitle;
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a numeric suffix too large for int, surfaces as
			// UnknownError.
			throw new UnknownError("Unable to cretae new Axis!!!-->-->parent title-->" + xTitle + "-->" + e);
		}

		// With no gap, the number after the highest is used: with only "data.csv" present, index
		// stays 1, the loop does nothing, and "data.csv_2" is returned.
		return xTitle + AXIS_NAME_DILIMETER + (index + 1);
	}

	private String getFileNameFromPath(String path) {
		// The last path segment, e.g. "/tmp/data.csv" gives "data.csv".
		return new File(path).getName();
	}

	private String createTraceTitle(String traceName, int index) {
		String title = traceName + CSV_TRACE_POSTFIX;
		// Index 0 gives "T_CSV"; index n of 1 or more gives "T_CSV_" plus n+1, so index 1 is
		// "T_CSV_2" and no title ends in "_1".
		if (index >= 1) {
			title += AXIS_NAME_DILIMETER + (index + 1);
		}
		return title;
	}

	private void setAxisZoom(DataLine iDataLine, Properties property) {
		final String xLowerRange = property.getProperty(CSVDATACONSTANT.XAXIS_RANGE_LOWER);
		final String xUpperRange = property.getProperty(CSVDATACONSTANT.XAXIS_RANGE_UPPER);
		final String yLowerRange = property.getProperty(CSVDATACONSTANT.YAXIS_RANGE_LOWER);
		final String yUpperRange = property.getProperty(CSVDATACONSTANT.YAXIS_RANGE_UPPER);
		// Bounds are read now and applied later on the current display; an axis range is set only
		// when both its lower and upper values are present.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (xLowerRange != null && xUpperRange != null) {
					Range xRange = new Range(Double.valueOf(xLowerRange), Double.valueOf(xUpperRange));
					iDataLine.setProperty(GraphPropertyEnum.XAxisSetRange, xRange);
				}

				if (yLowerRange != null && yUpperRange != null) {
					Range yRange = new Range(Double.valueOf(yLowerRange), Double.valueOf(yUpperRange));
					iDataLine.setProperty(GraphPropertyEnum.YAxisSetRange, yRange);
				}
			}
		});
	}

	private void updateDataLinesWithPause(List<IDataLine> dataLines) {
		// Runs once, 200 ms later, on the UI thread of the default display.
		Display.getDefault().timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (IDataLine iDataLine : dataLines) {
					xyGraphExt.updateDataLine(iDataLine);
				}
			}
		});
	}

	@Override
	public List<CSVInfoBean> getInfobeanListFromCSV(String path, IProgressMonitor monitor) throws IOException {
		// The graph is cleared on every call, before the path is checked.
		xyGraphExt.clearGraph();
		List<CSVInfoBean> infoBeansList = new ArrayList<>();
		if (path == null) {
			throw new IllegalArgumentException(GraphMessages.CSVOperationHandler_Infoben_ErrorMissingpath);
		}

		if (monitor != null) {
			monitor.beginTask("Restore CSV Data", 1000);
		}

		try {
			CSVReader reader = new CSVReader(path);
			reader.readCSVFile();

			if (monitor != null && monitor.isCanceled()) {
				return infoBeansList;
			}

			// No catch wraps this body, so an empty metadata map throws ArithmeticException here
			// and bad numbers throw NumberFormatException to the caller.
			int step = 1000 / reader.dataMetaDataProperty.size();
			for (Entry<String, Properties> entry : reader.dataMetaDataProperty.entrySet()) {
				// The block title serves as both graph title and y axis title; the trace name,
				// ranges and time flag of the block are not read here.
				String yAxistitle = entry.getKey();
				String xAxistitle = entry.getValue().getProperty(CSVDATACONSTANT.XAXIS_NAME);
				String yaxisFormatPattern = entry.getValue().getProperty(CSVDATACONSTANT.YAXIS_PATTERN);
				String index = entry.getValue().getProperty(CSVDATACONSTANT.YAXIS_COULUMN_INDEX);
				int columaIndex = Integer.parseInt(index);

				CSVInfoBean csvBean = new CSVInfoBean();
				csvBean.setGraphTitle(yAxistitle);
				csvBean.setyAxisTitle(yAxistitle);
				csvBean.setxAxisTitle(xAxistitle);
				csvBean.setyAxisFormatPattern(yaxisFormatPattern);
				csvBean.setSampleList(getSampleList(columaIndex, reader.sampleList));

				infoBeansList.add(csvBean);

				if (monitor != null) {
					if (monitor.isCanceled()) {
						return infoBeansList;
					}
					monitor.worked(step);
				}
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
		return infoBeansList;
	}

	/*
	 * populating data set from multiple data lines.
	 */
	private Map<Double, String> createDataSet(Collection<IDataLine> dataLineList, IProgressMonitor monitor) {
		// TreeMap keeps rows sorted by x; each value holds the y cells that follow the x column,
		// one column per data line in order.
		Map<Double, String> sampleMap = new TreeMap<>();
		int dataLineCount = 0;
		for (IDataLine iDataLine : dataLineList) {
			LinkedList<ISample> trueData = iDataLine.getGraphDataProvider().getTrueData();
			ISample[] sampleList = new ISample[trueData.size()];
			// The loop walks an array copy of the samples, not the live list.
			System.arraycopy(trueData.toArray(new ISample[trueData.size()]), 0, sampleList, 0, trueData.size());
			for (ISample iSample : sampleList) {
				// First sample at this x: one comma per earlier line puts the value in this line's
				// column, e.g. the third line (count 2) writes ",,4.0".
				if (!sampleMap.containsKey(iSample.getXValue())) {

					StringBuilder mapValue = new StringBuilder();
					int separtor = dataLineCount;
					while (separtor > 0) {
						mapValue.append(",");
						separtor--;
					}
					mapValue.append(iSample.getYValue());
					sampleMap.put(iSample.getXValue(), mapValue.toString());
				} else {
					String sampleMapValue = sampleMap.get(iSample.getXValue());

					StringBuilder mapValue = new StringBuilder(sampleMapValue);

					int delimiterCount = countDelimiter(sampleMapValue);

					if (dataLineCount != delimiterCount) {
						while (dataLineCount > delimiterCount) {
							mapValue.append(",");
							delimiterCount++;
						}
					} else {
						mapValue.append(XAXIS_SIMILAR_VALUE_DELIMETER);
					}
					mapValue.append(iSample.getYValue());

					sampleMap.put(iSample.getXValue(), mapValue.toString());
				}
			}
			dataLineCount++;
			// Progress goes in blocks of 100 lines with the remainder at the end, so this phase
			// reports one unit per line.
			if (monitor != null && (dataLineCount % 100 == 0)) {
				if (monitor.isCanceled()) {
					return sampleMap;
				}
				monitor.worked(100);
			}
		}

		if (monitor != null) {
			monitor.worked(dataLineCount % 100);
		}

		return sampleMap;
	}

	/*
	 * Add a new line to the existing text.
	 */
	private void writeText(StringBuilder stringBuilder, String text) {
		// Entries are separated by newlines, with none before the first or after the last.
		if (stringBuilder.length() > 0) {
			stringBuilder.append("\n");
		}
		stringBuilder.append(text);
	}

	/*
	 * Return number of comma in current text.
	 */
	private int countDelimiter(String text) {
		// y cells are Double strings, which hold no commas, so this equals the number of column
		// separators.
		return text.length() - text.replaceAll(",", "").length();
	}

	/*
	 * Write text to file.
	 */
	private void writeToFile(String text, File file) throws IOException {
		Writer writer = null;
		try {
			// FileWriter uses the platform default charset. Flush and close failures, such as a
			// full disk, reach the caller; only the second close in finally is quiet.
			file.getParentFile().mkdirs();
			// FileWriter without an append flag replaces any existing content.
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(text);
			writer.flush();
			writer.close();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					// no big deal
				}
			}
		}
	}

	/*
	 * Take column index as input , return collection of sample.
	 */
	private List<ISample> getSampleList(int dataLineIndex, List<List<String>> dataPoints) {
		List<ISample> sampleList = new ArrayList<ISample>();
		for (List<String> dataRow : dataPoints) {
			// Column 0 is x. Export writes no trailing commas, so rows where this line had no
			// value at that x may end before its column and are skipped.
			if (dataRow.size() > dataLineIndex) {
				Double xValue = Double.valueOf(dataRow.get(0));
				String yDataValue = dataRow.get(dataLineIndex);
				// An empty cell in the middle of a row means this line had no sample at that x.
				if (!yDataValue.trim().isEmpty()) {
					if (yDataValue.contains(CSVOperationHandler.XAXIS_SIMILAR_VALUE_DELIMETER)) {
						// The delimiter is escaped because "|" means alternation in a regex;
						// "7.0|8.0" yields two samples at the same x.
						String[] yValues = yDataValue.split("\\" + CSVOperationHandler.XAXIS_SIMILAR_VALUE_DELIMETER);
						for (String value : yValues) {
							Double yValue = Double.valueOf(value);
							Sample sample = new Sample(xValue, yValue);
							sampleList.add(sample);
						}
					} else {
						Double yValue = Double.valueOf(yDataValue);
						Sample sample = new Sample(xValue, yValue);
						sampleList.add(sample);
					}
				}
			}
		}
		return sampleList;
	}

	/*
	 * Generate meta data information about a data set.
	 */
	private void generateDataLineMetaData(StringBuilder text, IDataLine dataLine, int yAxisIndex) {
		writeText(text, CSVDATACONSTANT.START);
		// The fields written here are the ones the reader parses; column index, trace name,
		// patterns, ranges and time flag are the ones import uses.
		writeText(text, CSVDATACONSTANT.TITLE + "=" + dataLine.getDataLineName());
		writeText(text, CSVDATACONSTANT.YAXIS_PATTERN + "=" + dataLine.getyAxis().getFormatPattern());
		writeText(text, CSVDATACONSTANT.XAXIS_NAME + "=" + dataLine.getParentXAxisTitle());
		writeText(text, CSVDATACONSTANT.YAXIS_NAME + "=" + dataLine.getyAxis().getTitle());
		// Writes the name the trace had before any import rename, so importing this file again
		// starts from the same base name.
		writeText(text, CSVDATACONSTANT.TRACE_NAME + "=" + getOriginalTraceName(dataLine));
		// Equals the column this line occupies in the data rows.
		writeText(text, CSVDATACONSTANT.YAXIS_COULUMN_INDEX + "=" + yAxisIndex);
		writeText(text, CSVDATACONSTANT.XAXIS_RANGE_UPPER + "=" + dataLine.getxAxis().getRange().getUpper());
		writeText(text, CSVDATACONSTANT.XAXIS_RANGE_LOWER + "=" + dataLine.getxAxis().getRange().getLower());
		writeText(text, CSVDATACONSTANT.XAXIS_PATTERN + "=" + dataLine.getxAxis().getFormatPattern());
		writeText(text, CSVDATACONSTANT.ISXAXISTIME + "=" + dataLine.isxAxisTime());
		writeText(text, CSVDATACONSTANT.YAXIS_RANGE_UPPER + "=" + dataLine.getyAxis().getRange().getUpper());
		writeText(text, CSVDATACONSTANT.YAXIS_RANGE_LOWER + "=" + dataLine.getyAxis().getRange().getLower());
		writeText(text, CSVDATACONSTANT.YAXIS_PARENT_TITLE + "=" + dataLine.getParentYAxisTitle());
		writeText(text, CSVDATACONSTANT.XAXIS_PARENT_TITLE + "=" + dataLine.getParentXAxisTitle());
		writeText(text, CSVDATACONSTANT.END);
	}

	/*
	 * Used in situation when CSV file is imported on the graph already containing data sets with same name.
	 */
	private String getOriginalTraceName(IDataLine dataLine) {
		// Maps "T_CSV_2" back to "T" when a list in traceNameMap holds it, otherwise keeps the
		// trace's own name; if several lists hold it, the last one iterated wins.
		String traceName = dataLine.getTrace().getName();
		for (Entry<String, List<String>> entry : traceNameMap.entrySet()) {
			List<String> value = entry.getValue();
			if (value.contains(traceName)) {
				traceName = entry.getKey();
			}
		}
		return traceName;
	}

	/**
	 * Parses one file in a single pass: metadata blocks go into dataMetaDataProperty keyed by
	 * their TITLE value, and each line after DATASET becomes a row of string cells in sampleList.
	 */
	class CSVReader {
		String graphDate;
		String graphHeader;
		List<List<String>> sampleList = new ArrayList<>();
		Map<String, Properties> dataMetaDataProperty = new HashMap<>();
		String filePath;
		int row = 0;

		CSVReader(String filePath) {
			this.filePath = filePath;
		}

		public void readCSVFile() throws IOException {
			BufferedReader bufRdr = null;
			if (filePath == null) {
				throw new IllegalArgumentException(GraphMessages.CSVOperationHandler_Read_Error_PathNotSet);
			}
			try {
				bufRdr = new BufferedReader(new FileReader(filePath));

				Properties properties = null;
				String line = null;
				boolean dataSetState = false;

				while ((line = bufRdr.readLine()) != null) {
					// START opens a new block; key lines count only while a block is open, so
					// lines before the first START, such as EXPORTDATE, are ignored.
					if (line.startsWith(CSVDATACONSTANT.START)) {
						properties = new Properties();
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.TITLE)) {
						// Adding 1 skips the "=" after the marker, so "#TITLE=Flow" stores "Flow".
						String text = line.substring(CSVDATACONSTANT.TITLE.length() + 1);
						properties.put(CSVDATACONSTANT.TITLE, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.YAXIS_PATTERN)) {
						String text = line.substring(CSVDATACONSTANT.YAXIS_PATTERN.length() + 1);
						properties.put(CSVDATACONSTANT.YAXIS_PATTERN, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.XAXIS_NAME)) {
						String text = line.substring(CSVDATACONSTANT.XAXIS_NAME.length() + 1);
						properties.put(CSVDATACONSTANT.XAXIS_NAME, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.YAXIS_NAME)) {
						String text = line.substring(CSVDATACONSTANT.YAXIS_NAME.length() + 1);
						properties.put(CSVDATACONSTANT.YAXIS_NAME, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.TRACE_NAME)) {
						String text = line.substring(CSVDATACONSTANT.TRACE_NAME.length() + 1);
						properties.put(CSVDATACONSTANT.TRACE_NAME, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.AXIS_COULUMN_INDEX)) {
						String text = line.substring(CSVDATACONSTANT.AXIS_COULUMN_INDEX.length() + 1);
						properties.put(CSVDATACONSTANT.AXIS_COULUMN_INDEX, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.XAXIS_RANGE_UPPER)) {
						String text = line.substring(CSVDATACONSTANT.XAXIS_RANGE_UPPER.length() + 1);
						properties.put(CSVDATACONSTANT.XAXIS_RANGE_UPPER, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.XAXIS_RANGE_LOWER)) {
						String text = line.substring(CSVDATACONSTANT.XAXIS_RANGE_LOWER.length() + 1);
						properties.put(CSVDATACONSTANT.XAXIS_RANGE_LOWER, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.XAXIS_PATTERN)) {
						String text = line.substring(CSVDATACONSTANT.XAXIS_PATTERN.length() + 1);
						properties.put(CSVDATACONSTANT.XAXIS_PATTERN, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.ISXAXISTIME)) {
						String text = line.substring(CSVDATACONSTANT.ISXAXISTIME.length() + 1);
						properties.put(CSVDATACONSTANT.ISXAXISTIME, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.YAXIS_RANGE_LOWER)) {
						String text = line.substring(CSVDATACONSTANT.YAXIS_RANGE_LOWER.length() + 1);
						properties.put(CSVDATACONSTANT.YAXIS_RANGE_LOWER, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.YAXIS_RANGE_UPPER)) {
						String text = line.substring(CSVDATACONSTANT.YAXIS_RANGE_UPPER.length() + 1);
						properties.put(CSVDATACONSTANT.YAXIS_RANGE_UPPER, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.YAXIS_PARENT_TITLE)) {
						String text = line.substring(CSVDATACONSTANT.YAXIS_PARENT_TITLE.length() + 1);
						properties.put(CSVDATACONSTANT.YAXIS_PARENT_TITLE, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.XAXIS_PARENT_TITLE)) {
						String text = line.substring(CSVDATACONSTANT.XAXIS_PARENT_TITLE.length() + 1);
						properties.put(CSVDATACONSTANT.XAXIS_PARENT_TITLE, text);
					} else if (properties != null && line.startsWith(CSVDATACONSTANT.END)) {
						// A later block with the same title replaces an earlier one; a block
						// without TITLE is stored under a null key.
						dataMetaDataProperty.put(properties.getProperty(CSVDATACONSTANT.TITLE), properties);
						properties = null;
					} else if (line.startsWith(CSVDATACONSTANT.DATASET)) {
						// From here on, lines outside a block that match no marker are taken as
						// data rows.
						dataSetState = true;
					} else if (dataSetState) {
						// String.split drops trailing empty cells, so "1.0,5.0," gives two cells,
						// while empty cells in the middle stay as "".
						String[] dataArray = line.split(",");
						sampleList.add(Arrays.asList(dataArray));
					}
				}
			} catch (Exception e) {
				// Any failure, including a missing file, reaches the caller as an IOException
				// wrapping the cause; the reader is closed in finally either way.
				throw new IOException(e);
			} finally {
				try {
					if (bufRdr != null) {
						bufRdr.close();
					}
				} catch (IOException e) {
					logger.error("Failed to close Stream!", e);
				}
			}
		}
	}

	class GraphListener implements IGraphListener {
		@Override
		public void dataLineAdd(IDataLine dataLine) {
		}

		@Override
		public void dataLineRemove(IDataLine dataLine) {
			// Frees the removed line's title in the first list that holds it, so a later import
			// can reuse it; the key stays even when its list becomes empty.
			for (Iterator<Map.Entry<String, List<String>>> iterator = traceNameMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, List<String>> element = iterator.next();
				List<String> value = element.getValue();
				if (value.contains(dataLine.getDataLineName())) {
					value.remove(dataLine.getDataLineName());
					break;
				}
			}
		}

		@Override
		public void dataLineClear(List<IDataLine> dataLines) {
			// After a clear, numbering restarts, so the next import of "T" is named "T_CSV" again.
			traceNameMap.clear();
		}

		@Override
		public void updateDataLine(IDataLine dataLine) {
		}

		@Override
		public void dataLineDisable(IDataLine dataLine) {
		}

		@Override
		public void dataLineEnable(IDataLine dataLine) {
		}
	}
}
