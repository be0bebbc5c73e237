package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring of the cooking and time screens: a gray ring with a blue arc from startAngle
 * sweeping clockwise. The checked flag tells the host whether the countdown runs.
 */
public class DrawCircle extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DrawCircle drawCircle, boolean isChecked);
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle = -90f;
    private float sweepAngle;
    private boolean checked;
    private OnCheckedChangeListener listener;

    public DrawCircle(Context context) {
        this(context, null);
    }

    public DrawCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(0xffd1d1d1);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(0xff1e90ff);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    /**
     * Called from the hosts' Timer threads too, so it touches no view state: it stores the flag and
     * tells the listener, only when the flag changes.
     */
    public synchronized void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setStartAngle(float degrees) {
        startAngle = degrees;
    }

    /**
     * The elapsed part of the countdown, 0..360 degrees.
     */
    public void setSweepAngle(float degrees) {
        sweepAngle = degrees;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ring.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ring);
        canvas.drawArc(oval, startAngle, Math.max(0f, Math.min(360f, sweepAngle)), false, arc);
    }
}
