// Stand-in for the sticker library's text sticker: text laid out with a StaticLayout, sized to
// the text.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    // widest a line may grow before it wraps: the screen's width
    private final int maxWidth;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;
    private int width, height;

    public TextSticker(Context context) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics()));
        maxWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
        return this;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    /** Measures the text: the width is its widest line (at most maxWidth), the height its lines. */
    public void resizeText() {
        width = Math.min(maxWidth, Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint))));
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        height = Math.max(1, layout.getHeight());
    }

    // Settings that change the layout drop it; it is measured again when next needed.
    private StaticLayout layout() {
        if (layout == null) resizeText();
        return layout;
    }

    @Override
    public int getWidth() {
        layout();
        return width;
    }

    @Override
    public int getHeight() {
        layout();
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        StaticLayout textLayout = layout();
        canvas.save();
        canvas.concat(getMatrix());
        textLayout.draw(canvas);
        canvas.restore();
    }
}
