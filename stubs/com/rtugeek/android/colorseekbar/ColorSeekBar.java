// Stand-in for the colour seek bar library: a hue bar; the position along it picks a fully
// saturated colour.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxPosition = 100;
    private int position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = Math.max(1, maxPosition);
        position = Math.min(position, this.maxPosition);
        invalidate();
    }

    /** Moves to the position (kept within 0..maxPosition) and reports the colour there. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(maxPosition, position));
        invalidate();
        // The alpha position is always reported as 0, because this stub has no alpha bar, which
        // the library can show.
        if (listener != null) listener.onColorChangeListener(this.position, 0, getColor());
    }

    /** The hue position / maxPosition of the way round the colour wheel. */
    public int getColor() {
        return Color.HSVToColor(new float[]{360f * position / maxPosition, 1f, 1f});
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{60f * i, 1f, 1f});
        barPaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, getHeight() / 3f, getWidth(), getHeight() * 2f / 3f, barPaint);
        float x = (float) getWidth() * position / maxPosition;
        canvas.drawLine(x, 0, x, getHeight(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0) setColorBarPosition(Math.round(event.getX() / getWidth() * maxPosition));
        return true;
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }
}
