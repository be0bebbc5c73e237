/*
 * A small replacement for the AChartEngine chart library, which the project uses and no registry
 * serves in the form called. Only the members that ParamTimeChart, ParamTimeChartYLabels and the
 * mode screens call are here.
 */
package org.achartengine.model;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A series of (x, y) values, kept sorted by x. It may be filled from another thread than the one
 * that draws it: readers lock on the series.
 */
public class XYSeries {
    private final TreeMap<Double, Double> mXY = new TreeMap<>();
    private double mMinY = Double.MAX_VALUE;
    private double mMaxY = -Double.MAX_VALUE;

    /** The title would name the series in a legend; this chart draws none. */
    public XYSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        mXY.put(x, y);
        mMinY = Math.min(mMinY, y);
        mMaxY = Math.max(mMaxY, y);
    }

    public synchronized void clear() {
        mXY.clear();
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
    }

    /** The smallest y added since the last clear (Double.MAX_VALUE when empty). */
    public synchronized double getMinY() {
        return mMinY;
    }

    /** The largest y added since the last clear (-Double.MAX_VALUE when empty). */
    public synchronized double getMaxY() {
        return mMaxY;
    }

    /** The values by x; iterate it while holding the series' lock. */
    public SortedMap<Double, Double> getXYMap() {
        return mXY;
    }
}
