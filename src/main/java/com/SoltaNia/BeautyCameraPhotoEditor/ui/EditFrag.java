/*
 * Hosts the photo editing screen: it loads one image into an OpenGL preview, lets the user stack
 * adjustment and filter effects chosen through a bottom tab bar, and places drawable and text
 * stickers on top. Each effect in the shared array contributes its config string, and applyEffects
 * joins them into one filter chain for the preview. Sticker edits live in a StickerView laid over
 * the preview, sized to the image's aspect ratio once the frame is measured. Saving asks the GL
 * view for the filtered bitmap, draws the sticker and watermark layers onto it, writes a JPEG and
 * opens the done screen. Setup order in onViewCreated matters: tabs and the selected effect must
 * exist before setImage runs resetAll.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.SoltaNia.BeautyCameraPhotoEditor.OneCameraApp;
import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.DrawAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.FilterAdapter1;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.FontListAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.SampleFragmentPagerAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.Effect;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.EffectsHelper;
import com.SoltaNia.BeautyCameraPhotoEditor.model.FontsHelper;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AppUtilityMethods;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.vashisthg.startpointseekbar.StartPointSeekBar;
import com.wang.avi.AVLoadingIndicatorView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.IOException;
import java.io.InputStream;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.wysaid.view.ImageGLSurfaceView;

public class EditFrag extends Fragment {
    /**
     * Rebuilt and loaded again in every onViewCreated; shown after a successful save only when the
     * user has no valid purchase and an ad has finished loading.
     */
    InterstitialAd interstitial;
    private final int selectedColor = R.color.colorAccent;
    private final int normalColor = R.color.themeColor;
    private final int disabledColor = R.color.grey_dark;
    @BindView(R.id.ivResetAll)
    ImageView ivResetAll;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.ivMain)
    ImageGLSurfaceView ivMain;
    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;
    @BindView(R.id.rvFonts)
    RecyclerView rvFonts;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.ivReset)
    ImageView ivReset;
    @BindView(R.id.tlBottomLayout)
    TabLayout tabLayout;
    @BindView(R.id.colorSlider)
    ColorSeekBar mColorSeekBar;
    @BindView(R.id.sbValue)
    StartPointSeekBar sbValue;
    @BindView(R.id.flMain)
    View flMain;
    @BindView(R.id.contTextMenu)
    View contTextMenu;
    @BindView(R.id.textSelected)
    EditText textSelected;
    @BindView(R.id.bottomActionButtons)
    View bottomActionButtons;
    @BindView(R.id.seekBarsCont)
    View seekBarsCont;
    @BindView(R.id.bottomToolbar)
    View bottomToolbar;
    @BindView(R.id.watermark)
    View watermark;
    @BindView(R.id.sliding_tabs)
    TabLayout sliding_tabs;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private FilterAdapter1 filterAdapter;
    @BindView(R.id.stickerView)
    StickerView stickerView;
    @BindView(R.id.stickerview)
    LinearLayout stickerPages;
    private DrawAdapter drawAdapter;
    private AppUtilityMethods appUtilityMethods;
    private String path;
    /**
     * originalBitmap is the loaded source image, and setImage recycles the previous one before
     * loading the next; the other two are overlay snapshots taken in onDoneClick and read later in
     * resultBitmapCallback.
     */
    private Bitmap originalBitmap, stickerViewBitmap, watermarkBitmap;
    private ImageUtility imageUtility;
    /**
     * effects holds one entry per adjustment tab, and its order sets both the tab order and the
     * order of the joined filter chain.
     */
    private Effect[] effects, filters;
    /**
     * The effect of the currently selected tab; the seek bar, reset button and filter list all
     * edit this object directly, so it must be set before any of them is used.
     */
    private Effect selectedEffect;
    private StringBuilder stringBuilder;
    private Toast toast;
    /**
     * False until the GL surface reports creation; setEnableViews pushes the bitmap only after
     * this turns true, and the surface callback pushes it itself for the case where the image
     * arrived first.
     */
    private boolean surfaceCreated;
    private Handler handler;
    private boolean isNewText;
    /**
     * Measured size of the preview frame, cached after the first layout pass so later images can
     * be fitted without waiting for another layout.
     */
    private Point pointView;
    private int res;
    private Toast exitToast;
    /**
     * Set by the first back press and cleared 2 s later by resetExit; a second press while it is
     * true leaves the screen.
     */
    private boolean exit;
    private StickerView.OnStickerOperationListener stickerOperationListener = new StickerView.OnStickerOperationListener() {


        @Override
        public void onStickerAdded(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerClicked(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerDeleted(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerDragFinished(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerZoomFinished(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerFlipped(@NonNull Sticker sticker) {

        }

        @Override
        public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            // A double tap on a text sticker opens it in the editor; isNewText false makes the
            // done button rewrite this sticker instead of adding a new one.
            if (sticker != null && sticker instanceof TextSticker) {
                isNewText = false;
                String text = ((TextSticker) sticker).getText();
                textSelected.setText(text);
                textSelected.setSelection(text.length());
                // When another tab is showing, this jumps to the last tab, which initTabs adds as
                // the text tab.
                TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                if (tab.getTag() != getString(R.string.text))
                    tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
                showView(textSelected);
            }
        }
    };
    private StartPointSeekBar.OnSeekBarChangeListener seekBarChangeListener = new StartPointSeekBar.OnSeekBarChangeListener() {


        @Override
        public void onOnSeekBarValueChange(StartPointSeekBar seekBar, float progress) {

        }

        @Override
        public void onStopTrackingTouch(StartPointSeekBar seekBar, float progress) {
            // Effects are applied only when the drag ends and the value differs from the stored
            // one, so the whole chain is rebuilt once per gesture rather than on each move.
            if (seekBar == sbValue && selectedEffect.value != progress) {
                selectedEffect.value = progress;
                applyEffects();
            }
        }
    };
    private ImageGLSurfaceView.QueryResultBitmapCallback resultBitmapCallback =
            new ImageGLSurfaceView.QueryResultBitmapCallback() {
                @Override
                public void get(Bitmap bmp) {
                    if (getActivity() != null) {
                        // Each overlay is stretched from its own full bounds onto the full result
                        // bounds; for example a 1080x720 sticker snapshot drawn onto a 1500x1000
                        // result is scaled by about 1.39 on both axes, which keeps positions
                        // aligned because the preview frame shares the image's aspect ratio.
                        if (stickerViewBitmap != null) {
                            Canvas canvas = new Canvas(bmp);
                            Rect sourceRectSticker = new Rect(
                                    0,
                                    0,
                                    stickerViewBitmap.getWidth(),
                                    stickerViewBitmap.getHeight()
                            );
                            Rect destRectSticker = new Rect(
                                    0, 0,
                                    bmp.getWidth(),
                                    bmp.getHeight()
                            );
                            canvas.drawBitmap(stickerViewBitmap, sourceRectSticker, destRectSticker, null);
                        }
                        // The watermark layer is drawn after the stickers, so it sits on top of
                        // them.
                        if (watermarkBitmap != null) {
                            Canvas canvas = new Canvas(bmp);
                            Rect sourceRectWatermark = new Rect(
                                    0,
                                    0,
                                    watermarkBitmap.getWidth(),
                                    watermarkBitmap.getHeight()
                            );
                            Rect destRectWatermark = new Rect(
                                    0, 0,
                                    bmp.getWidth(),
                                    bmp.getHeight()
                            );
                            canvas.drawBitmap(watermarkBitmap, sourceRectWatermark, destRectWatermark, null);
                        }
                        // The result is written to a new .jpg output file and recycled once
                        // written; path stays null if saving did not produce a file.
                        final String path = imageUtility.saveBitmapToPath(bmp,
                                imageUtility.getOutputMediaFile(getActivity(), ".jpg").getPath());
                        bmp.recycle();
                        // UI work is posted through runOnUiThread; the activity is checked again
                        // because the screen may have been left while the save ran.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (path != null && getActivity() != null) {
                                    imageUtility.updateGallery(getActivity(), path);
                                    ((BaseActivity) getActivity())
                                            .launchSubActivity(DoneFragment.class.getName(), DoneFragment.getBundle(path));
                                    // Both host types are checked for a purchase; the ad is shown
                                    // only after the done screen has been launched.
                                    if (getActivity() instanceof SubActivity) {
                                        if ((!((SubActivity) getActivity()).getValidPurchase()) && interstitial.isLoaded())
                                            interstitial.show();
                                    } else if (getActivity() instanceof MainActivity) {
                                        if (!((MainActivity) getActivity()).getValidPurchase() && interstitial.isLoaded()) {
                                            interstitial.show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };

    public EditFrag() {


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUtility = ImageUtility.getInstance();
        effects = EffectsHelper.effectConfigs;
        filters = EffectsHelper.effects;
        handler = new Handler();
        appUtilityMethods = AppUtilityMethods.getInstance();
        // The image path comes from the "SELECTED_IMAGES" argument, so this fragment must be
        // created with an arguments bundle.
        path = getArguments().getString("SELECTED_IMAGES");
    }

    /**
     * The host is cast to both BaseActivity and MainActivity, so this fragment only works inside a
     * MainActivity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).showMenuDone(false);
        ((MainActivity) getActivity()).showSubscriptionAdd();

        View view = inflater.inflate(R.layout.frag_edit, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The GL view is released before the base class tears the view down, while the bound
        // reference is still usable.
        ivMain.release();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceCreated = false;
        ((ImageView) view.findViewById(R.id.ivBack1)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.themeColor));
        ((ImageView) view.findViewById(R.id.done)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.themeColor));
        ((ImageView) view.findViewById(R.id.cancel)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.themeColor));
        // Holding the compare button shows the unfiltered image: pressing clears the filter chain
        // and hides stickers, and releasing rebuilds the chain from the stored effect values, so
        // no effect state is lost.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    stickerView.setVisibility(View.VISIBLE);
                    ivCompare.setActivated(false);
                    applyEffects();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stickerView.setVisibility(View.GONE);
                    ivCompare.setActivated(true);
                    ivMain.setFilterWithConfig("");
                }
                return true;
            }
        });
        // The interstitial is replaced each time the view is created, and a new ad is
        // requested.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);


        // The sticker pager supplies the sticker categories; the loop below assumes it has at
        // least eight pages, one per icon in the application's drawable list.
        viewpager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        //sets tabs at the viewpager
        sliding_tabs.setupWithViewPager(viewpager);
        sliding_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                stickerPages.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //image at tabs
        for (int i = 0; i < 8; i++) {

            sliding_tabs.getTabAt(i).setIcon(((OneCameraApp) getActivity().getApplication()).drawablearray.get(i));

            TabLayout.Tab tab = sliding_tabs.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tabl);
            }
        }


        // The bitmap is pushed here too, because the surface may be created after setImage has
        // already loaded the image.
        ivMain.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                surfaceCreated = true;
                ivMain.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
                ivMain.setImageBitmap(originalBitmap);
            }
        });
        rvFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (filterAdapter == null) {

            // The adapter is kept across view recreation; its callback receives the tapped filter
            // position and copies that filter's config and index flag into the selected effect
            // before rebuilding the chain.
            filterAdapter = new FilterAdapter1(getActivity(), progressBar, EffectsHelper.effects, new ICallBack() {
                @Override
                public void onComplete(Object object) {
                    int pos = (int) object;
                    // Positions 0 to 15 are free; a higher position applies only with a valid
                    // purchase and otherwise opens the purchase prompt.
                    if (pos > 15) {
                        if (((MainActivity) getActivity()).getValidPurchase()) {
                            Effect effect = EffectsHelper.effects[pos];
                            selectedEffect.setConfig(effect.getConfig());
                            selectedEffect.applyFilterIndex = effect.applyFilterIndex;
                            selectedEffect.reset();
                            updateSeekbar();
                            applyEffects();
                            showHideSeekBar(true);
                        } else {
                            ((MainActivity) getActivity()).setPrompt(0);
                        }
                    } else {

                        Effect effect = EffectsHelper.effects[pos];
                        selectedEffect.setConfig(effect.getConfig());
                        selectedEffect.applyFilterIndex = effect.applyFilterIndex;
                        selectedEffect.reset();
                        updateSeekbar();
                        applyEffects();
                        showHideSeekBar(true);
                    }
                }
            });
            filterAdapter.blackText = false;
        }
        rvFilters.setAdapter(filterAdapter);
        rvFonts.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false));

        // The callback receives an asset path for a font; only the currently selected sticker is
        // changed, and only if it is a text sticker.
        FontListAdapter fontListAdapter = new FontListAdapter(getActivity(), new ICallBack() {
            @Override
            public void onComplete(Object object) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker != null && sticker instanceof TextSticker) {
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), (String) object);
                    ((TextSticker) sticker).setTypeface(typeface);
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }
        });
        rvFonts.setAdapter(fontListAdapter);

        OverScrollDecoratorHelper.setUpOverScroll(rvFilters, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        OverScrollDecoratorHelper.setUpOverScroll(rvFonts, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        // The color bar runs from 0 to 100 and starts at 0; each change recolors the selected text
        // sticker, and any selected sticker is redrawn.
        mColorSeekBar.setMaxPosition(100);
        mColorSeekBar.setColorBarPosition(0);
        mColorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker != null) {
                    if (sticker instanceof TextSticker) ((TextSticker) sticker).setTextColor(mColorSeekBar.getColor());
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }
        });
        sbValue.setOnSeekBarChangeListener(seekBarChangeListener);
        sbValue.setThumbColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

        // Added before initTabs so tab changes made while building tabs and enabling views already
        // update the panels and tints.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setViewsOnTabSelected(tab.getTag());
                setTabLayoutIconTint(true, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabLayoutIconTint(false, tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initTabs();
        // Sets selectedEffect to the first effect explicitly, which setImage needs next because
        // resetAll reads the selected effect for the seek bar.
        setViewsOnTabSelected(effects[0]);
        initToast();
        setImage(path);
        stickerView.setOnStickerOperationListener(stickerOperationListener);
        stickerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the sticker view still receives and handles the touch after its
                // constraint is turned off.
                stickerView.setConstrained(false);
                return false;
            }
        });
    }

    /**
     * Enabling pushes the bitmap to the GL view only when both the surface and the bitmap exist,
     * selects the first tab and highlights it; disabling greys every tab and the reset and compare
     * buttons.
     */
    private void setEnableViews(boolean enabled) {

        if (enabled && surfaceCreated && originalBitmap != null) {

            ivMain.setImageBitmap(originalBitmap);
        }

        int tintColor;
        if (enabled) {
            tintColor = ContextCompat.getColor(getActivity(), R.color.themeColor);
            rvFilters.setVisibility(View.VISIBLE);
            showHideSeekBar(true);
        } else {
            tintColor = ContextCompat.getColor(getActivity(), R.color.grey_dark);
            rvFilters.setVisibility(View.GONE);
            showHideSeekBar(false);
        }

        ivResetAll.setEnabled(enabled);
        ivCompare.setEnabled(enabled);

        ivResetAll.setColorFilter(tintColor);
        ivCompare.setColorFilter(tintColor);
        ivReset.setColorFilter(tintColor);


        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (enabled) {
                if (i == 0) {
                    tab.select();
                    setTabLayoutIconTint(true, tab);
                } else setTabLayoutIconTint(false, tab);
            } else {
                setTabLayoutIconTint(tab, tintColor);
            }
        }
        // The first child of the TabLayout is the strip of tab views; disabling each child blocks
        // taps on tabs while no image is loaded.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Builds one tab per effect, tagged with the Effect object, then a sticker and a text tab
     * tagged with their label strings; setViewsOnTabSelected and onBackPressed rely on these tag
     * types.
     */
    private void initTabs() {
        tabLayout.removeAllTabs();
        for (int i = 0; i < effects.length; i++) {
            Effect effect = effects[i];
            addTab(effect.name, effect.preRes, effect);
        }
        addTab(getString(R.string.sticker), R.mipmap.sticker, getString(R.string.sticker));
        addTab(getString(R.string.text), R.mipmap.text, getString(R.string.text));
        setTabFlag();
        if (originalBitmap == null) setEnableViews(false);
        else setEnableViews(true);
    }

    private void addTab(String tag, int preRes, Object obj) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.view_tab_item);
        View tabView = tab.getCustomView();
        ImageView ivTab = ButterKnife.findById(tabView, R.id.ivTab);
        TextView tvTab = ButterKnife.findById(tabView, R.id.tvTab);
        ImageView ivFlag = ButterKnife.findById(tabView, R.id.ivFlag);
        int colorDefault = ContextCompat.getColor(getActivity(), R.color.themeColor);
        ivFlag.setColorFilter(colorDefault);
        tvTab.setText(tag);
        ivTab.setImageResource(preRes);
        tab.setTag(obj);
        tabLayout.addTab(tab);
    }

    /**
     * Marks tabs whose effect differs from its starting state: a filter effect counts as changed
     * when it has any config, any other effect when its value is not the default. Sticker and text
     * tabs never show the mark.
     */
    private void setTabFlag() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            ImageView ivFlag = ButterKnife.findById(tab.getCustomView(), R.id.ivFlag);
            if (tab.getTag() instanceof Effect) {
                Effect effect = (Effect) tab.getTag();
                if (effect.isFilter) {
                    if (!TextUtils.isEmpty(effect.getConfig()))
                        ivFlag.setVisibility(View.VISIBLE);
                    else
                        ivFlag.setVisibility(View.INVISIBLE);
                } else {
                    if (effect.value != effect.defaultValue)
                        ivFlag.setVisibility(View.VISIBLE);
                    else
                        ivFlag.setVisibility(View.INVISIBLE);
                }
            } else {
                ivFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Selected tabs use the accent color and others the theme color; the overload below applies a
     * given color to both icon and label.
     */
    private void setTabLayoutIconTint(boolean isTabSelected, TabLayout.Tab tab) {
        int selectColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
        int unselectColor = ContextCompat.getColor(getActivity(), R.color.themeColor);
        int tintColor = isTabSelected ? selectColor : unselectColor;
        setTabLayoutIconTint(tab, tintColor);
    }

    private void setTabLayoutIconTint(TabLayout.Tab tab, int tintColor) {
        ImageView ivTab = ButterKnife.findById(tab.getCustomView(), R.id.ivTab);
        TextView tvTab = ButterKnife.findById(tab.getCustomView(), R.id.tvTab);
        ivTab.setColorFilter(tintColor);
        tvTab.setTextColor(tintColor);
    }

    /**
     * Builds one reusable toast with a custom text view, so later calls only change its text and
     * position.
     */
    private void initToast() {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(R.style.textWhite12DP);
        } else {
            textView.setTextAppearance(getActivity(), R.style.textWhite12DP);
        }
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        toast.setView(textView);
    }

    /**
     * The toast is placed at the view's vertical middle and horizontally centered on it; for
     * example a 100 px wide view at screen x 300 with a 60 px wide text gives x = 300 + 50 - 30 =
     * 320.
     */
    private void showToast(View view, String message) {
        TextView textView = (TextView) toast.getView();
        textView.setText(message);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0] + (view.getRight() - view.getLeft()) / 2 - textView.getWidth() / 2;
            int y = location[1] + (view.getBottom() - view.getTop()) / 2;
            toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        } else {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Rebuilds the filter chain from scratch: each non-empty config is followed by a space, and
     * the last space is removed. For example configs "a", "" and "b" give "a b " and then "a b".
     */
    private void applyEffects() {
        if (stringBuilder == null) {
            stringBuilder = new StringBuilder();
        } else {
            stringBuilder.delete(0, stringBuilder.length());
        }
        for (Effect effect : effects) {
            String config = effect.getConfig();
            if (!TextUtils.isEmpty(config)) {
                stringBuilder.append(config).append(" ");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        ivMain.setFilterWithConfig(String.valueOf(stringBuilder));
        Effect filterEffect = effects[0];
        // Only the first effect gets an intensity, and only when it is a filter with a config and
        // a non-default value; with applyFilterIndex the intensity targets filter 0 of the chain,
        // otherwise the whole chain.
        if (filterEffect.isFilter &&
                !TextUtils.isEmpty(filterEffect.getConfig()) && filterEffect.value != filterEffect.defaultValue) {
            if (filterEffect.applyFilterIndex) {
                ivMain.setFilterIntensityForIndex(filterEffect.value, 0);
            } else {
                ivMain.setFilterIntensity(filterEffect.value);
            }
        }
        setTabFlag();
    }

    /**
     * Filter effects also lose their chosen config, since for them the config, not just the value,
     * holds the user's choice.
     */
    private void initDefaultEffectValues() {
        for (Effect effect : effects) {
            if (effect.isFilter) {
                effect.setConfig("");
            }
            effect.reset();
        }
    }

    /**
     * Fits the bitmap into the view while keeping its aspect ratio. For a 1500x1000 bitmap in a
     * 1080x1920 view the ratio is 1.5, height 1080/1.5 = 720 fits, giving 1080x720; for 1000x1500
     * in 1080x1200, height 1620 is too tall, so height becomes 1200 and width 800.
     */
    public Point getWidthHeight(Point bitmapSize, Point viewSize) {
        float bitmapWidth = bitmapSize.x;
        float bitmapHeight = bitmapSize.y;
        float bitmapRatio = bitmapWidth / bitmapHeight;
        float height = viewSize.x / bitmapRatio;
        float width = viewSize.x;
        if (height > viewSize.y) {
            height = viewSize.y;
            width = height * bitmapRatio;
        }
        return new Point((int) width, (int) height);
    }


    /**
     * Waits for the first global layout so the view has real dimensions, removes the listener so
     * it runs once, caches the size and resizes the view.
     */
    private void setWidthHeight(final View view) {
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        pointView = new Point(view.getWidth(), view.getHeight());
                        updateLayout(view);
                    }
                });
            }
        }
    }

    /**
     * Needs both originalBitmap and pointView to be set; shrinks the frame to the fitted size so
     * the sticker layer covers only the image area.
     */
    private void updateLayout(View viewToAdjust) {
        Point bitmapSize = new Point(originalBitmap.getWidth(), originalBitmap.getHeight());
        Point newSize = getWidthHeight(bitmapSize, pointView);
        ViewGroup.LayoutParams lp = viewToAdjust.getLayoutParams();
        lp.width = newSize.x;
        lp.height = newSize.y;
        viewToAdjust.setLayoutParams(lp);
    }

    @OnClick({R.id.ivSave, R.id.ivBack, R.id.ivReset, R.id.ivResetAll, R.id.tvColors, R.id.tvFont, R.id.cancel, R.id.done, R.id.tvAddText})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            // Resets only the selected effect's value, then syncs the seek bar and rebuilds the
            // chain so the change shows at once.
            case R.id.ivReset:
                selectedEffect.reset();
                setSbValueProgress();
                applyEffects();
                break;
            case R.id.ivResetAll:
                resetAll();
                break;
            case R.id.ivSave:
                onDoneClick();
                break;
            case R.id.cancel:
                showView(contTextMenu);
                break;
            // Commits the typed text, either editing the double-tapped sticker or adding a new
            // one, then returns to the text menu.
            case R.id.done:
                addTextSticker();
                showView(contTextMenu);
                break;
            // Marks the next commit as a new sticker and opens an empty editor.
            case R.id.tvAddText:
                isNewText = true;
                textSelected.setText("");
                showView(textSelected);
                break;
            case R.id.tvFont:
                showView(rvFonts);
                break;
            case R.id.tvColors:
                showView(mColorSeekBar);
                break;
        }
    }

    /**
     * Passing textSelected opens the text editor with its action buttons and keyboard; any other
     * view hides every panel and the keyboard first and then shows only that view, so null hides
     * all panels.
     */
    private void showView(View screen) {
        if (screen == textSelected) {
            contTextMenu.setVisibility(View.GONE);
            textSelected.setVisibility(View.VISIBLE);
            bottomActionButtons.setVisibility(View.VISIBLE);
            rvFilters.setVisibility(View.GONE);
            rvFonts.setVisibility(View.GONE);
            mColorSeekBar.setVisibility(View.GONE);
            stickerPages.setVisibility(View.GONE);
            sliding_tabs.setVisibility(View.GONE);
            appUtilityMethods.showKeyboard(getActivity(), textSelected);
        } else {
            appUtilityMethods.hideKeyboard(getActivity(), textSelected);
            contTextMenu.setVisibility(View.GONE);
            textSelected.setVisibility(View.GONE);
            bottomActionButtons.setVisibility(View.GONE);
            rvFilters.setVisibility(View.GONE);
            rvFonts.setVisibility(View.GONE);
            mColorSeekBar.setVisibility(View.GONE);
            stickerPages.setVisibility(View.GONE);
            sliding_tabs.setVisibility(View.GONE);
            // Sticker pages are shown together with their category tabs.
            if (screen == contTextMenu) {
                contTextMenu.setVisibility(View.VISIBLE);
            } else if (screen == rvFilters) {
                rvFilters.setVisibility(View.VISIBLE);
            } else if (screen == stickerPages) {
                stickerPages.setVisibility(View.VISIBLE);
                sliding_tabs.setVisibility(View.VISIBLE);
            } else if (screen == rvFonts) {
                rvFonts.setVisibility(View.VISIBLE);
            } else if (screen == mColorSeekBar) {
                mColorSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears every effect, the filter selection and all stickers, and rebuilds the chain; setImage
     * calls it so a new image starts unedited.
     */
    private void resetAll() {
        initDefaultEffectValues();
        setSbValueProgress();
        filterAdapter.setSelected(0);
        rvFilters.scrollToPosition(0);
        showHideSeekBar(true);
        applyEffects();
        stickerView.removeAllStickers();
    }

    /**
     * Long presses show the button's name as a tooltip-style toast; returning false for other ids
     * lets the click go on normally.
     */
    @OnLongClick({R.id.ivReset, R.id.ivResetAll, R.id.ivSave})
    boolean onLongClick(View view) {
        boolean processed = true;
        switch (view.getId()) {
            case R.id.ivReset:
                showToast(view, getString(R.string.reset));
                break;
            case R.id.ivResetAll:
                showToast(view, getString(R.string.resetAll));
                break;
            case R.id.ivSave:
                showToast(view, getString(R.string.save));
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    /**
     * All panels are hidden first, then the ones for the tag's type are shown: an Effect tab
     * becomes the selected effect, a string tab opens stickers or text tools.
     */
    private void setViewsOnTabSelected(Object tag) {
        showView(null);
        stickerPages.setVisibility(View.GONE);
        sliding_tabs.setVisibility(View.GONE);
        rvFilters.setVisibility(View.GONE);
        contTextMenu.setVisibility(View.GONE);
        if (tag instanceof Effect) {
            stickerPages.setVisibility(View.GONE);
            sliding_tabs.setVisibility(View.GONE);
            selectedEffect = (Effect) tag;
            updateSeekbar();
            // The filter list needs a loaded image; adjustment tabs never show it.
            if (selectedEffect.isFilter) {
                if (originalBitmap != null)
                    rvFilters.setVisibility(View.VISIBLE);
            } else {
                rvFilters.setVisibility(View.GONE);
            }
            showHideSeekBar(true);
        } else if (tag instanceof String) {
            String tagName = (String) tag;
            showHideSeekBar(false);
            if (tagName.equals(getString(R.string.sticker))) {
                sliding_tabs.setVisibility(View.VISIBLE);
                stickerPages.setVisibility(View.VISIBLE);
            } else if (tagName.equals(getString(R.string.text))) {
                contTextMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The seek bar range follows the selected effect's min, max and default, so the range must be
     * set before the progress.
     */
    private void updateSeekbar() {
        sbValue.setAbsoluteMinMaxValue(selectedEffect.min, selectedEffect.max, selectedEffect.defaultValue);
        setSbValueProgress();
    }

    private void setSbValueProgress() {
        sbValue.setProgress(selectedEffect.value);
    }

    /**
     * The value slider is shown only for an effect that has a config and uses applyFilterIndex,
     * and only once an image is loaded; if no image is loaded it is left as it was.
     */
    private void showHideSeekBar(boolean show) {
        if (show) {
            if (TextUtils.isEmpty(selectedEffect.getConfig()) || !selectedEffect.applyFilterIndex) {
                seekBarsCont.setVisibility(View.GONE);
            } else {
                if (originalBitmap != null)
                    seekBarsCont.setVisibility(View.VISIBLE);
            }
        } else {
            seekBarsCont.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the image scaled to fit within 1500x1500 and either waits for the first layout or
     * refits at once using the cached frame size.
     */
    public void setImage(String path) {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = imageUtility.getExactSizeBitmap(path, 1500, 1500);
        if (pointView == null) {
            setWidthHeight(flMain);
        } else {
            updateLayout(flMain);
        }
        resetAll();
        // The controls are enabled 500 ms later, after the reset and layout above, if the screen is
        // still attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    setEnableViews(true);
            }
        }, 500);
    }

    /**
     * Returns early without an image or while a save is running, which the visible progress bar
     * signals, so repeated taps start only one save.
     */
    private void onDoneClick() {
        stickerView.setConstrained(false);
        if (originalBitmap == null || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // Both overlays are captured as bitmaps before the GL result is requested, because the
        // callback reads these fields.
        stickerViewBitmap = stickerView.createBitmap();
        watermarkBitmap = imageUtility.loadTransparentBitmapFromView(watermark);
        ivMain.getResultBitmap(resultBitmapCallback);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * With a valid purchase the watermark is hidden each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((MainActivity) getActivity()).getValidPurchase())
            watermark.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty text adds nothing; a new sticker starts black, centered, in the first listed font.
     */
    private void addTextSticker(String text) {
        if (!TextUtils.isEmpty(text)) {
            TextSticker textSticker = new TextSticker(getActivity());
            textSticker.setText(text);
            textSticker.setTextColor(Color.BLACK);
            textSticker.resizeText();
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FontsHelper.fonts.get(0));
            textSticker.setTypeface(typeface);
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            stickerView.addSticker(textSticker);
        }
    }

    /**
     * The typed text is trimmed first; when editing an existing sticker it is resized to fit the
     * new text.
     */
    private void addTextSticker() {
        if (!isNewText) {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker != null && sticker instanceof TextSticker) {
                String text = textSelected.getText().toString().trim();
                TextSticker textSticker = (TextSticker) sticker;
                textSticker.setText(text);
                textSticker.resizeText();
                stickerView.replace(textSticker);
                stickerView.invalidate();
            }
        } else {
            String text = textSelected.getText().toString().trim();
            addTextSticker(text);
        }
    }

    /**
     * Loads a drawable from the given asset path, closes the stream and adds it as a new sticker.
     */
    public void addSticker(String path) {

        InputStream inputStream = null;
        try {
            inputStream = getActivity().getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable drawable = Drawable.createFromStream(inputStream, null);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DrawableSticker drawableSticker = new DrawableSticker(drawable);
        stickerView.addSticker(drawableSticker);

    }

    /**
     * Back first steps out of text sub-panels, then closes sticker pages, and only then asks for a
     * second press to leave.
     */
    public void onBackPressed() {
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        // Matches the text tab while the editor, fonts or colors are open, since the text menu
        // itself is then hidden.
        if (tab.getTag() != null && tab.getTag() instanceof String && ((String) tab.getTag()).equals(getString(R.string.text)) && contTextMenu.getVisibility() != View.VISIBLE) {
            showView(contTextMenu);
        } else if (stickerPages.getVisibility() == View.VISIBLE) {
            stickerPages.setVisibility(View.GONE);
        } else {
            if (exitToast == null)
                exitToast = Toast.makeText(getActivity(), R.string.pressBackAgainToLeaveThisPage, Toast.LENGTH_SHORT);
            exitToast.show();
            // First press: exit is false, so it becomes true and the toast shows; a second press
            // within 2 s pops this fragment off the back stack.
            if (exit) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                exit = true;
            }
            // Each press schedules its own reset, 2000 ms after that press.
            handler.postDelayed(resetExit, 2000);
        }
    }

    /**
     * Clears the pending-exit flag so a later back press asks again.
     */
    private Runnable resetExit = new Runnable() {
        @Override
        public void run() {
            exit = false;
        }
    };
}
