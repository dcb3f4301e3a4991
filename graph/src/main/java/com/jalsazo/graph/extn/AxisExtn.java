/*
 * Tracks the traces drawn against one axis and keeps its range fitted to their data. Adding or
 * removing a trace marks every attached data provider's cached range dirty, then reruns
 * auto-scaling. On Y axes, each trace can also get an AxisLegend icon, which layout stacks upward
 * from the bottom of the axis. Auto-scaling takes the traces' data range, pads it by 30% of its
 * span and skips updates that would change little. setAutoScale, getRange and setZoomType share
 * minMaxRange and savedZoomType so that a range captured when auto-scaling is switched off is
 * reported while no zoom type is set.
 */
package com.jalsazo.graph.extn;

import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.ui.component.AxisLegend;
import com.jalsazo.measurement.presentation.util.PresentationUtil;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.csstudio.swt.xygraph.util.Log10;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * ExtendedAxis customised to just showing the data range of the data series in the graph
 * 
 */
public class AxisExtn extends AxisStub {

	/**
	 * Legend icons shown on this axis, one per added trace; it is filled only on Y axes with
	 * legends enabled, and layout positions its entries in list order.
	 */
	List<AxisLegend> axisLegends = new ArrayList<AxisLegend>();

    /** The gap between two axis. */
    public static final int AXIS_GAP = 2;
    /**
     * Vertical pixels left between stacked legend icons in layout.
     */
    public static final int LEGEND_GAP = 2;
    /** Index of the axis. */
    private int index;
    
    /**
     * Read only when a trace is added, so changing it later does not add or remove legends for
     * traces already on the axis.
     */
    private boolean enableAxisLegends;
	/**
	 * Range captured by setAutoScale(false); getRange returns it while auto-scaling is off and no
	 * zoom type is set, and performAutoScale starts from it.
	 */
	private Range minMaxRange;
    /**
     * Last non-null zoom type replaced by a null one, restored by getRange when it falls back to
     * minMaxRange.
     */
    private ZoomType savedZoomType;

    /**
     * Constructor.
     * 
     * @param title
     *            title of the axis.
     * @param yAxis
     *            If it is a Y axis or not.
     * @param index
     *            the index of the axis.
     */
    public AxisExtn(String title, boolean yAxis, int index) {
        this(title, yAxis, index, true);
    }
    /**
     * Constructor.
     * 
     * @param title
     *            title of the axis.
     * @param yAxis
     *            If it is a Y axis or not.
     * @param index
     *            the index of the axis.
     * @param enableAxisLegends
     * 			  If axis legends are enabled or not
     */
    public AxisExtn(String title, boolean yAxis, int index, boolean enableAxisLegends) {
        super(title, yAxis);
        this.index = index;
        this.enableAxisLegends = enableAxisLegends;
        minMaxRange = new Range(0, 0);
        autoScale = true;
    }

    /**
     * Notifies the data range of all the attached serie's that the range has
     * changed
     */
    private void notifyDataRangeChanged() {
        // Only providers that are present are marked; each must be a SequencialBufferDataProvider
        // for the cast to succeed.
        for (Trace tr : traceList) {
            if (tr.getDataProvider() == null) {
                continue;
            }
            ((SequencialBufferDataProvider) tr.getDataProvider()).setDataRangeDirty();
        }
    }

    /**
     * Adds a trace to the axis.
     * 
     */
    @Override
    public void addTrace(Trace trace) {
        // Ignoring a trace that is already present keeps it from being counted twice and from
        // getting a second legend.
        if (traceList.contains(trace))
            return;
        traceList.add(trace);
        // The providers are marked dirty before auto-scaling so that the scale is computed from
        // fresh data ranges that include the new trace.
        notifyDataRangeChanged();
        performAutoScale(false);
        if (isYAxis()){
        	// The legend is created for every Y-axis trace but kept and added as a child figure
        	// only when legends are enabled.
        	AxisLegend axisLegend = new AxisLegend(trace);
        	if (enableAxisLegends) {
        		axisLegends.add(axisLegend);
            	add(axisLegend);
        	}
    }
    }

