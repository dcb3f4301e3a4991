package com.jalsazo.graph.dataProvider;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.buffer.SequentialBuffer;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.dsp.resampler.AverageResampler;
import com.jalsazo.graph.dsp.resampler.ISignalResampler;
import com.jalsazo.graph.dsp.resampler.MaxValueResampler;
import com.jalsazo.graph.dsp.resampler.MinValueResampler;
import com.jalsazo.graph.dsp.resampler.NativeResampler;
import com.jalsazo.graph.dsp.resampler.ResamplerMode;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.AbstractDataProvider;
import org.csstudio.swt.xygraph.dataprovider.IDataProviderListener;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom data provider with buffer
 *
 */
public class SequencialBufferDataProvider extends AbstractDataProvider
{
	static final boolean DEBUG = false; // debugging switch

	static final Logger logger = LoggerFactory.getLogger(SequencialBufferDataProvider.class);

	SequentialBuffer<ISample> traceData; // contains all events/samples,
											// and it is cut to bufferSize
	SequentialBuffer<ISample> resampledData; // contains resampled data
												// for trace, it is
												// cut to plot area
												// width on zooming

	private double currentXData;
	private double currentYData;
	private long currentYDataTimestamp;
	private boolean currentXDataChanged = false;
	private boolean currentYDataChanged = false;
	private boolean currentYDataTimestampChanged = false;

	private double[] currentXDataArray = new double[0];
	private double[] currentYDataArray = new double[0];
	private boolean currentXDataArrayChanged = false;
	private boolean currentYDataArrayChanged = false;

	private boolean xAxisDateEnabled = false;

	int updateDelay = 0;
	boolean duringDelay = false;

	/**
	 * If true, a new data points(s) will be appended to the old list.
	 * Otherwise, the old list of data will be cleared before adding a
	 * new one.
	 */
	private boolean concatenate_data = true;
	/** Maximum duration of data line in milliseconds */
	private double dataLineDuration = 180000; // default 3 min

	/**
	 * enables removing of old data from the buffer, see
	 * {@link #checkBufferUpdate()}
	 */
	private boolean bufferUpdate = true;
	private boolean dataRangedirty = false;
	private boolean plotAreaDirty = false;

	/**
	 * The update mode indicates when the data line is expected to be
	 * updated. Possible values are: TRIGGER, X_OR_Y, X_AND_Y, X, Y (see
	 * {@link UpdateMode}).
	 */
	private UpdateMode updateMode = UpdateMode.X_AND_Y;
	/**
	 * The plot mode indicates the way the graph should be plotted.
	 * Possible values are: LAST_n, N_STOP (see {@link PlotMode})
	 */
	private PlotMode plotMode = PlotMode.LAST_N;
	Runnable fireUpdate;

	private XYGraphExt xyGraphExt;

	private boolean isStopRemovingSample = false;

	private ISignalResampler nativeResampler;
	private ISignalResampler averageResampler;
	private ISignalResampler maxValueResampler;
	private ISignalResampler minValueResampler;
	private ResamplerMode resamplerMode;

	ISample lastSample = null;
	ISample firstSample = null;

	int incomingDataSize = 0;
	boolean needResampling = true;
	double oldLowerXValue = 0.0;
	int plotAreaWidth = 0;
	boolean showMissingSamples;
	private double samplingInterval = 200.0;
	double frameDuration = 180000;
	double graphResolution;
	int frameLength = 900;
	boolean flag = false;

