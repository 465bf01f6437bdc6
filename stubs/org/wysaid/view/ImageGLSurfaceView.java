// Stand-in for the GPU filter library's image view: no GL. It keeps the image and the filter it is
// given, shows the image unfiltered, fitted to the view, and its result is a copy of the image.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ImageGLSurfaceView extends SurfaceView {
    private Bitmap image;
    private String filterConfig = "";
    private float filterIntensity = 1f;

    public ImageGLSurfaceView(Context context) {
        this(context, null);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || image.isRecycled()) return;
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        float left = (getWidth() - image.getWidth() * scale) / 2, top = (getHeight() - image.getHeight() * scale) / 2;
        canvas.drawBitmap(image, null, new RectF(left, top, getWidth() - left, getHeight() - top), null);
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    /** The index names a rule of the chain; one intensity is kept here, whichever rule it is for. */
    public void setFilterIntensityForIndex(float intensity, int index) {
        filterIntensity = intensity;
    }

    public String getFilterConfig() {
        return filterConfig;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    /** The image is always shown fitted (DISPLAY_ASPECT_FIT, the mode the editor sets). */
    public void setDisplayMode(DisplayMode mode) {
    }

    /** The callback is posted, so it runs once the view is attached. */
    public void setSurfaceCreatedCallback(final OnSurfaceCreatedCallback callback) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.surfaceCreated();
            }
        });
    }

    /** Hands a mutable copy of the image (null without one) to the callback after this call returns. */
    public void getResultBitmap(final QueryResultBitmapCallback callback) {
        final Bitmap result = image == null || image.isRecycled() ? null : image.copy(Bitmap.Config.ARGB_8888, true);
        post(new Runnable() {
            @Override
            public void run() {
                callback.get(result);
            }
        });
    }

    public void release() {
        image = null;
    }

    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FILL, DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }
}
