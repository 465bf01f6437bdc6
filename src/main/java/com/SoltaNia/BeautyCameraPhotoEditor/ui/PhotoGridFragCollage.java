package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.model.Frame;
import com.zhihu.matisse.Matisse;

/**
 * The collage of the picked images in SubActivity. Replace and Crop act on the tapped frame
 * (BaseActivity.selectedFrame); SubActivity hands their results to changeImage.
 */
public class PhotoGridFragCollage extends MainFrag {
    // SubActivity's request code for a replacement image.
    public static final int REQUEST_REPLACE = 23;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frame tapped on an earlier screen is not this collage's.
        BaseActivity.selectedFrame = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contFrameActions).setVisibility(View.VISIBLE);
        view.findViewById(R.id.replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts the picker, so SubActivity.onActivityResult gets the result.
                if (BaseActivity.selectedFrame != null)
                    Matisse.from(getActivity()).maxSelectable(1).forResult(REQUEST_REPLACE);
                else
                    showNotAvailable();
            }
        });
        view.findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditFragCrop needs the frame's loaded bitmap.
                Frame frame = BaseActivity.selectedFrame;
                if (frame != null && frame.bitmap != null && !frame.bitmap.isRecycled())
                    ((BaseActivity) getActivity()).launchSubActivityForResult(EditFragCrop.class.getName(),
                            null, SubActivity.PHOTO_EDIT);
                else
                    showNotAvailable();
            }
        });
    }

    private void showNotAvailable() {
        Toast.makeText(getActivity(), R.string.notAvailable, Toast.LENGTH_SHORT).show();
    }
}
