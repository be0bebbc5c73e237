/*
 * A small replacement for the AChartEngine chart library, which the project uses and no registry
 * serves in the form called. Only the members that ParamTimeChart, ParamTimeChartYLabels and the
 * mode screens call are here.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

import java.util.Map;

/**
 * A line chart: the plot area inside the renderer's margins, grid lines and labels at the
 * MathHelper label values of the x and y range, the two axes, and each series as a line in its
 * renderer's colour (clipped to the plot area). It reads the series on every draw.
 */
public class GraphicalView extends View {
    /**
     * Paints everything in onDraw: first the margin bands, then the grid lines and labels, then
     * the axes, and last the series lines clipped to the plot area, with each series locked while
     * its points are read.
     */
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Unlike AChartEngine, whose GraphicalView is built from an AbstractChart and handles zoom and
     * pan touches, this stub takes the dataset and renderer directly and reacts to no touch.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = mRenderer;
        int[] margins = r.getMargins();
        int width = getWidth(), height = getHeight();
        float left = margins[1], top = margins[0], right = width - margins[3], bottom = height - margins[2];
        double xMin = r.getXAxisMin(), xMax = r.getXAxisMax(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
        Paint p = mPaint;
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(1);
        p.setColor(r.getMarginsColor());
        canvas.drawRect(0, 0, width, top, p);
        canvas.drawRect(0, bottom, width, height, p);
        canvas.drawRect(0, top, left, bottom, p);
        canvas.drawRect(right, top, width, bottom, p);

        p.setTextSize(r.getLabelsTextSize());
        for (double x : MathHelper.getLabels(xMin, xMax, r.getXLabels())) {
            float px = (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
            if (r.isShowGridX()) {
                p.setColor(r.getGridColor());
                canvas.drawLine(px, top, px, bottom, p);
            }
            if (r.isShowXLabels()) {
                float py = bottom + r.getLabelsTextSize() * 0.85f;
                p.setColor(r.getXLabelsColor());
                p.setTextAlign(r.getXLabelsAlign());
                canvas.save();
                canvas.rotate(r.getXLabelsAngle(), px, py);
                canvas.drawText(label(x), px, py, p);
                canvas.restore();
            }
        }
        for (double y : MathHelper.getLabels(yMin, yMax, r.getYLabels())) {
            float py = (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
            if (r.isShowGridY()) {
                p.setColor(r.getGridColor());
                canvas.drawLine(left, py, right, py, p);
            }
            if (r.isShowYLabels()) {
                p.setColor(r.getYLabelsColor());
                p.setTextAlign(r.getYLabelsAlign());
                canvas.drawText(label(y), left - 4, py + r.getLabelsTextSize() / 3, p);
            }
        }
        p.setColor(r.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, p);
        canvas.drawLine(left, top, left, bottom, p);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount()); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            XYSeriesRenderer sr = r.getSeriesRendererAt(i);
            Path line = new Path();
            boolean first = true;
            p.setColor(sr.getColor());
            synchronized (series) {
                for (Map.Entry<Double, Double> e : series.getXYMap().entrySet()) {
                    float px = (float) (left + (e.getKey() - xMin) / (xMax - xMin) * (right - left));
                    float py = (float) (bottom - (e.getValue() - yMin) / (yMax - yMin) * (bottom - top));
                    if (first) {
                        line.moveTo(px, py);
                        first = false;
                    } else {
                        line.lineTo(px, py);
                    }
                    if (sr.getPointStyle() != null && r.getPointSize() > 0) {
                        canvas.drawCircle(px, py, r.getPointSize(), p);
                    }
                }
            }
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);
            canvas.drawPath(line, p);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);
        }
        canvas.restore();
    }

    /** Whole numbers without ".0". */
    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
