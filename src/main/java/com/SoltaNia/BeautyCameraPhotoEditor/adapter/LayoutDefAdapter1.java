package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

import android.content.Context;

import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.ui.BaseCollageFragment1;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack1;

import java.util.ArrayList;

/**
 * The layout list of BaseCollageFragment1: a tap reports the definition and its position.
 */
public class LayoutDefAdapter1 extends LayoutDefAdapter {
    private final ICallBack1 callBack1;

    /**
     * The fragment is reached through the callback.
     */
    public LayoutDefAdapter1(Context context, ArrayList<LayoutDefinition> layoutDefinitions,
                             BaseCollageFragment1 fragment, ICallBack1 callBack1) {
        super(context, layoutDefinitions, null);
        this.callBack1 = callBack1;
    }

    @Override
    protected void onLayoutTapped(LayoutDefinition definition, int position) {
        callBack1.onComplete(definition, position);
    }
}
