/*
 * Runs a live, filtered camera preview that collects a series of photos for a collage layout and
 * passes the list of saved paths on once the layout's frame count is reached. onCreate loads the
 * effect list and the layouts of saved category 1. onViewCreated binds the adapters, gestures and
 * buttons, which all write shared state: selectedEffect, selectedLayoutDef, imagesList,
 * timeInterval, visibleView and the three gradient flags. Each shot goes through capture(), which
 * scales the bitmap to the gradient overlay, merges the two, saves a temp JPEG, appends its path
 * and moves the on-screen guide to the next frame. The camera is stopped and released in onPause
 * and restarted in onResume, which also reapplies the touch-mode icon and gradient.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.FilterAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.adapter.LayoutDefAdapter;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.component.FocusView;
import com.SoltaNia.BeautyCameraPhotoEditor.component.OnSwipeTouchListener;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.Effect;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.EffectsHelper;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefMain;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.model.SaveSerializableFile;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AnimUtils;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;

public class CameraFrag extends Fragment{
    public static final String PROVIDE_RESULT = "PROVIDE_RESULT";
    // timer step in milliseconds
    private static final int TIME_INTERVAL = 1000;
    /**
     * Index into flashModes of the next mode setFlash will try; the modulo in setFlash keeps it in
     * 0..flashModes.length-1.
     */
    int flashIndex = 0;
    /**
     * Order in which the flash button cycles through modes; setFlash skips any mode the camera
     * rejects.
     */
    String[] flashModes = {Camera.Parameters.FLASH_MODE_AUTO,Camera.Parameters.FLASH_MODE_ON,Camera.Parameters.FLASH_MODE_TORCH,Camera.Parameters.FLASH_MODE_OFF,Camera.Parameters.FLASH_MODE_RED_EYE};
    @BindView(R.id.noneicon)
    ImageView noneicon;
    @BindView(R.id.linear)
    ImageView linear;
    @BindView(R.id.circular)
    ImageView circular;
    @BindView(R.id.margin)
    RelativeLayout margin;
    @BindView(R.id.gradientlayout)
    RelativeLayout gradientlayout;
    SharedPreferences prefs;
    @BindView(R.id.ivFrameNumber)
    ImageView ivFrameNumber;

    @BindView(R.id.grid)
    ImageView grid;
    @BindView(R.id.settinglayout)
    LinearLayout settinglayout;
    /**
     * Grid overlay shown or hidden by the grid button; it is bound to the splash id, not a grid
     * id.
     */
    @BindView(R.id.splash)
    ImageView gridLines;
    @BindView(R.id.touchmode)
    ImageView touchmode;
    @BindView(R.id.ivTimer)
    ImageView ivTimer;
    @BindView(R.id.progressBarForTimer)
    ProgressBar progressBarForTimer;

    @BindView(R.id.cameraGLSurfaceView)
    CameraGLSurfaceView mCameraView;

    @BindView(R.id.contCapture)
    View contCapture;
    @BindView(R.id.ivFlash)
    ImageView ivFlash;
    @BindView(R.id.sbValue)
    SeekBar sbValue;
    @BindView(R.id.contFilter)
    View contFilter;
    @BindView(R.id.ivFilter)
    View ivFilter;
    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;
    @BindView(R.id.ivCapture)
    View ivCapture;
    @BindView(R.id.setting)
    ImageView setting;
    @BindView(R.id.contFrames)
    View contFrames;
    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;
    @BindView(R.id.ivClickAnimation)
    ImageView ivClickAnimation;
    @BindView(R.id.ivFrames)
    ImageView ivFrames;
    @BindView(R.id.focusViewFrame)
    FocusView focusViewFrame;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;

    @BindView(R.id.recordProgress)
    DonutProgress recordProgress;

    /**
     * After every handler below, exactly one of these three flags is true; setGradient rebuilds
     * the gradient icons and background from them on resume.
     */
    boolean circlecheck = false;
    boolean nonecheck = true;
    boolean gradientcheck = false;
    private ArrayList<LayoutDefinition> layoutDefinitions;
    public LayoutDefinition selectedLayoutDef;
    private FilterAdapter filterAdapter;
    /**
     * Created lazily in shoot() and reused for each shot; it holds only the most recent bitmap.
     */
    private ShowPictureTakenRunnable showPictureTakenRunnable;
    private Effect selectedEffect;
    private Effect[] effects;
    private AnimUtils animUtils;
    private ImageUtility imageUtility;
    private LayoutDefAdapter defAdapter;
    private boolean isValid = true;
    private CountDownTimer mCountDownTimer;
    private Handler mHandler;
    /**
     * Paths of the temp JPEGs taken for the current layout, in capture order; its size is the
     * index of the next frame to fill.
     */
    private ArrayList<String> imagesList;
    /**
     * Built by the timer button; started after a collage shot when a delay is set, and again on
     * resume while the timer bar is visible.
     */
    private CountDownTimer countDownTimer;
    private String recordFilename;
    /**
     * Bottom panel currently shown (capture, filter or frames); null until the first showView
     * call, which then runs the full setup animation.
     */
    private View visibleView;
    /**
     * Self-timer delay in milliseconds, cycled by the timer button through 0, 1000 and 3000; 0
     * means no automatic countdown.
     */
    private int timeInterval;
    /**
     * Set on touch down of the capture button so the matching touch up takes the picture.
     */
    private boolean isImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        imageUtility = ImageUtility.getInstance();
        animUtils = AnimUtils.getInstance();
        effects =EffectsHelper.effects;
        selectedEffect =effects[0];
        mHandler=new Handler();
        LayoutDefMain layoutDefMain = SaveSerializableFile.getInstance().getFrameList(getActivity());
        layoutDefinitions =layoutDefMain.categories.get(1).layoutDefinitions;
        selectedLayoutDef = layoutDefinitions.get(0);
        imagesList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        ((BaseActivity)getActivity()).getSupportActionBar().hide();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).showMenuDone(false);
        ((MainActivity)getActivity()).showAdView(false);
        View view = inflater.inflate(R.layout.frag_camera,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view starts a fresh collage, and clearing visibleView makes the first
        // showView reset all three panels.
        imagesList.clear();
        visibleView = null;
        ivTimer.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
        ((ImageView)view.findViewById(R.id.ivBack)).setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
        ((ImageView)view.findViewById(R.id.ivCapture)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent1));

        mCameraView.presetCameraForward(false);
        manageSeekBar();
        rvFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Both adapters are created only when null, so a recreated view reuses them along with
        // their current selection.
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(getActivity(), progressBar, effects, new ICallBack() {
                @Override
                public void onComplete(Object cbArgs) {
                    int pos = (Integer) cbArgs;
                    // Positions above 15 need a valid purchase; without one the purchase prompt is
                    // shown and the current effect stays selected. For example, pos 16 with no
                    // purchase calls setPrompt(0) and changes nothing else.
                    if(pos >15){
                        boolean validPurchase = ((MainActivity)getActivity()).getValidPurchase();
                        if(validPurchase) {
                            Effect effect = EffectsHelper.effects[pos];
                            selectedEffect.reset();
                            selectedEffect = effect;
                            setFilterConfig();
                            // Progress 100 makes the seek listener push an intensity of 1.0 if the
                            // value differs; value is then set to 1f as well, so the effect ends
                            // at full strength either way.
                            sbValue.setProgress(100);
                            selectedEffect.value = 1f;
                            manageSeekBar();
                        }else{
                            ((MainActivity)getActivity()).setPrompt(0);
                        }
                    }else{
                        Effect effect = EffectsHelper.effects[pos];
                        selectedEffect.reset();
                        selectedEffect = effect;
                        setFilterConfig();
                        sbValue.setProgress(100);
                        selectedEffect.value = 1f;
                        manageSeekBar();
                    }
                }
            });
        }
        rvFilters.setAdapter(filterAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(rvFilters, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        rvFrames.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (defAdapter == null) {
            defAdapter = new LayoutDefAdapter(getActivity(), layoutDefinitions,new ICallBack() {
                @Override
                public void onComplete(Object object) {
                    // Photos already taken belong to the old layout's frames, so picking a layout
                    // discards them and restarts at frame 0.
                    imagesList.clear();
                    selectedLayoutDef = (LayoutDefinition) object;
                    setIvFrames();
                    setCollagePreImage();
                }
            });
        }
        rvFrames.setAdapter(defAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(rvFrames, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        // Preferences are stored under the package name; only the "touchmode" flag is read from
        // them here.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        setImageTouchMode();
        setIVTimer();
        setIvFrames();
        setCollagePreImage();
        sbValue.setOnSeekBarChangeListener(seekBarChangeListener);

        // Tapping the active radial option turns it off and falls back to none; otherwise the
        // radial background replaces whatever was active.
        circular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circlecheck == true) {
                    circlecheck = false;
                    gradientcheck = false;
                    nonecheck = true;
                    circular.setImageResource(R.mipmap.circle);
                    linear.setImageResource(R.mipmap.gredientbox);
                    noneicon.setImageResource(R.mipmap.gredientnone1);
                    gradientlayout.setBackgroundResource(R.drawable.liner1);
                } else {
                    circlecheck = true;
                    gradientcheck = false;
                    nonecheck = false;
                    circular.setImageResource(R.mipmap.circle1);
                    linear.setImageResource(R.mipmap.gredientbox);
                    noneicon.setImageResource(R.mipmap.gredientnone);
                    gradientlayout.setBackgroundResource(R.drawable.radial);
                }
            }
        });


        // Same toggle as the circular button, but for the linear gradient background.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gradientcheck == true) {
                    circlecheck = false;
                    gradientcheck = false;
                    nonecheck = true;
                    circular.setImageResource(R.mipmap.circle);
                    linear.setImageResource(R.mipmap.gredientbox);
                    noneicon.setImageResource(R.mipmap.gredientnone1);
                    gradientlayout.setBackgroundResource(R.drawable.liner1);
                } else {
                    circlecheck = false;
                    gradientcheck = true;
                    nonecheck = false;
                    circular.setImageResource(R.mipmap.circle);
                    linear.setImageResource(R.mipmap.gredientbox1);
                    noneicon.setImageResource(R.mipmap.gredientnone);
                    gradientlayout.setBackgroundResource(R.drawable.liner);
                }
            }
        });

        noneicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circlecheck = false;
                gradientcheck = false;
                nonecheck = true;
                circular.setImageResource(R.mipmap.circle);
                linear.setImageResource(R.mipmap.gredientbox);
                noneicon.setImageResource(R.mipmap.gredientnone1);
                gradientlayout.setBackgroundResource(R.drawable.liner1);

            }
        });

        // Returning true consumes the whole gesture, so the view's click listener does not fire; a
        // capture happens once per press, on ACTION_UP.
        ivCapture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        isImage = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if(isImage){
                            capture();
                        }
                        break;
                }
                return true;
            }
        });

        // Recording and picture sizes are set to 720x1280 before the GL view is created.
        mCameraView.presetRecordingSize(720, 1280);
        mCameraView.setPictureSize(720, 1280, true);
        mCameraView.setZOrderOnTop(false);
        mCameraView.setZOrderMediaOverlay(true);
        manageFlashButton();

        setShouldFit(true);

        // The filter chosen in onCreate is applied as soon as the view reports successful
        // creation; on failure only an error is logged.
        mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    Log.i("libCGE_java","view create OK");
                    setFilterConfig();
                } else {
                    Log.e("libCGE_java","view create failed!");
                }
            }
        });

        // Posting waits until the view is attached and laid out before the first panel animation
        // runs.
        mCameraView.post(new Runnable() {
            @Override
            public void run() {
                showView(contCapture);
            }
        });

        mCameraView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeTop() {
                // Brings the capture panel up unless it is already showing.
                if (visibleView != contCapture) showView(contCapture);
                else if (visibleView != contFilter) showView(contFilter);
            }

            public void onSwipeRight() {
                // Finds the current effect by identity and steps back one, wrapping: index 0
                // becomes effects.length-1. If no match is found, pos keeps its starting value,
                // the last index.
                int pos = effects.length - 1;
                if (selectedEffect == null) selectedEffect = effects[0];
                for (int i = 0; i < effects.length; i++) {
                    if (selectedEffect == effects[i]) {
                        pos = (i != 0) ? i - 1 : effects.length - 1;
                        break;
                    }
                }
                filterAdapter.setSelectedPos(pos);
                rvFilters.scrollToPosition(pos);
            }

            public void onSwipeLeft() {
                // Steps forward one, wrapping: the last index becomes 0, and 0 is also used when
                // no match is found.
                int pos = 0;
                if (selectedEffect == null) selectedEffect = effects[0];
                for (int i = 0; i < effects.length; i++) {
                    if (selectedEffect == effects[i]) {
                        pos = (i < effects.length - 1) ? i + 1 : 0;
                        break;
                    }
                }
                filterAdapter.setSelectedPos(pos);
                rvFilters.scrollToPosition(pos);
            }

            public void onSwipeBottom() {
                switchCamera();
            }

            public void onClick() {
                // A tap on the preview captures only when touch mode is on and no self-timer
                // countdown is on screen.
                if (prefs.getBoolean("touchmode", false) && progressBarForTimer.getVisibility()!=View.VISIBLE) {
                    capture();
                }
            }
        });
    }
    /**
     * imagesList.size() selects the next frame. With 2 photos in a 4-frame layout, frame 2's
     * outline and guide image are shown. Once every frame is filled, the guide image is cleared
     * with resource 0 and the focus view keeps its last frame.
     */
    private void setCollagePreImage() {
        if(imagesList.size()<selectedLayoutDef.frames.size())
            focusViewFrame.setFrame(selectedLayoutDef.frames.get(imagesList.size()));
        ivFrameNumber.setVisibility(View.VISIBLE);
        if(selectedLayoutDef.frames.size()>imagesList.size()) {
            ivFrameNumber.setImageResource(selectedLayoutDef.frames.get(imagesList.size()).preImageForCapture);
        }else{
            ivFrameNumber.setImageResource(0);
        }
    }

    public void setIvFrames() {
        if(ivFrames !=null)
        ivFrames.setImageResource(Integer.parseInt(selectedLayoutDef.previewPath));
    }

    /**
     * Any timeInterval other than 0, 1000 or 3000 leaves the icon unchanged.
     */
    private void setIVTimer() {
        if(timeInterval==0){
            ivTimer.setImageResource(R.mipmap.timer_none);
        }else if(timeInterval==TIME_INTERVAL){
            ivTimer.setImageResource(R.mipmap.timer_1);
        }else if(timeInterval==TIME_INTERVAL *3){
            ivTimer.setImageResource(R.mipmap.timer_3);
        }
    }

    private void setFilterConfig(){
        // Every filter string starts with the same beautify rule, and the selected effect's config
        // is appended after it; an empty config leaves only that rule.
        mCameraView.setFilterWithConfig("@beautify face 1 480 640 "+selectedEffect.getConfig());
    }

    @Override
    public void onPause() {
        if(mCameraView != null) { // avoid NullPointException
            // The shared camera instance is stopped before the GL view is released and paused.
            CameraInstance.getInstance().stopCamera();

            Log.i("libCGE_java","activity onPause...");

            mCameraView.release(null);
            mCameraView.onPause();
        }
        // A running countdown is stopped with the camera and starts again on resume.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.onResume();
        if (progressBarForTimer.getVisibility() == View.VISIBLE) countDownTimer.start();
        // The touch-mode flag and gradient flags are reapplied so the icons match the saved state
        // after the view returns.
        setImageTouchMode();
        setGradient();
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == sbValue) {
                // Progress 0..100 maps to intensity 0.0..1.0; for example, 45 gives 0.45f. The
                // filter is updated only when the value actually changes.
                float selectedEffectValue = seekBar.getProgress() / 100f;
                if (selectedEffect.value != selectedEffectValue) {
                    selectedEffect.value = selectedEffectValue;
                    mCameraView.setFilterIntensity(selectedEffect.value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * ButterKnife binds this handler to every listed id; the timer, settings, grid, flash and
     * touch-mode buttons each toggle or cycle their own state.
     */
    @OnClick({R.id.ivFrames, R.id.ivCapture,  R.id.ivFilter, R.id.ivCloseFilter,
            R.id.ivCloseFrames, R.id.ivBack, R.id.ivTimer,  R.id.ivGallery, R.id.ivSwitchCamera,R.id.setting,R.id.grid,R.id.touchmode,R.id.ivFlash})
    void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivFrames:
                showView(contFrames);
                break;
            case R.id.ivCapture:
                capture();
                break;
            case R.id.ivFilter:
                showView(contFilter);
                break;
            case R.id.ivCloseFilter:
            case R.id.ivCloseFrames:
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivTimer:
                // Cycles 0 -> 1000 -> 3000 -> 0 ms. A new timer with 1 ms ticks is built each time
                // but not started here; capture() starts it after a collage shot.
                if(timeInterval==0){
                    timeInterval = TIME_INTERVAL;
                }else if(timeInterval==TIME_INTERVAL){
                    timeInterval = TIME_INTERVAL *3;
                }else if(timeInterval==TIME_INTERVAL *3){
                    timeInterval =0;
                }
                setIVTimer();
                countDownTimer = new CountDownTimer(timeInterval,1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Progress is the elapsed time in ms. With a 3000 ms delay and 2200 ms
                        // left, the bar shows 800 of the max that capture() set.
                        progressBarForTimer.setProgress((int) (timeInterval -millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // The countdown can finish after the fragment has left its activity; in
                        // that case no capture is attempted.
                        if(getActivity() != null) {
                            capture();
                            progressBarForTimer.setVisibility(View.INVISIBLE);
                        }
                    }
                };
                break;
            case R.id.ivGallery:

                ((MainActivity) getActivity()).checkPermission("EDIT");

                break;
            case R.id.ivSwitchCamera:
                switchCamera();
                break;

            case R.id.setting:
                // The settings row lives on the capture panel, so that panel is brought up before
                // the row is toggled.
                if (visibleView!=contCapture)
                    showView(contCapture);
                if (settinglayout.getVisibility() == View.VISIBLE) {
                    settinglayout.setVisibility(View.GONE);
                }
                else
                {
                    settinglayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.grid:
                if (gridLines.getVisibility() == View.VISIBLE)
                {
                    gridLines.setVisibility(View.GONE);
                    grid.setImageResource(R.mipmap.gridicon);
                }
                else
                {
                    gridLines.setVisibility(View.VISIBLE);
                    grid.setImageResource(R.mipmap.gridicon1);
                }
                break;

            case R.id.ivFlash:
                // Passing the full length lets each mode be tried at most once before setFlash
                // gives up.
                setFlash(flashModes.length);
                break;

            case R.id.touchmode:
                // Flips the persisted touch-mode flag; apply writes it asynchronously, and the
                // icon is refreshed right away.
                if (prefs.getBoolean("touchmode", false)){
                    prefs.edit().putBoolean("touchmode",false).apply();
                }else
                {
                    prefs.edit().putBoolean("touchmode",true).apply();
                }
                setImageTouchMode();
                break;
            default:
                break;
        }
    }

    void setImageTouchMode(){
        if (prefs.getBoolean("touchmode", false)){
            touchmode.setImageResource(R.mipmap.touch1);
        }else
        {
            touchmode.setImageResource(R.mipmap.touch);
        }
    }


    public void setShouldFit(boolean shouldFit){
        // Passed straight to the GL view's full-view fit setting; onViewCreated calls it with
        // true.
        mCameraView.setFitFullView(shouldFit);
    }

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // Plays the system key-click sound when the shutter fires.
            AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    };

    private void switchCamera() {
        mCameraView.switchCamera();
        // The flash button is refreshed because it is shown only while the back camera is active.
        manageFlashButton();
    }



    /**
     * The first call, with visibleView null, slides the filter and frames panels out and the
     * capture panel in, whatever idView is. Later calls slide the current panel out and the
     * requested one in. visibleView is recorded in either case.
     */
    private void showView(View idView) {
        if (visibleView == null) {
            animUtils.slideOutDownAnimation(contFilter, null);
            animUtils.slideOutDownAnimation(contFrames, null);
            animUtils.slideInUpAnimation(contCapture, null);

        } else if (idView == contCapture) {
            animUtils.slideOutDownAnimation(visibleView, null);
            animUtils.slideInUpAnimation(contCapture, null);
        } else if (idView == contFilter) {
            animUtils.slideOutDownAnimation(visibleView, null);
            animUtils.slideInUpAnimation(contFilter, null);
        } else if (idView == contFrames) {
            animUtils.slideOutDownAnimation(visibleView, null);
            animUtils.slideInUpAnimation(contFrames, null);
        }
        visibleView = idView;

    }

    private void manageFlashButton() {
        if(mCameraView.isCameraBackForward()) ivFlash.setVisibility(View.VISIBLE);
        else ivFlash.setVisibility(View.GONE);
    }

    private void manageSeekBar(){
        // An effect with an empty config has no intensity to adjust, so the seek bar is hidden;
        // INVISIBLE keeps its layout space.
        if(selectedEffect.getConfig().equals("")){
            sbValue.setVisibility(View.INVISIBLE);
        }else {
            sbValue.setVisibility(View.VISIBLE);
        }
    }

    // cycles to the next flash mode the camera accepts, trying at most tries modes
    private void setFlash(int tries) {
        // Only the back camera is handled; on the front camera the call does nothing.
        if(mCameraView.isCameraBackForward()) {
            // The index advances before the result is checked, so a mode the camera rejects is
            // skipped and the next one is tried recursively, until tries runs out. The index wraps
            // at the end of flashModes.
            String flashMode = flashModes[flashIndex];
            boolean isSet = mCameraView.setFlashLightMode(flashMode);
            flashIndex++;
            flashIndex %= flashModes.length;
            if (!isSet) {
                if (tries > 1) setFlash(tries - 1);
            } else {
                switch (flashMode) {
                    case Camera.Parameters.FLASH_MODE_AUTO:
                        ivFlash.setImageResource(R.mipmap.camera_flash_auto);
                        break;
                    case Camera.Parameters.FLASH_MODE_ON:
                        ivFlash.setImageResource(R.mipmap.camera_flash_on);
                        break;
                    case Camera.Parameters.FLASH_MODE_TORCH:
                        ivFlash.setImageResource(R.mipmap.camera_flash_torch);
                        break;
                    case Camera.Parameters.FLASH_MODE_OFF:
                        ivFlash.setImageResource(R.mipmap.camera_flash_off);
                        break;
                    case Camera.Parameters.FLASH_MODE_RED_EYE:
                        ivFlash.setImageResource(R.mipmap.camera_flash_red_eye);
                        break;
                    default:
                        break;
                }
                Toast.makeText(getActivity(), flashMode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void capture() {
        // After the pulse animation the picture is taken with the selected effect's config and
        // intensity, and the shutter callback plays the click.
        animUtils.pulseAnimation(ivCapture, null);
        mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bmp) {
                if (bmp != null) {
                    showPictureTakenAnimation(bmp);
                    progressBar.setVisibility(View.VISIBLE);

                    // scale the shot to the gradient overlay's height and merge both into one image
                    Bitmap shot = bmp;
                    Bitmap overlay = ImageUtility.getInstance().loadTransparentBitmapFromView(gradientlayout);
                        float ratio1 = (float) shot.getWidth() / (float) shot.getHeight();
                        float ratio2 = (float) overlay.getWidth() / (float) overlay.getHeight();
                        int newWidth = (int) (overlay.getHeight() * ratio1);
                        int differenceWidth = newWidth - overlay.getWidth();
                        int offsetX = differenceWidth / 2;
                        Log.d("ratio1", "" + ratio1);
                        Log.d("ratio2", "" + ratio2);
                        shot = Bitmap.createScaledBitmap(shot,newWidth,overlay.getHeight(),true);
                    Bitmap finalphoto = ImageUtility.getInstance().mergeBitmap(shot,overlay,offsetX);
                    // The merged image is saved as a temp .jpg, and the returned path is what gets
                    // collected.
                    String path = ImageUtility.getInstance().saveBitmapToPath(finalphoto, imageUtility.getOutputMediaFile(null, ".Temp", ".jpg").getPath());
                  // The scaled, overlay and merged bitmaps are recycled once the file is written;
                  // the displayed original is recycled by the animation callback instead.
                  if (shot != null && !shot.isRecycled()) {
                        shot.recycle();
                    }
                    if (overlay != null && !overlay.isRecycled()) {
                        overlay.recycle();
                    }

                    if (finalphoto != null && !finalphoto.isRecycled()) {
                        finalphoto.recycle();
                    }

                    imagesList.add(path);
                    // Once the number of saved paths equals the layout's framesCount, the list and
                    // layout id go to MainActivity's main screen.
                    if (imagesList.size() == selectedLayoutDef.framesCount) {
                        progressBar.setVisibility(View.GONE);
                        ((MainActivity) getActivity()).goToMainFrag(imagesList, selectedLayoutDef.layoutID);
                    }
                }
                // The countdown restarts automatically for the next frame only when a delay is
                // set, the layout id is above 2, and frames remain. For example, with a 3000 ms
                // delay in a 4-frame layout, shots 1 to 3 each start a new 3-second countdown.
                if (timeInterval!=0 && selectedLayoutDef!=null && selectedLayoutDef.layoutID>2) {
                    progressBarForTimer.setMax(timeInterval);
                    progressBarForTimer.setProgress(0);
                    if (imagesList.size() < selectedLayoutDef.framesCount) {
                        progressBarForTimer.setVisibility(View.VISIBLE);
                        countDownTimer.start();
                    }
                }
                // Runs even when bmp is null, so the guide always reflects the current imagesList
                // size.
                setCollagePreImage();
            }
        }, shutterCallback,selectedEffect.getConfig(),selectedEffect.value,true);
    }

    private void shoot() {
        // Takes a preview shot and shows it on the UI thread through the reused runnable; unlike
        // capture, nothing is saved.
        mCameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bmp) {
                if (bmp != null) {
                    if (showPictureTakenRunnable == null)
                        showPictureTakenRunnable = new ShowPictureTakenRunnable();

                    showPictureTakenRunnable.bitmap = bmp;
                    getActivity().runOnUiThread(showPictureTakenRunnable);
                }
            }
        });
    }

    private class ShowPictureTakenRunnable implements Runnable {
        Bitmap bitmap;

        @Override
        public void run() {
            showPictureTakenAnimation(bitmap);
        }
    }

    /**
     * Shows the shot flying out of view, then clears the image view and recycles the bitmap when
     * the animation completes.
     */
    private void showPictureTakenAnimation(final Bitmap bmp) {
        ivClickAnimation.setImageBitmap(bmp);
        animUtils.rotateOutUpLeftAnimation(ivClickAnimation, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                ivClickAnimation.setImageBitmap(null);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        });
    }

    /**
     * Back closes things in order: first any non-capture panel, then the settings row, and only
     * then pops the fragment back stack.
     */
    public void onBackPressed() {
        if (visibleView != contCapture)
            showView(contCapture);
        else if (settinglayout.getVisibility() == View.VISIBLE) {
            settinglayout.setVisibility(View.GONE);
        }
        else
            getFragmentManager().popBackStack();
    }

    /**
     * Reapplies icons and background from the current flags; the reassignments leave the flags
     * unchanged, and if none is true nothing is updated.
     */
    private void setGradient(){
        if(circlecheck == true){
            circlecheck = true;
            gradientcheck = false;
            nonecheck = false;
            circular.setImageResource(R.mipmap.circle1);
            linear.setImageResource(R.mipmap.gredientbox);
            noneicon.setImageResource(R.mipmap.gredientnone);
            gradientlayout.setBackgroundResource(R.drawable.radial);
        }else if (gradientcheck == true){
            circlecheck = false;
            gradientcheck = true;
            nonecheck = false;
            circular.setImageResource(R.mipmap.circle);
            linear.setImageResource(R.mipmap.gredientbox1);
            noneicon.setImageResource(R.mipmap.gredientnone);
            gradientlayout.setBackgroundResource(R.drawable.liner);
        }
        else if (nonecheck == true){
            circlecheck = false;
            gradientcheck = false;
            nonecheck = true;
            circular.setImageResource(R.mipmap.circle);
            linear.setImageResource(R.mipmap.gredientbox);
            noneicon.setImageResource(R.mipmap.gredientnone1);
            gradientlayout.setBackgroundResource(R.drawable.liner1);
        }
    }
}
