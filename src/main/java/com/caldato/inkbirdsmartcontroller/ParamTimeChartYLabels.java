/*
 * Draws Y-axis number labels in a separate view for a given value range. setYRange must supply an
 * array with min at index 2 and max at index 3 before the first draw, because onDraw passes it
 * straight to drawYLabels.
 */
package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.util.MathHelper;

public class ParamTimeChartYLabels extends View {
    private double[] mYRange;

    public ParamTimeChartYLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamTimeChartYLabels(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawYLabels(canvas,mYRange);
    }

    /**
     *
     * @param c canvas to draw on
     * @param YRange YRange[2] min, YRange[3] max
     */
    protected void drawYLabels(Canvas c,double[] YRange){ //draw YLabels
        double maxValue;
        double minValue;
        List<Double> YRangeList;
        Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        List<String> labelList=new ArrayList<String>();
        p.setStrokeWidth(1);
        p.setTextSize(22);
        p.setStyle(Paint.Style.FILL);
        // MathHelper is given max first. The arithmetic below treats index 0 as the top label and
        // takes the step as index 0 minus index 1.
        YRangeList= MathHelper.getLabels(YRange[3] ,YRange[2],12);
        for (int i=0;i<YRangeList.size();++i){
            String valueString = Double.toString(YRangeList.get(i)); //value
            int pointIndex = valueString.indexOf(".");      //取得小数点的下标
            // Cuts at the decimal point, so 12.5 shows as 12 and -7.5 shows as -7.
            valueString=valueString.substring(0, pointIndex);   //保留整数部分
            labelList.add(i,valueString);
        }
        // dy and dy_end are the gaps, measured in label steps, between max and the top label and
        // between the bottom label and min. The height is split across the labels plus those gaps.
        // For example, with labels 100 down to 0 for the range 0 to 100, both gaps are 0 and each
        // step is height/11.
        float dy=(float)((YRange[3]-YRangeList.get(0))/(YRangeList.get(0)-YRangeList.get(1)));
        float dy_end=(float)((YRangeList.get(YRangeList.size()-1)-YRange[2])/(YRangeList.get(0)-YRangeList.get(1)));
        float y_distance=(float)c.getHeight()/(labelList.size()+dy+dy_end);
        for (int i=0;i<labelList.size();++i){
            String labelString = labelList.get(i);
            // Skips a label whose baseline would sit within half a step of the top, where the text
            // would be cut off. In the example above, label 100 is not drawn.
            if (i+dy>.5f){
                c.drawText(labelString,5,(i+dy)*y_distance,p);
            }

        }
    }


    public void setYRange(double[] mYRange) {
        this.mYRange = mYRange;
    }
}