    /**
     * Removes the specified {@link Trace} from the axis.
     * 
     * @param trace
     *            the {@link Trace} to remove
     */
    @Override
    public boolean removeTrace(final Trace trace) {
        // The result reflects only the first removal; the loop then drops any further copies of
        // the same trace.
        boolean result = traceList.remove(trace);
        while (traceList.contains(trace)) {
            traceList.remove(trace);
        }
        if (result) {
            notifyDataRangeChanged();
        }
        // Auto-scaling runs even when the trace was not on this axis; it returns early if no
        // traces remain.
        performAutoScale(false);
        AxisLegend legendFound = null;
        for (AxisLegend axisLegend : axisLegends) {
        	if (axisLegend.getTrace() == trace) {
        		legendFound = axisLegend; 
        		break;
        	}
        }
        if (legendFound != null) {
        	axisLegends.remove(legendFound);
        	remove(legendFound);
        }
        // Revalidating triggers layout so the remaining legend icons close the gap left by the
        // removed one.
        validate();
        return result;
    }

    /**
     * 
     * @return the axis index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * set the axis index.
     * 
     * @param index
     *            the axis index.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void layout() {
        super.layout();
		// Horizontal axes and axes without legends keep the parent layout unchanged.
		if (axisLegends.size() > 0 && !isHorizontal()) {
			Dimension titleSize = FigureUtilities.getTextExtents(getTitle(), getTitleFont());
			int titleHeight = titleSize.height;
			int axisHeight = this.bounds.height;
			int iconWidth = titleHeight;
			int iconHeight = titleHeight;
			// shrink the legend icons when they do not fit the axis height
			int iconSize = titleHeight;
			// Example: a title height of 12 and an axis height of 100 fit 3 icons at 12 px, but 10
			// icons need 120 px, so each shrinks to (100-12)/10 = 8 px.
			if (iconHeight * axisLegends.size() > axisHeight) {
				iconSize = (axisHeight-titleHeight) / (axisLegends.size());
				iconWidth = iconSize;
				iconHeight = iconSize;
			}
			for (AxisLegend axisLegend : axisLegends) {
				// Each icon is placed one icon height plus LEGEND_GAP above the previous one,
				// starting at the bottom edge of the axis.
				axisHeight -= (iconHeight + LEGEND_GAP);
				// check title overlapping legend position
				int axisMid = this.bounds.height / 2;
				int titleMid = titleSize.height / 2;
				int diff = Math.abs(axisMid - axisHeight);
				// If an icon would land within half a title height of the axis midpoint, it jumps
				// above the title. With height 100 and title 12, that is y = 50-(6+12+2) = 30, and
				// later icons continue upward from there.
				if (diff <= titleMid) {
					axisHeight = axisMid - (titleMid + iconHeight + LEGEND_GAP);
				}
				if (isOnPrimarySide()) {
					axisLegend.setBounds(new Rectangle(0, axisHeight, iconWidth, iconHeight));
				} else {
					// Adjust for axis width
					int XLocation = this.bounds.width - (iconWidth + 2);
					axisLegend.setBounds(new Rectangle(XLocation, axisHeight, iconWidth,
					        iconHeight));
				}
			}
		}
    }

    public void setEnableAxisLegends(boolean enable) {
    	this.enableAxisLegends = enable;
    }
    
	@Override
    public boolean performAutoScale(final boolean force) {
        // Auto-scaling is skipped for hidden axes, axes without traces, and, unless forced, when
        // auto-scaling is off or the graph is zoomed.
        if (!isVisible())
            return false;
        if (traceList.isEmpty()) {
            return false;
        }

        if (!autoScale && !force) {
            return false;
        }
        if (!force && xyGraph.getZoomType() != ZoomType.NONE) {
            return false;
        }
        // With auto-scaling off and no zoom, a forced call skips fitting and applies the stored
        // minMaxRange directly.
        double tempMin = minMaxRange.getLower();
        double tempMax = minMaxRange.getUpper();
        if (autoScale || xyGraph.getZoomType() != ZoomType.NONE) {
            double max = super.getRange().getUpper();
            double min = super.getRange().getLower();

            Range range = getTraceDataRange();

            if (range == null) {
                return false;
            }

            tempMin = range.getLower();
            tempMax = range.getUpper();

            // Under log scaling, padding and thresholds are computed in log10 space and converted
            // back before the range is set.
            if (isLogScaleEnabled()) {
                tempMin = Log10.log10(tempMin);
                tempMax = Log10.log10(tempMax);
                max = Log10.log10(max);
                min = Log10.log10(min);
            }
            double diff = tempMax - tempMin;
            double extraSpace = diff * 0.3;
            double tempMin2 = tempMin - extraSpace;
            double tempMax2 = tempMax + extraSpace;

            autoScaleThreshold = 0.01;
            double thr = diff * autoScaleThreshold;
            double k1 = 1.0;
            double k2 = 1.0;
            if (diff != 0 && !force) {
                // k1 and k2 grow with how far the data extends past the current axis bounds,
                // relative to the data span. They become negative when the data lies inside those
                // bounds, so the "no change" test below cannot pass then.
                k1 += (min - tempMin) * 100 / diff;
                k2 += (tempMax - max) * 100 / diff;
            }
            double thr1 = thr * k1;
            double thr2 = thr * k2;
            // The update is skipped only when each data bound lies inside the current axis bound
            // by less than its threshold.
            if ((tempMin - min >= 0 && tempMin - min < thr1) &&
                    (max - tempMax >= 0 && max - tempMax < thr2)) {
                return false;
            }
            if (tempMin < min) {
                tempMin = tempMin - thr1 * k1;
            }

            if (tempMax > max) {
                tempMax = tempMax + thr2 * k2;
            }

            // Example: data 10..20 on an axis 0..100 gives diff 10, padding 3, and thresholds that
            // do not move either bound, so these steps set the range to 7..23.
            if (tempMin > tempMin2) {
                tempMin = tempMin2;
            }

            if (tempMax < tempMax2) {
                tempMax = tempMax2;
            }
            // Infinite or NaN bounds are rejected, as is a result identical to the current range,
            // which avoids a redundant range change.
            if ((Double.doubleToLongBits(tempMin) == Double.doubleToLongBits(min) &&
                    Double.doubleToLongBits(tempMax) == Double.doubleToLongBits(max)) ||
                    Double.isInfinite(tempMin) || Double.isInfinite(tempMax) || Double.isNaN(tempMin) || Double.isNaN(tempMax)) {
                return false;
            }
            if (isLogScaleEnabled()) {
                tempMin = Log10.pow10(tempMin);
                tempMax = Log10.pow10(tempMax);
            }
        }
        setRange(tempMin, tempMax, true);
        // The tick label pattern is derived from the final bounds, so it follows every range
        // change.
        String axisFormatPattern = PresentationUtil.getAxisFormatPattern(tempMin, tempMax);
        setFormatPattern(axisFormatPattern);
        
        return true;

    }

	@Override
	public void setZoomType(ZoomType zoomType) {
		// Only a transition from a set zoom type to null is remembered, so later null calls do not
		// overwrite the saved value.
		if (zoomType == null && this.zoomType != null) {
			savedZoomType = this.zoomType;
		}
		super.setZoomType(zoomType);
	}

	@Override
	public Range getRange() {
		// Restoring the saved zoom type here means later calls return the parent range again until
		// the zoom type is cleared.
		if (!autoScale && zoomType == null) {
			setZoomType(savedZoomType);
			return minMaxRange;
		}
		return super.getRange();
	}

	@Override
	public void setAutoScale(boolean autoScale) {
		if (!autoScale) {
			// The current range is captured before the flag changes, while getRange still reports
			// the auto-scaled range.
			minMaxRange = this.getRange();
		}
		super.setAutoScale(autoScale);
	}
}
