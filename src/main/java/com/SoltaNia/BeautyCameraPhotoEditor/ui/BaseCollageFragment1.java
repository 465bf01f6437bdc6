/*
 * Base fragment for a frame-picker screen. onCreate reads image paths and utilities and also
 * starts loading an interstitial ad. onViewCreated gives rvFrames a horizontal list and colors a
 * five-column grid. setLayoutDefList builds a LayoutDefAdapter1 whose callback routes each tapped
 * definition to the overridable setLayoutDef. onDoneClick captures frameLayout into a bitmap,
 * saves it, refreshes the gallery and opens DoneFragment with the saved path. It then shows the
 * interstitial when the host reports no valid purchase.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.LayoutDefAdapter1;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AppUtilityMethods;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack1;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class BaseCollageFragment1 extends Fragment {

    public static final String ACTION_EDIT = "ACTION_EDIT";
    public boolean checkresult = false;
    protected DisplayMetrics metrics;
    protected ArrayList<String> imagesPaths;
    protected ImageUtility imageUtility;
    protected AppUtilityMethods appUtilityMethods;
    @Nullable
    @BindView(R.id.frame)
    protected FrameLayout frameLayout;
    protected FrameLayout frameLayoutChild;
    protected LayoutDefinition oldSelectedLayoutDefinition;
    @Nullable
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @BindView(R.id.rvFrames)
    protected RecyclerView rvFrames;
    @BindView(R.id.layoutlayout)
    protected LinearLayout layoutlayout;

    @BindView(R.id.colors)
    RecyclerView colors;

    /**
     * Each onCreate replaces it and starts a fresh load.
     */
    InterstitialAd interstitial;
    /**
     * Kept so setLayoutDefList can tell whether the same list is already being shown.
     */
    private LayoutDefAdapter1 defAdapter;
    public LayoutDefinition selectedDefinitionInAdapter;
    private TextView selectedTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("SELECTED_IMAGES"))
            imagesPaths = getArguments().getStringArrayList("SELECTED_IMAGES");
        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();

        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest ad = new AdRequest.Builder().build();
        interstitial.loadAd(ad);
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).showMenuDone(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyBitmaps();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onViewCreated(view, savedInstanceState);
        metrics = appUtilityMethods.getDisplayMatrics(getActivity());
        if (rvFrames != null)
            rvFrames.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (colors != null)
            colors.setLayoutManager(new GridLayoutManager(getActivity(), 5));
    }

    protected void setLayoutDefList(ArrayList<LayoutDefinition> layoutDefinitions) {
        // By default the first item is marked selected.
        setLayoutDefList(layoutDefinitions, 0);
    }

    protected void setLayoutDefList(ArrayList<LayoutDefinition> layoutDefinitions, int selectedPosition) {
        // The lists are compared by reference. Passing the same list object again keeps the
        // existing adapter and ignores selectedPosition.
        if (defAdapter == null || layoutDefinitions != defAdapter.layoutDefinitions) {
            // Example: with 3 items, position 2 flags the last one, while -1 or 3 flags none.
            // Flags already set on other items are left as they are.
            if (selectedPosition >= 0 && layoutDefinitions.size() > selectedPosition)
                layoutDefinitions.get(selectedPosition).isSelected = true;
            defAdapter = new LayoutDefAdapter1(getActivity(), layoutDefinitions, this,new ICallBack1() {
                @Override
                public void onComplete(Object object, int pos) {
                    // The adapter hands back the tapped definition and its position, and
                    // forceApply is always false on this path.
                    setLayoutDef((LayoutDefinition) object, pos, false);
                }
            });
        }
        // Skips setAdapter when the RecyclerView already holds this adapter, so it is not rebound
        // needlessly.
        if(rvFrames.getAdapter() != defAdapter)
        rvFrames.setAdapter(defAdapter);

    }
    /**
     * Empty hook for subclasses; the adapter callback in setLayoutDefList is what calls it.
     */
    protected void setLayoutDef(LayoutDefinition layoutDef, int pos, boolean forceApply) {
    }
    protected void destroyBitmaps() {
        if (oldSelectedLayoutDefinition != null)
            oldSelectedLayoutDefinition.destroyItems();
    }

    protected RelativeLayout.LayoutParams setLayoutParams(LayoutDefinition selectedLayoutDefinition) {
        // The size comes from the definition. The new params centre frameLayout horizontally and
        // replace any margins it had before.
        Point point = selectedLayoutDefinition.getWidthHeight(getActivity());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(point.x, point.y);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayout.setLayoutParams(param);
        return param;
    }

    public void onDoneClick() {
        // The capture comes first, so the saved image reflects frameLayout's current size. Only
        // afterwards are its params reset from oldSelectedLayoutDefinition.
        Bitmap bitmap = imageUtility.loadBitmapFromView(frameLayout);
        setLayoutParams(oldSelectedLayoutDefinition);
        if (bitmap != null) {
            String path = imageUtility.saveBitmap(bitmap, null);
            imageUtility.updateGallery(getActivity(), path);
            // DoneFragment opens only when saveBitmap returned a path. A null bitmap or path means
            // no screen change and no ad.
            if (path != null) {
                ((BaseActivity) getActivity()).launchSubActivity(DoneFragment.class.getName(),
                        DoneFragment.getBundle(path));
                // Both host types expose getValidPurchase. The ad shows only when that returns
                // false and the load started in onCreate has finished; otherwise nothing is shown
                // and no reload is made.
                if (getActivity() instanceof SubActivity) {
                    if (!((SubActivity) getActivity()).getValidPurchase()) {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                } else if (getActivity() instanceof MainActivity) {
                    if (!((MainActivity) getActivity()).getValidPurchase()) {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                }
            }
        }
    }

    public void addTextView(String frag) {


    }

}
