/*
 * Builds an achartengine line chart of one series against time. setmXYMultipleSeriesDataset wraps
 * the series in a new dataset, and setmXYMultipleSeriesRenderer builds the axis ranges, labels,
 * colours and grid. getGraphicalView joins the two, and both setters must run before
 * getGraphicalView or getRange is called. Each setter replaces the previous object, so a view that
 * was already returned keeps the old one and must be fetched again to show a change.
 */
package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ParamTimeChart {

    /**
     * Used only to resolve the grid colour resource.
     */
    private Context mContext;

    private XYMultipleSeriesRenderer mXYMultipleSeriesRenderer;//渲染器
    private XYMultipleSeriesDataset mXYMultipleSeriesDataset;//数据集容器

    public ParamTimeChart(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Passes the current dataset and renderer references. A later call to either setter does not
     * affect a view already returned.
     */
    public GraphicalView getGraphicalView(Context context) {

        return ChartFactory.getLineChartView(context, mXYMultipleSeriesDataset, mXYMultipleSeriesRenderer);
    }

    public void setmXYMultipleSeriesDataset(XYSeries mXYSeries) {
        XYMultipleSeriesDataset mXYMultipleSeriesDataset = new XYMultipleSeriesDataset();
        mXYMultipleSeriesDataset.addSeries(mXYSeries);
        this.mXYMultipleSeriesDataset = mXYMultipleSeriesDataset;
    }

    public void setmXYMultipleSeriesRenderer(int xLabelsNumber, double maxAge, double minY, double maxY) {

        //曲线设置
        XYMultipleSeriesRenderer mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer();

        XYSeriesRenderer mRenderer = new XYSeriesRenderer();
        mRenderer.setColor(Color.BLUE);
        mRenderer.setPointStyle(PointStyle.CIRCLE);
        mXYMultipleSeriesRenderer.addSeriesRenderer(0, mRenderer);

        //图形设置
        mXYMultipleSeriesRenderer.setAxisTitleTextSize(0);//xy轴标体的文字大小
        // X runs from 0 to maxAge*60, so maxAge 4 gives 0 to 240. Y spans exactly minY to maxY.
        mXYMultipleSeriesRenderer.setRange(new double[]{0, maxAge * 60, minY, maxY});
        float LabelsSize=22;
        mXYMultipleSeriesRenderer.setXLabels(xLabelsNumber);
        mXYMultipleSeriesRenderer.setYLabels(12);//设置Y轴显示12个点，根据设置的最大值和最小值，自动计算点之间的距离

        int MyGray = 0xfff9f9f9;

        mXYMultipleSeriesRenderer.setXLabelsColor(Color.BLACK);//X轴文字颜色
        // This is the same colour as the margins set below, so the built-in Y labels drawn in the
        // margin take the margin colour.
        mXYMultipleSeriesRenderer.setYLabelsColor(0,MyGray);//Y轴文字颜色，0是Y轴下标

        mXYMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.RIGHT);//X轴显示从右往左显示
        mXYMultipleSeriesRenderer.setXLabelsAngle(0);//设置X轴下标显示的倾斜角度，正数是顺时针倾斜，负数是逆时针倾斜，0是水平，90是竖直
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);//Y轴显示从右往左显示

        //设置文字大小
        mXYMultipleSeriesRenderer.setAxisTitleTextSize(15);
        mXYMultipleSeriesRenderer.setLabelsTextSize(LabelsSize);
        mXYMultipleSeriesRenderer.setShowLegend(false);

        // With size 0, the circle point style leaves no visible markers and only the line shows.
        mXYMultipleSeriesRenderer.setPointSize(0);

        mXYMultipleSeriesRenderer.setMargins(new int[]{10, 10, 20, 0});

        mXYMultipleSeriesRenderer.setShowGridY(true);
        mXYMultipleSeriesRenderer.setShowGridX(true);

        mXYMultipleSeriesRenderer.setShowLabels(true, true);

        // Zoom and pan are both off, so the range set above stays fixed. The pan limits only
        // matter if panning is turned on.
        mXYMultipleSeriesRenderer.setZoomEnabled(false, false);
        mXYMultipleSeriesRenderer.setPanEnabled(false, false);
        mXYMultipleSeriesRenderer.setPanLimits(new double[]{0, 240, -90, 350});

        mXYMultipleSeriesRenderer.setAxesColor(Color.BLACK);//设置轴的颜色,包括X、Y轴，坐标轴颜色
        mXYMultipleSeriesRenderer.setGridColor(mContext.getResources().getColor(R.color.gary));
        mXYMultipleSeriesRenderer.setMarginsColor(MyGray);

        this.mXYMultipleSeriesRenderer = mXYMultipleSeriesRenderer;
    }
    /**
     * Returns [xMin, xMax, yMin, yMax] read back from the renderer, which is the order
     * ParamTimeChartYLabels.drawYLabels reads at indices 2 and 3. setmXYMultipleSeriesRenderer
     * must have run first.
     */
    public double[] getRange(){
        XYMultipleSeriesRenderer mRenderer =this.mXYMultipleSeriesRenderer;
        double[] range=new double[4];
        range[0]= mRenderer.getXAxisMin();
        range[1]= mRenderer.getXAxisMax();
        range[2]= mRenderer.getYAxisMin();
        range[3]= mRenderer.getYAxisMax();
        return range;
    }

}
