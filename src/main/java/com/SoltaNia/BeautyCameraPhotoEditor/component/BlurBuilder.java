package com.SoltaNia.BeautyCameraPhotoEditor.component;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: the image is scaled down, then box-blurred a few times.
 */
public class BlurBuilder {
    private static final float SCALE = 0.4f;
    private static final int RADIUS = 8;
    private static final int PASSES = 2;

    /**
     * Returns a new, smaller blurred bitmap; the input is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        int w = Math.max(1, Math.round(image.getWidth() * SCALE));
        int h = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
        int[] pixels = new int[w * h], temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        if (small != image)
            small.recycle();
        for (int i = 0; i < PASSES; i++) {
            // Each pass blurs rows and writes them transposed, so two calls cover both axes.
            blurRows(pixels, temp, w, h);
            blurRows(temp, pixels, h, w);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with RADIUS neighbours on either side of its row (edges repeat) and
     * writes the result to out at the transposed position.
     */
    private static void blurRows(int[] in, int[] out, int w, int h) {
        int div = 2 * RADIUS + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = in[row + clamp(i, w)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[row + clamp(x - RADIUS, w)];
                int pIn = in[row + clamp(x + RADIUS + 1, w)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
