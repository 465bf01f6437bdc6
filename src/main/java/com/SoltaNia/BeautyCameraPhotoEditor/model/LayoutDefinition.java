package com.SoltaNia.BeautyCameraPhotoEditor.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A collage layout: its size in layout units and the frames placed inside it.
 */
public class LayoutDefinition implements Serializable {
    /** Width and height of every built-in layout, in layout units. */
    public static final float UNIT = 1000f;
    private static final String PACKAGE = "com.SoltaNia.BeautyCameraPhotoEditor";

    public int layoutID;
    public float width = UNIT, height = UNIT;
    public ArrayList<Frame> frames = new ArrayList<>();
    /** Number of photos the layout takes (a blur background frame does not count). */
    public int framesCount;
    /** Preview drawable id as decimal text. */
    public String previewPath;
    public boolean isSelected;

    /**
     * Cancels pending loads and recycles the frames' bitmaps.
     */
    public void destroyItems() {
        for (Frame frame : frames) {
            if (frame.asyncTask != null) {
                frame.asyncTask.cancel(true);
                frame.asyncTask = null;
            }
            if (frame.bitmap != null && !frame.bitmap.isRecycled())
                frame.bitmap.recycle();
            frame.bitmap = null;
        }
    }

    /**
     * Writes the largest size of this layout's aspect that fits in available into the view's
     * existing layout params.
     */
    public void setWidthHeight(FrameLayout frameLayout, Point available) {
        float ratio = width / height;
        int w = available.x;
        int h = (int) (w / ratio);
        if (h > available.y) {
            h = available.y;
            w = (int) (h * ratio);
        }
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(w, h);
        params.width = w;
        params.height = h;
        frameLayout.setLayoutParams(params);
    }

    /**
     * Screen width and the height that keeps this layout's aspect.
     */
    public Point getWidthHeight(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        return new Point(w, (int) (w * height / width));
    }

    /**
     * Centres the layout in its RelativeLayout parent.
     */
    public void setMargin(Context context, RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * The drawable "foreground_<layoutID>" drawn over the layout, or null when there is none.
     */
    public Drawable getForegroundDrawable(Resources resources) {
        int id = resources.getIdentifier("foreground_" + layoutID, "drawable", PACKAGE);
        return id == 0 ? null : ResourcesCompat.getDrawable(resources, id, null);
    }
}
