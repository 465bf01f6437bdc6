package com.SoltaNia.BeautyCameraPhotoEditor.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * One photo slot of a layout. x, y, width and height are in layout units (see
 * LayoutDefinition.UNIT). The bitmap, view and loading task live only while the layout is shown.
 */
public class Frame implements Serializable {
    public float x, y, width, height;
    public String path;
    public boolean isBlur;
    public String imagePath;
    public int reqWidth, reqHeight;
    public boolean isEdited;
    /** Hint image shown by the camera while this frame is the next one to shoot. */
    public int preImageForCapture;
    public transient Bitmap bitmap;
    public transient ImageView imageView;
    public transient AsyncTask<Void, Void, Bitmap> asyncTask;

    Frame(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Binds the frame to the image path it shows and the view showing it.
     */
    public void setDetails(String imagePath, ImageView imageView) {
        this.imagePath = imagePath;
        this.imageView = imageView;
    }
}
