/*
 * A small replacement for the AChartEngine chart library, which the project uses and no registry
 * serves in the form called. Only the members that ParamTimeChart, ParamTimeChartYLabels and the
 * mode screens call are here.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * How a chart is drawn: the visible x and y range, labels, grid, axes, margins and one
 * XYSeriesRenderer per series. The chart has a single y scale; it neither zooms nor pans, and it
 * draws no legend and no axis titles.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
    private double mXMin, mXMax = 1, mYMin, mYMax = 1;
    private int mXLabels = 5, mYLabels = 5;
    private int mXLabelsColor = Color.LTGRAY, mYLabelsColor = Color.LTGRAY;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER, mYLabelsAlign = Paint.Align.CENTER;
    private float mXLabelsAngle;
    private float mLabelsTextSize = 10;
    private float mPointSize = 3;
    private int[] mMargins = {20, 30, 10, 20};
    private boolean mShowGridX, mShowGridY, mShowXLabels = true, mShowYLabels = true;
    private int mAxesColor = Color.LTGRAY, mGridColor = Color.argb(75, 200, 200, 200), mMarginsColor = Color.TRANSPARENT;

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        mRenderers.add(index, renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    /** No axis titles are drawn, so their size changes nothing. */
    public void setAxisTitleTextSize(float textSize) {
    }

    /** No legend is drawn. */
    public void setShowLegend(boolean showLegend) {
    }

    /** The chart never zooms. */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    /** The chart never pans. */
    public void setPanEnabled(boolean x, boolean y) {
    }

    /** The chart never pans. */
    public void setPanLimits(double[] limits) {
    }

    /** range = {xMin, xMax, yMin, yMax}. */
    public void setRange(double[] range) {
        mXMin = range[0];
        mXMax = range[1];
        mYMin = range[2];
        mYMax = range[3];
    }

    public double getXAxisMin() {
        return mXMin;
    }

    public double getXAxisMax() {
        return mXMax;
    }

    public double getYAxisMin() {
        return mYMin;
    }

    public double getYAxisMax() {
        return mYMax;
    }

    /** About how many x labels (and vertical grid lines) to draw; see MathHelper.getLabels. */
    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public int getXLabels() {
        return mXLabels;
    }

    /** About how many y labels (and horizontal grid lines) to draw; see MathHelper.getLabels. */
    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    /** The chart has one y scale, so scale is always 0. */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public int getYLabelsColor() {
        return mYLabelsColor;
    }

    /** Which side of its grid line an x label sits on (RIGHT: the label ends at the line). */
    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    /** Rotation of the x labels in degrees, clockwise. */
    public void setXLabelsAngle(float angle) {
        mXLabelsAngle = angle;
    }

    public float getXLabelsAngle() {
        return mXLabelsAngle;
    }

    /** Alignment of the y labels against the point just left of the y axis. */
    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    /** Radius of the point marks; 0 draws none. */
    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    /** margins = {top, left, bottom, right} in pixels around the plot area. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    /** Vertical grid lines at the x labels. */
    public void setShowGridX(boolean show) {
        mShowGridX = show;
    }

    public boolean isShowGridX() {
        return mShowGridX;
    }

    /** Horizontal grid lines at the y labels. */
    public void setShowGridY(boolean show) {
        mShowGridY = show;
    }

    public boolean isShowGridY() {
        return mShowGridY;
    }

    public void setShowLabels(boolean showXLabels, boolean showYLabels) {
        mShowXLabels = showXLabels;
        mShowYLabels = showYLabels;
    }

    public boolean isShowXLabels() {
        return mShowXLabels;
    }

    public boolean isShowYLabels() {
        return mShowYLabels;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** The colour of the area around the plot (transparent by default). */
    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }
}
