package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.SoltaNia.BeautyCameraPhotoEditor.R;

/**
 * Binds views from the inflated layout into the fragment fields.
 */
public class BaseCollageFragment1_ViewBinding implements Unbinder {
    private BaseCollageFragment1 target;

    @UiThread
    public BaseCollageFragment1_ViewBinding(BaseCollageFragment1 target, View source) {
        this.target = target;

        // frame and progressBar are optional and are left null when the layout lacks them. The
        // three required views below throw if they are missing.
        target.frameLayout = Utils.findOptionalViewAsType(source, R.id.frame, "field 'frameLayout'", FrameLayout.class);
        target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
        target.layoutlayout = Utils.findRequiredViewAsType(source, R.id.layoutlayout, "field 'layoutlayout'", LinearLayout.class);
        target.colors = Utils.findRequiredViewAsType(source, R.id.colors, "field 'colors'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseCollageFragment1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frameLayout = null;
        target.progressBar = null;
        target.rvFrames = null;
        target.layoutlayout = null;
        target.colors = null;
    }
}
