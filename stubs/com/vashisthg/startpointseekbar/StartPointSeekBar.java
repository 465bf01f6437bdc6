// Stand-in for the start-point seek bar library: a float slider over min..max whose filled part
// runs from a start value to the current value.
package com.vashisthg.startpointseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StartPointSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float min = 0f, max = 1f, start, value;
    private int thumbColor = Color.WHITE;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    /** Sets the range and the start point the filled part is drawn from. */
    public void setAbsoluteMinMaxValue(float min, float max, float start) {
        this.min = min;
        this.max = max;
        this.start = clamp(start);
        value = clamp(value);
        invalidate();
    }

    public void setProgress(float value) {
        this.value = clamp(value);
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    // view x of a value; the track is inset by the thumb's radius at both ends
    private float xOf(float v) {
        float fraction = max > min ? (v - min) / (max - min) : 0f;
        return radius + fraction * (getWidth() - 2 * radius);
    }

    private float valueAt(float x) {
        float track = getWidth() - 2 * radius;
        float fraction = track > 0 ? (x - radius) / track : 0f;
        return clamp(min + fraction * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(thumbColor);
        canvas.drawLine(xOf(start), y, xOf(value), y, paint);
        canvas.drawCircle(xOf(value), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) return true;
        value = valueAt(event.getX());
        invalidate();
        if (listener != null) {
            if (action == MotionEvent.ACTION_UP) listener.onStopTrackingTouch(this, value);
            else listener.onOnSeekBarValueChange(this, value);
        }
        return true;
    }

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, float value);

        void onStopTrackingTouch(StartPointSeekBar bar, float value);
    }
}
