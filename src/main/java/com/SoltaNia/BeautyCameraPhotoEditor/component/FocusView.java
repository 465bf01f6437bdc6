/*
 * Holds at most one Frame, given by setFrame, and redraws when it changes; with no frame, onDraw
 * draws nothing. The outline is a white stroke whose position follows the view's current width and
 * height at each draw, so it keeps up with resizes without a new setFrame call.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.SoltaNia.BeautyCameraPhotoEditor.model.Frame;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;

/**
 * Outlines one frame of a layout over the camera preview. The frame's layout units are scaled to
 * this view's size.
 */
public class FocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Frame frame;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 2 dp in pixels, e.g. 4 px at density 2.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Outlines this frame; null clears the outline.
     */
    public void setFrame(Frame frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null)
            return;
        // Separate factors for each axis let a view that is not square stretch the layout to fill
        // it.
        float sx = getWidth() / LayoutDefinition.UNIT, sy = getHeight() / LayoutDefinition.UNIT;
        // Every edge moves in by half the stroke so the whole line stays inside the frame's area,
        // e.g. 2 px for a 4 px stroke.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(frame.x * sx + inset, frame.y * sy + inset,
                (frame.x + frame.width) * sx - inset, (frame.y + frame.height) * sy - inset, paint);
    }
}
