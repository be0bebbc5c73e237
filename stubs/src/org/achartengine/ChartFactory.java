/*
 * A small replacement for the AChartEngine chart library, which the project uses and no registry
 * serves in the form called. Only the members that ParamTimeChart, ParamTimeChartYLabels and the
 * mode screens call are here.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views.
 */
public class ChartFactory {

    /** A view drawing every series of the dataset as a line, as the renderer says. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