	/**
	 * Constructor
	 *
	 * @param chronological
	 *            A boolean value that tells if the data is naturally
	 *            chronological (and thus does not need dates on x-axis
	 *            to be meaningful)
	 */
	public SequencialBufferDataProvider(boolean chronological, final XYGraphExt xyGraphExt)
	{
		super(chronological);
		resamplerMode = ResamplerMode.MAX;
		traceData = new SequentialBuffer<ISample>();
		// 900 samples at the default 200 ms interval span 180000 ms, which matches the default
		// frame duration and data line duration.
		traceData.setBufferSize(frameLength, true);
		resampledData = new SequentialBuffer<ISample>();
		averageResampler = new AverageResampler();
		nativeResampler = new NativeResampler();
		maxValueResampler = new MaxValueResampler();
		minValueResampler = new MinValueResampler();
		this.xyGraphExt = xyGraphExt;
		fireUpdate = new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the display thread. Holding traceData here and then taking resampledData
				// inside resample() fixes the lock order: traceData before resampledData.
				synchronized (traceData)
				{
					if (traceData.size() > 0)
					{
						firstSample = traceData.getFirst();
						lastSample = traceData.getLast();
					}
					else
					{
						firstSample = null;
						lastSample = null;
					}
					resample();

					// A listener that throws is logged, and the remaining listeners are still
					// notified.
					for (IDataProviderListener listener : listeners)
					{
						try
						{
							listener.dataChanged(SequencialBufferDataProvider.this);
						}
						catch (Exception ex)
						{
							logger.warn("Failed to update DataListener!", ex);
						}
					}
				}
				duringDelay = false;
			}
		};

	}

	/**
	 * Returns a range representing the indices from data whose x
	 * values lay inside the x-range (inclusive) provided as parameter
	 * {@code range}
	 *
	 * @param data
	 * @param range
	 * @return int range
	 */
	@Deprecated
	private Range getIndexRange(final ISample[] data, final Range range)
	{
		// default values represent the whole list
		int start = 0;
		int end = data.length - 1;

		// data must be non-empty and sorted by ascending x.
		if (data[0].getXValue() < range.getLower())
			start = findIndex(data, range.getLower());

		if (data[data.length - 1].getXValue() > range.getUpper())
			end = findIndex(data, range.getUpper());

		return new Range(start, end);
	}

	/**
	 * Searches in data for given x-value <br>
	 * If not found returns the last element lower index[0 .. index]
	 * whose x-value is below given <code>value</code>
	 *
	 * @param data
	 * @param value
	 * @return
	 */
	@Deprecated
	private int findIndex(final ISample[] data, final double value)
	{
		/*
		 * Do a "binary search" in the trace for the closest higher than
		 * lower value It's only a binary search algorithm (start in the
		 * middle, check if the value is higher or lower, go half in the
		 * proper direction, check again, go half in the proper
		 * direction...) but it's optimized for cases where the array
		 * length is not a power of 2
		 */
		int tmp = data.length / 2; // 2 is the divider for binary
									// search, it could be changed to any
									// integer greater than 1
		int offset = 0;
		while (tmp > 1)
		{
			// Halves the step on an overshoot or when past the end, and advances on an undershoot.
			// Stops once the step is 1 or less, or an exact match is found.
			if (offset + tmp > data.length - 1
					|| data[offset + tmp].getXValue() > value)
			{
				tmp /= 2;
			}
			else if (data[offset + tmp].getXValue() == value)
			{
				break;
			}
			else
			{
				if (tmp > 0)
					offset += tmp;
			}

		}

		return offset + tmp; // returns CLOSEST value
	}

	/**
	 * Resamples data to fit pixels
	 */
	public void resample()
	{
		try
		{
			IDataLine dl = getDataLine();
			// Hidden or unattached lines are not resampled, and their resampled data stays as it
			// was.
			if (dl == null || !dl.isVisible())
				return;
			final SequentialBuffer<ISample> td = (SequentialBuffer<ISample>) getTrueData();
			if (td.isEmpty())
				return;
			final ISample[] dataArray = td.toArray(new ISample[td.size()]);
			Axis xAxis = dl.getxAxis();
			if (xAxis == null)
				xAxis = xyGraphExt.primaryXAxis;
			if (xAxis == null)
				return;

			final Range xAxisRange = xAxis.getRange();
			final double fDuration = xAxisRange.getUpper()
					- xAxisRange.getLower();
			final int pAreaWidth = xyGraphExt.getPlotArea().getClientArea().width;
			// Pixels per expected sample across the visible x range. A 900 px plot over 180000 ms
			// at 200 ms per sample gives 900 / 900 = 1.0, which is drawn unresampled. At 600 px it
			// is 0.67, and the data is resampled down to the plot width.
			final double resolution = pAreaWidth
					/ (fDuration / samplingInterval);
			int startIndex = 0;
			final double first = xAxisRange.getLower();
			// Ends on the last index whose x is not above the axis lower bound. It stays 0 when
			// the first sample is already inside the range.
			for (int i = 0; i < dataArray.length
					&& dataArray[i].getXValue() <= first; i++)
			{
				startIndex = i;
			}
			final double last = xAxisRange.getUpper();
			// Expected sample count over the visible range, e.g. 180000 / 200 = 900.
			final int length = (int) ((last - first) / (samplingInterval));

			final int newBufferSize = pAreaWidth;
			final boolean plotAreaWidthDurty = pAreaWidth != plotAreaWidth;
			// Only a change of more than one sampling interval counts. With 180000 and 200,
			// durations from 179800 to 180200 do not force a full resample.
			final boolean frameDurationDurty = fDuration > frameDuration
					+ samplingInterval
					|| fDuration < frameDuration - samplingInterval;
			needResampling |= plotAreaWidthDurty | frameDurationDurty
					| plotAreaDirty;
			// This is the incremental path. It is used when nothing forced a full pass and either
			// new samples arrived or the line is started and live. Only the count of new samples
			// is passed to the resampler.
			final boolean liveResampling = !needResampling
					&& (incomingDataSize > 0
							|| (dl.getGraphActionState() == GraphActionState.START
									&& dl.getDataLineState() == DataLineState.LIVE));
			synchronized (resampledData)
			{
				if (resolution < 1)
				{
					if (liveResampling)
						getSignalResampler().resample(dataArray, resampledData,
								incomingDataSize);
					else if (needResampling)
						getSignalResampler().resample(dataArray, startIndex,
								length, resampledData, newBufferSize,
								samplingInterval);
					// The dirty state is cleared only on this branch. A pass that took the
					// no-resampling branch leaves it pending for the next pass at a resolution
					// below 1.
					needResampling = false;
					plotAreaWidth = pAreaWidth;
					frameDuration = fDuration;
					incomingDataSize = 0;
					plotAreaDirty = false;
				}
				else
				{
					// no resampling
					resampledData.setBufferSize(td.size(), true);
					resampledData.addAll(td);
				}
				graphResolution = resolution;
				oldLowerXValue = xAxisRange.getLower();
			}
		}
		catch (final Exception e)
		{
			logger.error(e.getMessage(), e);
		}

	}

	private ISignalResampler getSignalResampler()
	{
		// Unknown modes fall back to the native resampler. The constructor starts in MAX.
		switch (resamplerMode)
		{
		case NATIVE:
			return nativeResampler;
		case AVERAGE:
			return averageResampler;
		case MAX:
			return maxValueResampler;
		case MIN:
			return minValueResampler;
		default:
			return nativeResampler;
		}
	}

	/**
	 * Sets the currently displayed value on the x axis.
	 *
	 * @param newValue
	 *            The new value to be displayed.
	 * @deprecated
	 */
	@Deprecated
	public void setCurrentXData(final double newValue)
	{
		currentXData = newValue;
		currentXDataChanged = true;
		tryToAddDataPoint();
	}

	/**
	 * Sets the currently displayed value on the y axis.
	 *
	 * @param newValue
	 *            The new value to be displayed.
	 * @deprecated
	 */
	@Deprecated
	public void setCurrentYData(final double newValue)
	{
		currentYData = newValue;
		currentYDataChanged = true;
		// With date x values, a point is added only once the matching timestamp has also been set.
		if (!xAxisDateEnabled
				|| (xAxisDateEnabled && currentYDataTimestampChanged))
		{
			tryToAddDataPoint();
		}
	}

	/**
	 * Adds sample to the end of trace data, the first sample is removed
	 * when the buffer needs update
	 *
	 * @param sample
	 * @return removed sample or null
	 */
	@Deprecated
	public ISample addSample(final ISample sample)
	{
		ISample removedSample = null;
		synchronized (this)
		{
			// In N_STOP mode with a full buffer the sample is dropped and null is returned.
			if ((traceData.size() == traceData.getBufferSize())
					&& (this.plotMode == PlotMode.N_STOP))
			{
				return removedSample;
			}

			// At most one oldest sample is taken out per add. That sample is still returned even
			// when isStopRemovingSample keeps it in the buffer.
			if (traceData.size() > 0 && checkBufferUpdate())
			{
				removedSample = traceData.getFirst();
				if (!isStopRemovingSample)
				{
					traceData.remove(removedSample);
				}
			}

			traceData.add(sample);
			// Counted for the incremental resampling pass in resample().
			incomingDataSize++;

		}
		fireDataChange();
		return removedSample;

	}

	/**
	 * Adds sample to specify position
	 *
	 * @param sample
	 */
	@Deprecated
	public ISample addSample(final ISample sample, final int index)
	{
		ISample removedSample = null;
		// An index at or past the end is an append and goes through addSample(ISample).
		if (index >= traceData.size())
		{
			return this.addSample(sample);
		}
		synchronized (this)
		{
			if ((traceData.size() == traceData.getBufferSize())
					&& (this.plotMode == PlotMode.N_STOP))
			{
				return removedSample;
			}

			if (traceData.size() > 0 && checkBufferUpdate())
			{
				removedSample = traceData.getFirst();
				traceData.remove(removedSample);
			}

			traceData.add(index, sample);
		}
		// An insert is not a tail append, so it is not counted in incomingDataSize; a full
		// resample is requested instead.
		needResampling = true;
		fireDataChange();
		return removedSample;
	}

	/**
	 * Replace sample at specified position
	 *
	 * @param sample
	 * @param index
	 */
	@Deprecated
	public void updateSample(final ISample sample, final int index)
	{
		if (index <= this.traceData.size() && index >= 0)
		{
			this.traceData.remove(index);
			this.traceData.add(index, sample);
		}
		else
		{
			throw new IndexOutOfBoundsException(
					"Index: " + index + ", Size: " + this.traceData.size());
		}

		needResampling = true;
		fireDataChange();
	}

	/**
	 * Removes specified sample
	 *
	 * @param sample
	 * @return
	 */
	@Deprecated
	public boolean removeSample(final ISample sample)
	{
		boolean removedSample = false;
		if (isStopRemovingSample)
		{
			if (!flag)
				return flag;
			flag = true;
		}
		synchronized (this)
		{
			removedSample = traceData.remove(sample);
		}
		needResampling = true;
		fireDataChange();

		return removedSample;
	}

	/**
	 * Removes list of samples
	 *
	 * @param sample
	 * @return
	 */
	@Deprecated
	public boolean removeSample(final List<ISample> sample)
	{
		boolean removedSample = false;
		if (isStopRemovingSample)
		{
			if (!flag)
				return flag;
			flag = true;
		}
		synchronized (this)
		{
			removedSample = traceData.removeAll(sample);
		}
		needResampling = true;
		fireDataChange();

		return removedSample;
	}

	/**
	 * Add new list to traceData ALL TRACE DATA IS CONCATENATED - list is
	 * counted by x value and insert to trace data, resampling and old
	 * data has to be removed from trace
	 *
	 * @param sampleList
	 */
	public void addSampleList(final List<ISample> sampleList)
	{
		try
		{
			if (sampleList.isEmpty())
				return;
			synchronized (this)
			{
				// In N_STOP mode a full buffer drops the whole list without notice.
				if ((traceData.size() == traceData.getBufferSize())
						&& (this.plotMode == PlotMode.N_STOP))
				{
					return;
				}
				int count = 0;
				final double intervalTreshold = 3. * samplingInterval / 2.;
				final IDataLine dl = getDataLine();
				// Expects a data line bound to this provider. Without one the call ends in the
				// catch below and nothing is added.
				final boolean isLive = dl.getDataLineState() == DataLineState.LIVE;
				ISample oldSample;
				// With an empty buffer the seed sits one interval before the first new sample, so
				// no filler is put in front of it. The seed itself is never stored.
				if (traceData.isEmpty())
				{
					oldSample = new Sample(
							sampleList.get(0).getXValue() - samplingInterval,
							sampleList.get(0).getYValue());
				}
				else
				{
					oldSample = traceData.getLast();
				}
				for (int i = 0; i < sampleList.size(); i++)
				{
					final ISample next = sampleList.get(i);
					// Fills gaps with synthetic samples one samplingInterval apart until the next
					// real sample is within 1.5 intervals. With an interval of 200, a last x of
					// 1000 and a next x of 1700, fillers go in at 1200 and 1400. Then 1400 + 300
					// is not below 1700, so the loop stops and 1700 follows.
					while (oldSample.getXValue()
							+ intervalTreshold < next.getXValue())
					{
						double newValue = Double.NaN;
						if (!showMissingSamples)
							newValue = oldSample.getYValue();
						// Fillers carry NaN error values, and setSamplingInterval drops samples
						// whose YPlusError is NaN, so this marker is what tells fillers from real
						// data. Their y is NaN when showMissingSamples is set, which leaves a gap
						// in the line; otherwise it repeats the previous y.
						oldSample = new Sample(
								oldSample.getXValue() + samplingInterval,
								newValue, Double.NaN, Double.NaN, Double.NaN,
								Double.NaN);
						addSample(oldSample, isLive);
						count++;
					}
					addSample(next, isLive);
					count++;
					oldSample = next;
				}
				// Raises the capacity to the stored count if the samples went past it.
				if (traceData.size() > traceData.getBufferSize())
				{
					traceData.setBufferSize(traceData.size(), false);
				}
				// The count includes fillers and adds to the samples not yet resampled. It is capped
				// to the capacity, so the incremental resampler is never told of more new samples
				// than the buffer can hold.
				incomingDataSize = Math.min(traceData.getBufferSize(), incomingDataSize + count);
			}

			fireDataChange();
		}
		catch (final Exception e)
		{
			logger.error("Error adding samples:", e);
		}
	}

	/**
	 * Add samples to traceData - when live mode expand buffer size when
	 * sample is added
	 *
	 * @param sample
	 * @param isLive
	 *            true when Live mode is on, else false
	 */
	private void addSample(final ISample sample, final boolean isLive)
	{
		// In live mode the oldest samples are dropped so the buffer keeps its size. Otherwise the
		// capacity grows by one per sample, so a non-live buffer keeps everything passed in.
		if (isLive)
		{
			while (traceData.size() >= traceData.getBufferSize())
				traceData.removeFirst();
		}
		if (traceData.size() == traceData.getBufferSize())
		{
			traceData.setBufferSize(traceData.size() + 1, false);
		}
		traceData.add(sample);
	}

	/**
	 * function determines when and if old data should be deleted
	 *
	 * @return result of checking update buffer
	 */
	@Deprecated
	public boolean checkBufferUpdate()
	{
		boolean updateBuffer = false;
		if (isBufferUpdate())
		{
			if (!traceData.isEmpty())
			{
				Double xValue;
				synchronized (this)
				{
					xValue = traceData.getFirst().getXValue();
				}
				IDataLine dataLine = getDataLine();

				if (dataLine != null)
				{
					Trace trace = dataLine.getTrace();
					Axis xAxis = trace.getXAxis();
					// True only for a live line on a date x axis whose stored span reaches
					// dataLineDuration. With the default of 180000 ms, samples at 1000 and 181000
					// trigger removal of the first.
					if (dataLine.getDataLineState() == DataLineState.LIVE
							&& xAxis.isDateEnabled()
							&& (traceData.getLast().getXValue()
									- xValue) >= this.getDataLineDuration())
					{
						updateBuffer = true;
					}
				}
			}
		}
		return updateBuffer;
	}

	/**
	 * function determines if any of the first <code>size</code> samples
	 * is older than the data line duration
	 *
	 * @param size
	 *            number of samples to check
	 * @return result of checking update buffer
	 */
	@Deprecated
	public boolean checkBufferUpdate(final int size)
	{
		boolean updateBuffer = false;
		if (isBufferUpdate())
		{
			if (!traceData.isEmpty())
			{
				synchronized (this)
				{
					final List<ISample> iSamples = traceData.subList(0, size);
					final IDataLine dataLine = getDataLine();

					if (dataLine != null)
					{
						final Trace trace = dataLine.getTrace();
						final Axis xAxis = trace.getXAxis();
						for (final ISample sample : iSamples)
						{
							// Compares sample age with the current wall clock, so x values must be
							// epoch milliseconds. size must not exceed the stored count, or
							// subList throws.
							if (dataLine.getDataLineState() == DataLineState.LIVE
									&& xAxis.isDateEnabled()
									&& System.currentTimeMillis()
											- sample.getXValue() >= getDataLineDuration())
							{
								updateBuffer = true;
								break;
							}
						}
					}
				}
			}
		}
		return updateBuffer;
	}

	/**
	 * Support for x-axis date in millisec. Sets the currently displayed
	 * value on the x axis.
	 *
	 * @param timestamp
	 *            The new date to be displayed. Has to be a millisecond
	 *            value.
	 */
	@Deprecated
	public void setCurrentYDataTimestamp(final long timestamp)
	{
		// The first switch to date x values clears the trace. Earlier chronological samples carry
		// counter x values (0, 1, 2...) that would not fit a time axis.
		if (!xAxisDateEnabled)
		{
			clearTrace();
			xAxisDateEnabled = true;
		}
		currentYDataTimestamp = timestamp;
		currentYDataTimestampChanged = true;

		if (currentYDataChanged)
		{
			tryToAddDataPoint();
		}
	}

	/**
	 * Support for x-axis date in millisec. Sets the currently displayed
	 * destination and value on the y axis.
	 *
	 * @param newValue
	 *            The new value to be displayed.
	 * @param timestamp
	 *            Timestamp has to be a time in milliseconds.
	 */
	@Deprecated
	public void setCurrentYData(final double newValue, final long timestamp)
	{
		xAxisDateEnabled = true;
		currentYData = newValue;
		currentYDataChanged = true;
		currentYDataTimestamp = timestamp;
		currentYDataTimestampChanged = true;
		tryToAddDataPoint();
	}

	/**
	 * Used when adding and removing data
	 *
	 * @deprecated
	 */
	@Deprecated
	private void tryToAddDataPoint()
	{
		if (plotMode == PlotMode.N_STOP)
		{
			return;
		}

		switch (updateMode)
		{
		case X_OR_Y:
			// For chronological data x is generated, so only a y change is checked in the X_OR_Y,
			// X_AND_Y and X modes.
			if ((chronological && currentYDataChanged) || !chronological
					&& (currentXDataChanged || currentYDataChanged))
			{
				addDataPoint();
			}
			break;
		case X_AND_Y:
			if ((chronological && currentYDataChanged) || !chronological
					&& currentXDataChanged && currentYDataChanged)
			{
				addDataPoint();
			}
			break;
		case X:
			if ((chronological && currentYDataChanged)
					|| (!chronological && currentXDataChanged))
			{
				addDataPoint();
			}
			break;
		case Y:
			if (currentYDataChanged)
			{
				addDataPoint();
			}
			break;
		// TRIGGER never adds a point here.
		case TRIGGER:
			break; // TRIGGER uptade mode not supported by SBDP class
		}
	}

	/**
	 * adds data to traceData variable and calls fireDataChanged
	 *
	 * @deprecated - use addSampleList()
	 */
	@Deprecated
	private void addDataPoint()
	{
		synchronized (traceData)
		{
			if (!concatenate_data)
			{
				traceData.clear();
			}

			double newXValue;

			if (chronological)
			{
				if (xAxisDateEnabled)
				{
					if (updateMode != UpdateMode.TRIGGER)
					{
						newXValue = currentYDataTimestamp;
					}
					else
					{
						newXValue = Calendar.getInstance().getTimeInMillis();
					}
				}
				else
				{
					// Without dates, x counts up from 0, one past the last sample's x.
					if (traceData.size() == 0)
					{
						newXValue = 0;
					}
					else
					{
						newXValue = traceData.getTail().getXValue() + 1;
					}
				}
			}
			else
			{
				newXValue = currentXData;
			}
			traceData.add(new Sample(newXValue, currentYData));
			currentXDataChanged = false;
			currentYDataChanged = false;
			this.currentYDataTimestampChanged = false;
			incomingDataSize++;
		}
		fireDataChange();
	}

	/**
	 * @param newValue
	 * @deprecated use addSampleList()
	 */
	@Deprecated
	public void setCurrentXDataArray(final double[] newValue)
	{
		currentXDataArray = newValue;
		currentXDataArrayChanged = true;
		tryToAddDataArray();
	}

	@Deprecated
	public void setCurrentYDataArray(final double[] newValue)
	{
		currentYDataArray = newValue;
		currentYDataArrayChanged = true;
		tryToAddDataArray();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	private void tryToAddDataArray()
	{
		if (plotMode == PlotMode.N_STOP)
		{
			return;
		}

		switch (updateMode)
		{
		case X_OR_Y:
			if ((chronological && currentYDataArrayChanged)
					|| !chronological && (currentXDataArrayChanged
							|| currentYDataArrayChanged))
			{
				addDataArray();
			}
			break;
		case X_AND_Y:
			if ((chronological && currentYDataArrayChanged)
					|| !chronological && currentXDataArrayChanged
							&& currentYDataArrayChanged)
			{
				addDataArray();
			}
			break;
		case X:
			if ((chronological && currentYDataArrayChanged)
					|| (!chronological && currentXDataArrayChanged))
			{
				addDataArray();
			}
			break;
		case Y:
			if (currentYDataArrayChanged)
			{
				addDataArray();
			}
			break;
		case TRIGGER:
			break; // TRIGGER uptade mode not supported
		}
	}

	/**
	 * adds array to traceData variable and calls fireDataChanged
	 *
	 * @deprecated
	 */
	@Deprecated
	private void addDataArray()
	{
		synchronized (traceData)
		{
			if (!concatenate_data)
				traceData.clear(); // update mode, but concatenate
									// false, then clear()

			if (chronological)
			{
				final double[] newXValueArray = new double[currentYDataArray.length];
				if (traceData.size() == 0)
				{
					for (int i = 0; i < currentYDataArray.length; i++)
					{
						newXValueArray[i] = i;
					}
				}
				else
				{
					// New x values continue from the last sample; e.g. a last x of 9 and three
					// values give 10, 11 and 12.
					for (int i = 1; i < currentYDataArray.length + 1; i++)
					{
						newXValueArray[i
								- 1] = traceData.getTail().getXValue() + i;
					}
				}
				for (int i = 0; i < Math.min(newXValueArray.length,
						currentYDataArray.length); i++)
				{
					traceData
							.add(new Sample(newXValueArray[i], currentYDataArray[i]));
					incomingDataSize++;
				}
			}
			else
			{
				// Pairs values up to the shorter array, and no more than the buffer size.
				for (int i = 0; i < Math.min(traceData.getBufferSize(),
						Math.min(currentXDataArray.length,
								currentYDataArray.length)); i++)
				{
					traceData.add(
							new Sample(currentXDataArray[i], currentYDataArray[i]));
					incomingDataSize++;
				}
			}
		}
		currentXDataArrayChanged = false;
		currentYDataArrayChanged = false;
		fireDataChange();
	}

	/**
	 * Remove all data points.
	 */
	public void clearTrace()
	{
		// The two locks are taken one after the other, never nested, which keeps to the
		// traceData-before-resampledData order.
		synchronized (traceData)
		{
			traceData.clear();
			lastSample = null;
			firstSample = null;
		}
		synchronized (resampledData)
		{
			resampledData.clear();
		}
		needResampling = true;
		fireDataChange();
	}

	/**
	 * Clears resampled data and forces resampling
	 */
	public void reset()
	{
		// No update is fired here; the next resample() does the full pass.
		synchronized (resampledData)
		{
			resampledData.clear();
			dataRangedirty = true;
			needResampling = true;
		}
	}

	/**
	 * return range for Xaxis
	 */
	@Override
	public synchronized Range getXDataMinMax()
	{
		if (resampledData.isEmpty() && traceData.isEmpty())
			return null;
		final IDataLine dl = getDataLine();
		if (dl == null || !dl.isVisible())
			return null;

		// The x range is recomputed on every call. The y range is recomputed only when marked
		// dirty or not yet computed.
		dataRangedirty = true;
		updateDataRange();

		return xDataMinMax;
	}

	/**
	 * return range for Yaxis
	 */
	@Override
	public synchronized Range getYDataMinMax()
	{
		if (resampledData.isEmpty() && traceData.isEmpty())
			return null;
		final IDataLine dl = getDataLine();
		if (dl == null || !dl.isVisible())
			return null;

		if (yDataMinMax == null)
			dataRangedirty = true;
		updateDataRange();
		return yDataMinMax;
	}

	/**
	 * Set buffer size for max. number of points in trace buffer
	 *
	 * @param bufferSize
	 *            maximum number of points
	 */
	public void setBufferSize(final int bufferSize)
	{
		synchronized (traceData)
		{
			traceData.setBufferSize(bufferSize, false);
		}
	}

	/**
	 * Sets mode for DataLine updating, see {@link UpdateMode}
	 *
	 * @param updateMode
	 */
	public void setUpdateMode(final UpdateMode updateMode)
	{
		this.updateMode = updateMode;
	}

	/*
	 * Return UpdateMode for trace
	 *
	 * @return
	 */
	public UpdateMode getUpdateMode()
	{
		return this.updateMode;
	}

	/*
	 * @see
	 * org.csstudio.swt.xygraph.dataprovider.AbstractDataProvider#innerUpdate()
	 */
	@Override
	protected void innerUpdate()
	{
		// flag DATA RANGE variables as invalid
		dataRangedirty = true;

	}

	/**
	 * internal function, calculates maximum and minimum for x and y
	 * based on dataRangedirty variable
	 */
	protected synchronized void updateDataRange()
	{
		if (!dataRangedirty)
			return;

		dataRangedirty = false;
		// getTraceData returns the resampled samples. The raw buffer is used only while nothing
		// has been resampled yet.
		SequentialBuffer<ISample> dataBuffer = (SequentialBuffer<ISample>) this
				.getTraceData();
		if (dataBuffer.size() == 0)
			dataBuffer = (SequentialBuffer<ISample>) this.getTrueData();

		if (dataBuffer.size() > 0)
		{
			final ISample[] dataArray = dataBuffer
					.toArray(new ISample[dataBuffer.size()]);
			final ISample first = dataArray[0];
			double xMin = first.getXValue();
			double xMax = xMin;
			double yMin = first.getYValue();
			double yMax = yMin;
			for (int i = 0; i < dataArray.length; i++)
			{
				final ISample dp = dataArray[i];
				// Error bars count toward the extent: from x - XMinusError to x + XPlusError, and
				// the same for y.
				if (xMin > dp.getXValue() - dp.getXMinusError())
					xMin = dp.getXValue() - dp.getXMinusError();
				if (xMax < dp.getXValue() + dp.getXPlusError())
					xMax = dp.getXValue() + dp.getXPlusError();
				if (yMin > dp.getYValue() - dp.getYMinusError())
					yMin = dp.getYValue() - dp.getYMinusError();
				if (yMax < dp.getYValue() + dp.getYPlusError())
					yMax = dp.getYValue() + dp.getYPlusError();
			}
			final IDataLine dl = getDataLine();
			final List<Trace> traces = xyGraphExt.getPlotArea().getTraceList();
			final Axis xAxis = dl.getxAxis();
			// While zoomed, the reported x range is the axis's own range, not the data's.
			if (xyGraphExt.getZoomType() == ZoomType.NONE)
			{
				xDataMinMax = new Range(xMin, xMax);
			}
			else
			{
				xDataMinMax = xAxis.getRange();
			}
			yDataMinMax = new Range(yMin, yMax);
			double max = Double.NEGATIVE_INFINITY;
			double min = Double.POSITIVE_INFINITY;
			// Widens the y range to cover every visible trace on the same y axis. This provider's
			// own trace uses the range just computed; other providers are asked through
			// getYDataMinMax.
			for (final Trace trace : traces)
			{
				Range r = yDataMinMax;
				if (trace.isVisible()
						&& trace.getYAxis().equals(dl.getyAxis()))
				{
					if (!this.equals(trace.getDataProvider()))
					{
						r = trace.getDataProvider().getYDataMinMax();
					}
					if (r != null)
					{
						if (max < r.getUpper())
							max = r.getUpper();
						if (min > r.getLower())
							min = r.getLower();
					}
				}
			}
			yDataMinMax = new Range(min, max);
		}
		else
		{
			xDataMinMax = null;
			yDataMinMax = null;
		}
	}

	/**
	 * Sets PlotMode for whole plot {@link #plotMode}
	 *
	 * @param plotMode
	 */
	public void setPlotMode(final PlotMode plotMode)
	{
		this.plotMode = plotMode;
	}

	/*
	 * @see
	 * org.csstudio.swt.xygraph.dataprovider.IDataProvider#getSample(int)
	 */
	@Override
	public ISample getSample(final int index)
	{
		synchronized (resampledData)
		{
			return resampledData.get(index);
		}
	}

	/*
	 * @see org.csstudio.swt.xygraph.dataprovider.IDataProvider#getSize()
	 */
	@Override
	public int getSize()
	{
		synchronized (resampledData)
		{
			return resampledData.size();
		}
	}

	public void setXAxisDateEnabled(final boolean xAxisDateEnabled)
	{
		this.xAxisDateEnabled = xAxisDateEnabled;
	}

	/**
	 * Sets update delay
	 *
	 * @param updateDelay
	 */
	public void setUpdateDelay(final int updateDelay)
	{
		this.updateDelay = updateDelay;
	}

	/**
	 * Sets the sampling interval and rebuilds the trace data without
	 * the filled-in missing samples
	 *
	 * @param samplingInterval
	 *            in ms
	 */
	public synchronized void setSamplingInterval(final int samplingInterval)
	{
		this.showMissingSamples = true;
		this.samplingInterval = samplingInterval;
		// Rebuilds with the new interval. Fillers (NaN YPlusError) are dropped, and the real
		// samples go back through addSampleList, which refills gaps at the new spacing.
		// showMissingSamples is set first, so those new fillers become NaN gaps.
		final ISample[] td = this.traceData
				.toArray(new ISample[traceData.size()]);
		List<ISample> sampleList = new ArrayList<ISample>();
		for (ISample sample : td)
		{
			if (!Double.isNaN(sample.getYPlusError()))
			{
				sampleList.add(sample);
			}
		}
		traceData.clear();
		reset();
		addSampleList(sampleList);
	}

	public double getSamplingInterval()
	{
		return samplingInterval;
	}

	/**
	 * fires data changed asynchronously on the display thread
	 *
	 * @see #fireUpdate
	 */
	protected synchronized void fireDataChange()
	{
		// The data range is marked dirty at once. The first/last samples, resampling and listeners
		// are updated only later, when the display runs fireUpdate. Nothing is queued once the
		// canvas is disposed.
		innerUpdate();
		if (!xyGraphExt.getCanvas().isDisposed())
		{
			Display display = xyGraphExt.getCanvas().getDisplay();
			if (display != null)
				display.asyncExec(fireUpdate);
		}
	}

	/**
	 * Sets if concatanate data are possible
	 *
	 * @param concatenate_data
	 * @deprecated
	 */
	@Deprecated
	public void setConcatenate_data(final boolean concatenate_data)
	{
		this.concatenate_data = concatenate_data;
	}

	/**
	 * Flag if concatenate data is setted
	 *
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public boolean isConcatenate_data()
	{
		return concatenate_data;
	}

	/* getters,setters */
	public double getDataLineDuration()
	{
		return dataLineDuration;
	}

	/**
	 * Set maximum duration of data line
	 *
	 * @param dataLineDuration
	 *            in milliseconds
	 */
	public void setDataLineDuration(final double dataLineDuration)
	{
		this.dataLineDuration = dataLineDuration;
	}

	/**
	 * Add sample list before data already stored
	 *
	 * @param sampleList
	 */
	@Deprecated
	public synchronized void appendSampleList(final List<ISample> sampleList)
	{
		synchronized (traceData)
		{
			// The new samples end up before the old ones. The caller's list is modified and then
			// used as the source.
			sampleList.addAll(traceData);
			// clearTrace also resets the first/last samples, clears the resampled data, requests a
			// full resample and fires a change.
			clearTrace();
			traceData.clear();
			traceData.addAll(sampleList);
			incomingDataSize += sampleList.size();
		}
		fireDataChange();

	}

	@SuppressWarnings("unchecked")
	public LinkedList<ISample> getTraceData()
	{
		synchronized (resampledData)
		{
			// Cloned under the lock so callers can read the samples without holding it. This is
			// the resampled data; getTrueData below returns the raw buffer.
			return (LinkedList<ISample>) resampledData.clone();
		}
	}

	@SuppressWarnings("unchecked")
	public LinkedList<ISample> getTrueData()
	{
		synchronized (traceData)
		{
			return (LinkedList<ISample>) traceData.clone();
		}
	}

	public boolean isBufferUpdate()
	{
		return bufferUpdate;
	}

	public void setBufferUpdate(final boolean bufferUpdate)
	{
		this.bufferUpdate = bufferUpdate;
	}

	/**
	 * getter of minimum x and y
	 *
	 * @return new <code>Sample</code> with minimal x and y values from
	 *         data
	 * @see Sample
	 */
	public ISample getMinimumDataSample()
	{
		ISample sample = null;
		ISample[] resampledArray = null;
		// Prefers the resampled data and falls back to the raw buffer. Returns null when both are
		// empty. Error bars lower the minimum.
		synchronized (resampledData)
		{
			if (resampledData.size() > 0)
				resampledArray = resampledData
						.toArray(new ISample[resampledData.size()]);
		}
		if (resampledArray == null)
			synchronized (traceData)
			{
				resampledArray = traceData
						.toArray(new ISample[traceData.size()]);
			}
		if (resampledArray.length > 0)
		{
			double xMin = 0;
			double yMin = 0;
			final ISample first = resampledArray[0];
			xMin = first.getXValue();
			yMin = first.getYValue();
			for (int i = 0; i < resampledArray.length; i++)
			{
				final ISample dp = resampledArray[i];
				if (xMin > dp.getXValue() - dp.getXMinusError())
					xMin = dp.getXValue() - dp.getXMinusError();
				if (yMin > dp.getYValue() - dp.getYMinusError())
					yMin = dp.getYValue() - dp.getYMinusError();
			}
			sample = new Sample(xMin, yMin);
		}
		return sample;

	}

	/**
	 * getter of maximum x and y
	 *
	 * @return new <code>Sample</code> with maximal x and y values from
	 *         data
	 * @see Sample
	 */
	public ISample getMaximumDataSample()
	{
		ISample sample = null;
		ISample[] resampledArray = null;
		// Uses the same fallback as getMinimumDataSample; here error bars raise the maximum.
		synchronized (resampledData)
		{
			if (resampledData.size() > 0)
				resampledArray = resampledData
						.toArray(new ISample[resampledData.size()]);
		}
		if (resampledArray == null)
			synchronized (traceData)
			{
				resampledArray = traceData
						.toArray(new ISample[traceData.size()]);
			}
		if (resampledArray.length > 0)
		{
			double xMax = 0;
			double yMax = 0;
			final ISample first = resampledArray[0];
			xMax = first.getXValue();
			yMax = first.getYValue();
			for (int i = 0; i < resampledArray.length; i++)
			{
				final ISample dp = resampledArray[i];
				if (xMax < dp.getXValue() + dp.getXPlusError())
					xMax = dp.getXValue() + dp.getXPlusError();
				if (yMax < dp.getYValue() + dp.getYPlusError())
					yMax = dp.getYValue() + dp.getYPlusError();
			}
			sample = new Sample(xMax, yMax);
		}
		return sample;
	}

	/* getters, setters */
	public IDataLine getDataLine()
	{
		// Matched by identity. Returns null when this provider is not attached to any data line.
		for (final IDataLine dataLine : xyGraphExt.getDataLineList())
		{
			if (dataLine.getGraphDataProvider() == this)
				return dataLine;
		}
		return null;
	}

	/**
	 * Stop removing events if buffer size exceeds maximum buffer size
	 * (option for oscilloscope)
	 *
	 * @param isStopRemovingSample
	 * @deprecated
	 */
	@Deprecated
	public void setStopRemovingSample(final boolean isStopRemovingSample)
	{
		this.isStopRemovingSample = isStopRemovingSample;
	}

	public void setResamplerMode(final ResamplerMode resamplerMode)
	{
		// Setting the current mode again does not force a resample.
		if (this.resamplerMode == resamplerMode)
			return;
		this.resamplerMode = resamplerMode;
		needResampling = true;
	}

	@Override
	public void addDataProviderListener(final IDataProviderListener listener)
	{
		// A listener that is already registered is not added twice.
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	public ISample getLastSample()
	{
		return lastSample;
	}

	public ISample getFirstSample()
	{
		return firstSample;
	}

	public int getBufferSize()
	{
		return traceData.getBufferSize();
	}

	public void setDataRangeDirty()
	{
		dataRangedirty = true;
	}

	public void setPlotAreaDirty()
	{
		plotAreaDirty = true;
	}

	public Range getDataRange()
	{
		// Built from the first/last samples cached by fireUpdate, so it reflects the buffer as of
		// the last display-thread update.
		if (firstSample == null)
			return null;
		if (lastSample == null)
			return null;
		return new Range(firstSample.getXValue(), lastSample.getXValue());
	}

	/**
	 * Defined update mode for the data line. When the data is updated
	 * interesting to see values for x axis, y axis or both? All possible
	 * logical update modes.
	 *
	 * @deprecated
	 */
	@Deprecated
	public static enum UpdateMode
	{
		X_OR_Y("X or Y"),
		X_AND_Y("X AND Y"),
		X("X"),
		Y("Y"),
		TRIGGER("Trigger");

		private String description;

		UpdateMode(final String description)
		{
			this.description = description;
		}

		@Override
		public String toString()
		{
			return description;
		}

		/**
		 * @return array of <code>String</code> representing this
		 *         enumeration.
		 */
		public static String[] stringValues()
		{
			// Strings follow the declaration order of values().
			final String[] sv = new String[UpdateMode.values().length];
			int i = 0;
			for (final UpdateMode p : UpdateMode.values())
				sv[i++] = p.toString();
			return sv;
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static enum PlotMode
	{
		LAST_N("Plot last n pts."),
		N_STOP("Plot n pts & stop.");

		private String description;

		PlotMode(final String description)
		{
			this.description = description;
		}

		@Override
		public String toString()
		{
			return description;
		}

		/**
		 * @return array of <code>String</code> representing this
		 *         enumeration.
		 */
		public static String[] stringValues()
		{
			final String[] sv = new String[PlotMode.values().length];
			int i = 0;
			for (final PlotMode p : PlotMode.values())
				sv[i++] = p.toString();
			return sv;
		}
	}
}
