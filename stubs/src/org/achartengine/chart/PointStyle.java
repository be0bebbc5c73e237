/*
 * A small replacement for the AChartEngine chart library, which the project uses and no registry
 * serves in the form called. Only the members that ParamTimeChart, ParamTimeChartYLabels and the
 * mode screens call are here.
 */
package org.achartengine.chart;

/**
 * How the points of a series are marked.
 */
public enum PointStyle {
    CIRCLE
}
