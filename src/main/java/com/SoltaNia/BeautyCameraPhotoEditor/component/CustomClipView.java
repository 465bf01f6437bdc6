package com.SoltaNia.BeautyCameraPhotoEditor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.model.Frame;

/**
 * Wrapper of one frame's image: clips its children to a rounded rectangle and outlines itself
 * when selected.
 */
public class CustomClipView extends FrameLayout {
    /** Corner radius of the clip; 0 keeps square corners. */
    public int RADIUS_IN_PIXELS;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;

    public CustomClipView(Frame frame, Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        int save = canvas.save();
        if (RADIUS_IN_PIXELS > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, RADIUS_IN_PIXELS, RADIUS_IN_PIXELS, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        if (selected) {
            // Inset by half the stroke so the whole outline stays inside the view.
            float inset = outlinePaint.getStrokeWidth() / 2;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, RADIUS_IN_PIXELS, RADIUS_IN_PIXELS, outlinePaint);
        }
    }

    /**
     * Shows or hides the selection outline.
     */
    public void isSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
