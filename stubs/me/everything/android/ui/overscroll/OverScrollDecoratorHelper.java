// Stand-in for the over-scroll bounce library: turns on the platform's own over-scroll glow.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;

public final class OverScrollDecoratorHelper {
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public static void setUpOverScroll(HorizontalScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
