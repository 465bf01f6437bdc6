package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.SoltaNia.BeautyCameraPhotoEditor.OneCameraApp;
import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.EffectsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.wysaid.view.CameraGLSurfaceView;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera (CameraFrag): a two-frame layout shot into MainFrag, then the rules of the
 * filters (premium gate, intensity bar, swipes), flash, timer, gradient overlays and merged shot.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private static final String BEAUTIFY = "@beautify face 1 480 640 ";
    private MainActivity main;
    private View root;
    private CameraGLSurfaceView cam;

    /** MainActivity that records the purchase prompt it is asked for. */
    public static class PromptActivity extends MainActivity {
        int prompt = -1;

        @Override
        public void setPrompt(int i) {
            prompt = i;
            super.setPrompt(i);
        }
    }

    @Test
    public void twoFrameLayoutShotOpensMainFrag() {
        open(MainActivity.class);
        tapItem(R.id.ivFrames, R.id.rvFrames, 2);
        assertEquals(R.mipmap.layout_3, res(R.id.ivFrames));
        assertEquals(R.mipmap.frame_number_1, res(R.id.ivFrameNumber));
        assertOutline(true);
        shoot();
        assertEquals(R.mipmap.frame_number_2, res(R.id.ivFrameNumber));
        assertOutline(false);
        shoot();
        ArrayList<String> shots = mainFragShots(3);
        assertEquals(2, shots.size());
        for (String shot : shots) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(shot, options);
            assertEquals("image/jpeg", options.outMimeType);
        }
    }

    @Test
    public void filtersGateIntensityAndSwipes() {
        PromptActivity activity = open(PromptActivity.class);
        tapItem(R.id.ivFilter, R.id.rvFilters, 1);
        assertEquals(BEAUTIFY + EffectsHelper.effects[1].getConfig(), cam.getFilterConfig());
        assertEquals(View.VISIBLE, view(R.id.sbValue).getVisibility());
        ((SeekBar) view(R.id.sbValue)).setProgress(40);
        assertEquals(0.4f, cam.getFilterIntensity(), 1e-6);
        fling(-200);
        assertEquals(BEAUTIFY + EffectsHelper.effects[2].getConfig(), cam.getFilterConfig());
        fling(200);
        fling(200);
        assertEquals(BEAUTIFY, cam.getFilterConfig());
        assertEquals(View.INVISIBLE, view(R.id.sbValue).getVisibility());

        tapItem(R.id.ivFilter, R.id.rvFilters, 17);
        assertEquals(0, activity.prompt);
        assertEquals(BEAUTIFY, cam.getFilterConfig());
        OneCameraApp app = (OneCameraApp) activity.getApplication();
        app.getHelper().setPurchasedForTest(OneCameraApp.PRODUCTS[0]);
        app.update();
        activity.prompt = -1;
        tapItem(R.id.ivFilter, R.id.rvFilters, 17);
        assertEquals(-1, activity.prompt);
        assertEquals(BEAUTIFY + EffectsHelper.effects[17].getConfig(), cam.getFilterConfig());
    }

    @Test
    public void flashSkipsRefusedModeAndHidesOnFrontCamera() {
        open(MainActivity.class);
        assertEquals(View.GONE, view(R.id.ivFlash).getVisibility());
        click(R.id.ivSwitchCamera);
        assertEquals(View.VISIBLE, view(R.id.ivFlash).getVisibility());
        int[] icons = {R.mipmap.camera_flash_auto, R.mipmap.camera_flash_on, R.mipmap.camera_flash_torch,
                R.mipmap.camera_flash_off, R.mipmap.camera_flash_auto};
        for (int icon : icons) {
            click(R.id.ivFlash);
            assertEquals(icon, res(R.id.ivFlash));
        }
        click(R.id.ivSwitchCamera);
        assertEquals(View.GONE, view(R.id.ivFlash).getVisibility());
    }

    @Test
    public void timerCyclesAndShootsTheNextFrames() {
        open(MainActivity.class);
        for (int icon : new int[]{R.mipmap.timer_1, R.mipmap.timer_3, R.mipmap.timer_none, R.mipmap.timer_1}) {
            click(R.id.ivTimer);
            assertEquals(icon, res(R.id.ivTimer));
        }
        tapItem(R.id.ivFrames, R.id.rvFrames, 4); // layout 5: three frames
        shoot();
        assertEquals(View.VISIBLE, view(R.id.progressBarForTimer).getVisibility());
        idle(500);
        assertEquals(R.mipmap.frame_number_2, res(R.id.ivFrameNumber));
        idle(2000);
        assertEquals(3, mainFragShots(5).size());
    }

    @Test
    public void gradientButtonsPickOneOverlay() {
        open(MainActivity.class);
        click(R.id.setting);
        assertEquals(View.VISIBLE, view(R.id.settinglayout).getVisibility());
        int[][] steps = {{R.id.linear, R.drawable.liner}, {R.id.circular, R.drawable.radial},
                {R.id.circular, R.drawable.liner1}, {R.id.linear, R.drawable.liner},
                {R.id.linear, R.drawable.liner1}, {R.id.circular, R.drawable.radial},
                {R.id.noneicon, R.drawable.liner1}};
        for (int[] step : steps) {
            click(step[0]);
            assertEquals(step[1], shadowOf(view(R.id.gradientlayout).getBackground()).getCreatedFromResId());
        }
    }

    /** A wide screen, so the shot scaled to the overlay's height is much narrower than it. */
    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void shotIsScaledToOverlayHeightWithOverlayCentred() {
        open(MainActivity.class);
        click(R.id.setting);
        click(R.id.circular);
        int height = view(R.id.gradientlayout).getHeight(), width = height * 720 / 1280;
        assertTrue(width < view(R.id.gradientlayout).getWidth() / 2);
        shoot();
        Bitmap jpeg = BitmapFactory.decodeFile(mainFragShots(0).get(0));
        assertEquals(width, jpeg.getWidth());
        assertEquals(height, jpeg.getHeight());
        // The vignette darkens the edges; centred, it darkens left and right alike.
        for (int y : new int[]{0, height / 2, height - 1})
            assertEquals(Color.red(jpeg.getPixel(0, y)), Color.red(jpeg.getPixel(width - 1, y)), 3);
        assertTrue(Color.red(jpeg.getPixel(0, 0)) + 15 < Color.red(jpeg.getPixel(width / 2, height / 2)));
    }

    private <T extends MainActivity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        main = activity;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.checkPermission("CAMERA");
        idle(400);
        root = ((CameraFrag) current()).getView();
        cam = (CameraGLSurfaceView) view(R.id.cameraGLSurfaceView);
        return activity;
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ArrayList<String> mainFragShots(int layoutId) {
        Fragment fragment = current();
        assertTrue(fragment instanceof MainFrag);
        assertEquals(layoutId, fragment.getArguments().getInt("id"));
        return fragment.getArguments().getStringArrayList("SELECTED_IMAGES");
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private int res(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** ButterKnife ignores a click until the one before has been idled. */
    private void click(int id) {
        view(id).performClick();
        idle(400);
    }

    private void tapItem(int panelButton, int list, int position) {
        click(panelButton);
        RecyclerView recycler = (RecyclerView) view(list);
        recycler.scrollToPosition(position);
        idle(100);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    private void shoot() {
        touch(view(R.id.ivCapture), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        idle(400);
    }

    private void fling(float dx) {
        touch(cam, dx, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        idle(100);
    }

    /** The actions 10 ms apart, moving from x 300 by dx in equal steps. */
    private static void touch(View view, float dx, int... actions) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i],
                    300 + dx * i / Math.max(1, actions.length - 1), 150, 0));
    }

    /** The focus outline is on the left half's frame (first) or the right half's (second). */
    private void assertOutline(boolean first) {
        View focus = view(R.id.focusViewFrame);
        Bitmap bitmap = Bitmap.createBitmap(focus.getWidth(), focus.getHeight(), Bitmap.Config.ARGB_8888);
        focus.draw(new Canvas(bitmap));
        int y = focus.getHeight() / 2;
        assertEquals(first ? Color.WHITE : 0, bitmap.getPixel(1, y));
        assertEquals(first ? 0 : Color.WHITE, bitmap.getPixel(focus.getWidth() - 2, y));
    }
}
