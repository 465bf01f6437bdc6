package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.LayoutDefAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.model.SaveSerializableFile;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;

import java.util.ArrayList;

/**
 * The collage of the given images with a list of the layouts for that many images. The action
 * bar's done item saves it and opens DoneFragment.
 */
public class MainFrag extends PhotoGridFrag {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getSupportActionBar().show();
        activity.showMenuDone(true);
        activity.setSaveButton(true);
        View view = inflater.inflate(R.layout.frag_main, container, false);
        // Binds BaseCollageFragment's frame and frameLayout.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvFrames = (RecyclerView) view.findViewById(R.id.rvFrames);
        rvFrames.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ArrayList<LayoutDefinition> layoutDefinitions = SaveSerializableFile.getInstance()
                .getFrameListForImages(getActivity(), imagesPaths.size()).categories.get(1).layoutDefinitions;
        defAdapter = new LayoutDefAdapter(getActivity(), layoutDefinitions, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                setLayoutDef((LayoutDefinition) object, false);
            }
        });
        rvFrames.setAdapter(defAdapter);
    }

    /**
     * The first layout applied is PhotoGridFrag's own copy (layout 0 sized to the photo). The list
     * takes each applied definition in place of its copy with the same id and marks it selected.
     */
    @Override
    protected void setLayoutDef(LayoutDefinition layoutDefinition, boolean forceApply) {
        super.setLayoutDef(layoutDefinition, forceApply);
        if (defAdapter == null)
            return;
        ArrayList<LayoutDefinition> list = defAdapter.layoutDefinitions;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).layoutID == layoutDefinition.layoutID)
                list.set(i, layoutDefinition);
            list.get(i).isSelected = list.get(i) == layoutDefinition;
        }
        defAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the frame selection, then draws the collage on white into a JPEG, adds it to the
     * gallery and shows it in DoneFragment.
     */
    public void onSaveClick() {
        deselectFrame();
        Bitmap bitmap = imageUtility.loadBitmapFromView(frameLayoutCollage);
        if (bitmap == null)
            return;
        String path = imageUtility.saveBitmap(bitmap, null);
        bitmap.recycle();
        if (path != null) {
            imageUtility.updateGallery(getActivity(), path);
            ((BaseActivity) getActivity()).launchSubActivity(DoneFragment.class.getName(),
                    DoneFragment.getBundle(path));
        }
    }
}
