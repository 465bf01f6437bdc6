package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

import android.content.Context;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.Effect;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * EditFrag's filter list: names may be dark for a light background, and the selection can be
 * set without reporting it.
 */
public class FilterAdapter1 extends FilterAdapter {
    public boolean blackText;

    public FilterAdapter1(Context context, AVLoadingIndicatorView progressBar, Effect[] effects, ICallBack callBack) {
        super(context, progressBar, effects, callBack);
    }

    /**
     * Marks the row only; the callback is not called.
     */
    public void setSelected(int pos) {
        markSelected(pos);
    }

    @Override
    protected int getTextColor() {
        return blackText ? R.color.themeColor : R.color.white;
    }
}
