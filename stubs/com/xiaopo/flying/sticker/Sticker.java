// Stand-in for the sticker library's sticker: something drawable of a given size, placed on its
// view by a matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    /** Maps the sticker's own 0..width, 0..height space onto its view. */
    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker onto a canvas in view space, that is with the matrix applied. */
    public abstract void draw(Canvas canvas);

    /** Whether the view point x, y falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
