/*
 * Base fragment for collage screens. onCreate reads the selected image paths from its arguments
 * and fetches the utility singletons. onViewCreated sets the action bar title, the up button and
 * the display metrics, and onDestroyView hides the done menu. Subclasses override setLayoutDef to
 * apply a LayoutDefinition, and two helpers size the bound frameLayout either against pointView or
 * from the definition's own size and margins. The definition held in oldSelectedLayoutDefinition
 * has its items released in onDestroy, and a static helper crops fully transparent borders off a
 * bitmap.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.LayoutDefAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AppUtilityMethods;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;

import java.util.ArrayList;

public class BaseCollageFragment extends Fragment {
    public static final String ACTION_EDIT = "ACTION_EDIT",
            ACTION_FILTER = "ACTION_FILTER";
    /**
     * Assigned in onViewCreated, so it is null until the view exists.
     */
    protected DisplayMetrics metrics;
    protected ArrayList<String> imagesPaths;
    protected ImageUtility imageUtility;
    protected AppUtilityMethods appUtilityMethods;
    @BindView(R.id.frame)
    protected FrameLayout frameLayoutCollage;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    protected FrameLayout frameLayoutChild;
    /**
     * destroyBitmaps releases this definition's items when the fragment is destroyed.
     */
    protected LayoutDefinition oldSelectedLayoutDefinition;
    protected LayoutDefAdapter defAdapter;
    /**
     * setLayoutParams passes this to setWidthHeight. Nothing in this class assigns it, so it stays
     * null unless a subclass sets it before that call.
     */
    protected Point pointView;
    public LayoutDefinition selectedDefinitionInAdapter;

    /**
     * <h>TrimBitmap</h><br><b>Parameters</b><br> bmp bitmap whose transparent background should be removed</br>
     * <br><b>returns</b><br>trimmed bitmap</br><br><b>Description</b><br>returns a trimmed Bitmap having alpha pixed removed</br>
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        // Finds the tightest box around pixels that are not fully transparent and crops to it.
        // Example: a 100x80 bitmap with visible pixels in columns 10..89 and rows 5..74 gives
        // smallX 10, largeX 89, smallY 5, largeY 74. The bounds are inclusive, so that yields a
        // crop of 80 x 70 starting at (10,5).
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        boolean breakLoop = false;
        // horizontal check for initial transparency
        for (int i = 0; i < imgWidth && !breakLoop; i++) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    smallX = i;
                    breakLoop = true;
                    break;
                }
            }
        }
        breakLoop = false;
        // horizontal check for end transparency
        for (int i = (imgWidth - 1); i >= 0 && !breakLoop; i--) {
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    largeX = i;
                    breakLoop = true;
                    break;
                }
            }
        }
        breakLoop = false;
        // vertical check for initial transparency
        for (int j = 0; j < imgHeight && !breakLoop; j++) {
            for (int i = 0; i < imgWidth; i++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    smallY = j;
                    breakLoop = true;
                    break;
                }
            }
        }

        breakLoop = false;
        // vertical check for end transparency
        for (int j = imgHeight - 1; j >= 0 && !breakLoop; j--) {
            for (int i = 0; i < imgWidth; i++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    largeY = j;
                    breakLoop = true;
                    break;
                }
            }
        }
        // If every pixel is transparent, all four bounds stay 0 and the crop is 1 x 1 at (0,0).
        return Bitmap.createBitmap(bmp, smallX, smallY, (largeX - smallX + 1),
                (largeY - smallY + 1));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "SELECTED_IMAGES" key, or with no arguments at all, imagesPaths stays null.
        if (getArguments() != null && getArguments().containsKey("SELECTED_IMAGES"))
            imagesPaths = getArguments().getStringArrayList("SELECTED_IMAGES");
        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).showMenuDone(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releasing bitmaps is tied to the fragment's own destruction, not to its view's, so items
        // survive a view being recreated.
        destroyBitmaps();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onViewCreated(view, savedInstanceState);
        // This needs appUtilityMethods, which onCreate assigns earlier in the lifecycle.
        metrics = appUtilityMethods.getDisplayMatrics(getActivity());
    }

    /**
     * Empty here; subclasses supply the behaviour.
     */
    protected void setLayoutDef(LayoutDefinition layoutDef, boolean forceApply) {
    }

    protected void destroyBitmaps() {
        // Nothing is released when no definition has been stored yet.
        if (oldSelectedLayoutDefinition != null)
            oldSelectedLayoutDefinition.destroyItems();
    }

    /**
     * Lets the definition size frameLayout against pointView, then returns frameLayout's params as
     * they stand after that call.
     */
    protected ViewGroup.LayoutParams setLayoutParams(LayoutDefinition selectedLayoutDefinition) {
        selectedLayoutDefinition.setWidthHeight(frameLayout, pointView);
        return frameLayout.getLayoutParams();
    }

    protected RelativeLayout.LayoutParams replaceLayoutParams(LayoutDefinition selectedLayoutDefinition) {
        // Unlike setLayoutParams, the size comes from the definition alone. The margins are
        // applied to new RelativeLayout params, which expects frameLayout's parent to be a
        // RelativeLayout.
        Point point = selectedLayoutDefinition.getWidthHeight(getActivity());
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(point.x, point.y);
        selectedLayoutDefinition.setMargin(getActivity(), parms);
        frameLayout.setLayoutParams(parms);
        return parms;
    }
}
