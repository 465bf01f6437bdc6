// Stand-in for the sticker library's view: holds stickers over its children; a touch selects and
// drags the top sticker under it, a double tap on a sticker is reported.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private Sticker currentSticker;
    private Sticker draggedSticker;
    private OnStickerOperationListener listener;
    private boolean constrained;
    private float lastX, lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Sticker sticker = findStickerAt(e.getX(), e.getY());
                if (sticker != null && listener != null) listener.onStickerDoubleTapped(sticker);
                return sticker != null;
            }
        });
    }

    /** Centres the sticker in the view and makes it the current one. */
    public void addSticker(Sticker sticker) {
        // The sticker keeps its own size here, while the library also scales an added sticker to
        // fit the view.
        sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    /** Puts the sticker in the current one's place, at its position. False when none is current. */
    public boolean replace(Sticker sticker) {
        if (currentSticker == null || sticker == null) return false;
        sticker.getMatrix().set(currentSticker.getMatrix());
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
        return true;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        draggedSticker = null;
        invalidate();
    }

    /** The stickers alone on a transparent bitmap of the view's size; null while it has no size. */
    public Bitmap createBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        return bitmap;
    }

    /** When constrained, a dragged sticker is kept inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        // Only a plain rectangle marks the current sticker, without the library's corner icons for
        // delete, zoom and flip.
        if (currentSticker != null) canvas.drawRect(bounds(currentSticker), borderPaint);
    }

    /**
     * Only one-finger drags move a sticker, with no pinch zoom, rotation or icon actions as in the
     * library, so onStickerDeleted, onStickerZoomFinished and onStickerFlipped are never called by
     * this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedSticker = findStickerAt(x, y);
                if (draggedSticker == null) return false;
                currentSticker = draggedSticker;
                if (listener != null) listener.onStickerClicked(draggedSticker);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedSticker != null) {
                    draggedSticker.getMatrix().postTranslate(x - lastX, y - lastY);
                    if (constrained) keepInside(draggedSticker);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (draggedSticker != null && listener != null) listener.onStickerDragFinished(draggedSticker);
                draggedSticker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                draggedSticker = null;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    // the topmost sticker under the point, or null
    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private RectF bounds(Sticker sticker) {
        RectF rect = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        sticker.getMatrix().mapRect(rect);
        return rect;
    }

    // moves the sticker back inside the view where it crosses an edge
    private void keepInside(Sticker sticker) {
        RectF rect = bounds(sticker);
        float dx = rect.left < 0 ? -rect.left : Math.min(0, getWidth() - rect.right);
        float dy = rect.top < 0 ? -rect.top : Math.min(0, getHeight() - rect.bottom);
        sticker.getMatrix().postTranslate(dx, dy);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
