// Stand-in for the crop library's view: shows an image with the frame of the chosen ratio and
// crops to that frame, the largest of its ratio centred on the (possibly rotated) image.
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint();
    private Bitmap source;
    private CropMode cropMode = CropMode.FREE;
    private int customRatioX = 1, customRatioY = 1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The bitmap given here is the one cropped. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return source;
    }

    /** Decodes the Uri off the main thread, then shows it and reports on the main thread. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // unreadable or missing: reported as an error below
                }
                final Bitmap loaded = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) setImageBitmap(loaded);
                        if (callback == null) return;
                        if (loaded != null) callback.onSuccess();
                        else callback.onError();
                    }
                });
            }
        }).start();
    }

    /**
     * Crops the image to the frame; the result reaches cropCallback on the main thread. With a
     * saveUri it is also written there as a JPEG and saveCallback is told. Null callbacks are skipped.
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        Bitmap cropped = null;
        boolean saved = false;
        if (source != null && !source.isRecycled()) {
            Rect frame = cropRect(source.getWidth(), source.getHeight());
            cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
            if (saveUri != null) saved = save(cropped, saveUri);
        }
        final Bitmap result = cropped;
        final boolean isSaved = saved;
        post(new Runnable() {
            @Override
            public void run() {
                if (cropCallback != null) {
                    if (result != null) cropCallback.onSuccess(result);
                    else cropCallback.onError();
                }
                if (saveUri != null && saveCallback != null) {
                    if (isSaved) saveCallback.onSuccess(saveUri);
                    else saveCallback.onError();
                }
            }
        });
    }

    private boolean save(Bitmap bitmap, Uri uri) {
        try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /** Crops to ratioX wide by ratioY high. */
    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    /** Rotates the held image itself, so the frame and the crop follow the rotated image. */
    public void rotateImage(RotateDegrees degrees) {
        if (source == null || source.isRecycled()) return;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    /**
     * The frame in image pixels: the largest centred rectangle of the mode's ratio, or the whole
     * image for FREE. Example: SQUARE on 400x300 gives 50,0 - 350,300.
     */
    private Rect cropRect(int width, int height) {
        int ratioX = cropMode == CropMode.CUSTOM ? customRatioX : cropMode.ratioX;
        int ratioY = cropMode == CropMode.CUSTOM ? customRatioY : cropMode.ratioY;
        if (ratioX <= 0 || ratioY <= 0) return new Rect(0, 0, width, height);
        int w = width;
        int h = (int) ((long) width * ratioY / ratioX);
        if (h > height) {
            h = height;
            w = (int) ((long) height * ratioX / ratioY);
        }
        w = Math.max(1, w);
        h = Math.max(1, h);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null || source.isRecycled() || getDrawable() == null) return;
        // the drawable may be density-scaled from the bitmap
        float scale = (float) getDrawable().getIntrinsicWidth() / source.getWidth();
        RectF frame = new RectF(cropRect(source.getWidth(), source.getHeight()));
        frame.set(frame.left * scale, frame.top * scale, frame.right * scale, frame.bottom * scale);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16),
        RATIO_16_9(16, 9), CUSTOM(0, 0);

        final int ratioX, ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }
}
