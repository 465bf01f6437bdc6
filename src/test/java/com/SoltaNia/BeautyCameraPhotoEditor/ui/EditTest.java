/*
 * Robolectric tests of the photo editor opened from the home screen. openEditor first restores
 * every effect in EffectsHelper's static array, which would otherwise carry configs and values
 * from one test into the next. It then starts MainActivity, answers the EDIT picker with a
 * 3000x2000 blue JPEG and keeps the EditFrag found in the container. Tests act through small
 * helpers that click, select a tab, tap a filter row or drag the seek bar, each followed by
 * running the main looper. They read the outcome from chain (the image view's filter config
 * string), the tab flag icons and the saved file.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.SoltaNia.BeautyCameraPhotoEditor.OneCameraApp;
import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.Effect;
import com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper.EffectsHelper;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor (EditFrag): image, effect tabs and their filter chain, premium
 * filters, stickers, text, save to DoneFragment, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * With n effects, tabs 0 to n-1 are effects, n is the sticker tab and n+1 the text tab;
     * editAndSave checks that the tab count is n+2.
     */
    private static final Effect[] TABS = EffectsHelper.effectConfigs;
    private static final int STICKER = TABS.length, TEXT = TABS.length + 1;
    /**
     * The chain with no filter and every adjustment at its starting value; an expected chain is a
     * filter's text followed by this.
     */
    private static final String ADJUST = "@adjust brightness 0.0 @adjust contrast 1.0 "
            + "@adjust saturation 1.0 @adjust sharpen 0.0";
    private ActivityController<MainActivity> ac;
    private MainActivity a;
    private EditFrag f;

    @Before
    public void openEditor() throws Exception {
        // Filter effects lose their config and index flag, and every effect is reset, so each test
        // starts from ADJUST.
        for (Effect e : TABS) {
            if (e.isFilter) {
                e.setConfig("");
                e.applyFilterIndex = false;
            }
            e.reset();
        }
        ac = Robolectric.buildActivity(MainActivity.class).setup();
        a = ac.get();
        // Starts the image picker; the next started activity is that picker intent, answered below
        // with the JPEG's file Uri.
        a.checkPermission("EDIT");
        Intent pick = shadowOf(a).getNextStartedActivity();
        File jpeg = new File(a.getCacheDir(), "in.jpg");
        // 3000x2000 gives the 1.5 aspect ratio checked in editAndSave, where the editor's bitmap
        // comes back as 1500x1000.
        Bitmap bitmap = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        shadowOf(getMainLooper()).idle();
        f = (EditFrag) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void editAndSave() throws Exception {
        // Reset-all starts disabled and is enabled once 500 ms pass, which is why most tests idle
        // 500 ms before acting.
        assertFalse(f.ivResetAll.isEnabled());
        idle(500);
        assertTrue(f.ivResetAll.isEnabled());
        // A one-element array lets the lambda store the callback's bitmap; idle(0) runs the
        // callback.
        Bitmap[] image = new Bitmap[1];
        f.ivMain.getResultBitmap(b -> image[0] = b);
        idle(0);
        assertEquals(1500, image[0].getWidth());
        assertEquals(1000, image[0].getHeight());
        assertEquals(1.5f, f.flMain.getLayoutParams().width / (float) f.flMain.getLayoutParams().height, 0.01f);
        assertEquals(TABS.length + 2, f.tabLayout.getTabCount());
        assertEquals("Brightness", label(1));
        assertEquals("Text", label(TEXT));

        // Filter 1 is applied, then tab 1 (Brightness) is dragged to full width, so the chain
        // starts with the filter's text followed by brightness 1.0.
        filter(1);
        tab(1);
        seekTo(f.sbValue.getWidth());
        assertTrue(chain().startsWith("@adjust saturation 0 @adjust brightness 1.0 "));

        tab(STICKER);
        RecyclerView stickers = f.viewpager.findViewById(R.id.rvStickers);
        // Tapping the first sticker makes it the current sticker, as a DrawableSticker.
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(f.stickerView.getCurrentSticker() instanceof DrawableSticker);

        tab(TEXT);
        // Adding text opens the soft keyboard; done turns the typed text into the current
        // TextSticker.
        click(R.id.tvAddText);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        f.textSelected.setText("Hello");
        click(R.id.done);
        assertEquals("Hello", ((TextSticker) f.stickerView.getCurrentSticker()).getText());

        String filtered = chain();
        // While the compare button is held, the chain is empty and stickers are hidden; on release
        // the same chain returns and the stickers show again.
        f.ivCompare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("", chain());
        assertEquals(View.GONE, f.stickerView.getVisibility());
        f.ivCompare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(filtered, chain());
        assertEquals(View.VISIBLE, f.stickerView.getVisibility());

        // Saving starts SubActivity with DoneFragment's action and the saved file's path in the
        // extra "frameLayout"; by then the progress bar is hidden again.
        click(R.id.ivSave);
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(DoneFragment.class.getName(), done.getAction());
        assertFalse("indicator hidden", shown(f.progressBar));
        File saved = new File(done.getStringExtra("frameLayout"));
        assertTrue(saved.exists());
        // A second save writes a new, different file.
        click(R.id.ivSave);
        File again = new File(shadowOf(a).getNextStartedActivity().getStringExtra("frameLayout"));
        assertTrue("second save", again.exists() && !again.equals(saved));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The saved image keeps the editor's 1500 px width, not the source's 3000.
        assertEquals(1500, out.getWidth());
        // Stickers are checked as a low-blue pixel anywhere from the top-left, and the watermark
        // as a strongly red pixel right of 1000 and below 850; premiumFilters expects no such red
        // pixel once paid.
        assertTrue("stickers", anyPixel(out, 0, 0, p -> Color.blue(p) < 100));
        assertTrue("watermark", anyPixel(out, 1000, 850, p -> Color.red(p) > 150));
        // The same intent, given to SubActivity, shows DoneFragment.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, done).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DoneFragment);
    }

    @Test
    public void chainFlagsAndReset() {
        idle(500);
        assertEquals(ADJUST, chain());
        // Filter 2 dragged to half width gives intensity 0.5. Tab 2 dragged to 0 then turns
        // contrast 1.0 into 0.0, after filter 2's whitebalance text.
        filter(2);
        seekTo(f.sbValue.getWidth() / 2f);
        assertEquals(0.5f, f.ivMain.getFilterIntensity(), 0.01f);
        tab(2);
        seekTo(0);
        assertEquals("@adjust whitebalance 0.35 0 @adjust brightness 0.0 @adjust contrast 0.0 "
                + "@adjust saturation 1.0 @adjust sharpen 0.0", chain());
        // Flags mark changed tabs: tab 0 for the filter and tab 2 for contrast, but not tab 1.
        assertTrue(flag(0));
        assertFalse(flag(1));
        assertTrue(flag(2));
        // Reset acts only on the selected tab: contrast returns to 1.0, while the filter and tab
        // 0's flag stay.
        click(R.id.ivReset);
        assertEquals("@adjust whitebalance 0.35 0 " + ADJUST, chain());
        assertFalse(flag(2));
        seekTo(0);
        // Reset-all also removes the filter and clears every flag, even after contrast has been
        // changed again.
        click(R.id.ivResetAll);
        assertEquals(ADJUST, chain());
        for (int i = 0; i < f.tabLayout.getTabCount(); i++)
            assertFalse(flag(i));
    }

    @Test
    public void premiumFilters() {
        idle(500);
        // While unpaid, filter 16 is refused: the chain and tab 0's flag stay unchanged. Filter 15
        // still applies.
        filter(16);
        assertEquals(ADJUST, chain());
        assertFalse(flag(0));
        filter(15);
        assertEquals("@curve B(0,0)(128,155)(255,255) @adjust saturation 1.1 " + ADJUST, chain());
        OneCameraApp app = (OneCameraApp) a.getApplication();
        // After PRODUCTS[0] is marked owned, update runs and the activity pauses and resumes,
        // filter 16 applies and saves carry no watermark.
        app.getHelper().setPurchasedForTest(OneCameraApp.PRODUCTS[0]);
        app.update();
        ac.pause().resume();
        filter(16);
        assertEquals("@curve R(0,0)(128,145)(255,255)G(0,0)(128,145)(255,255) " + ADJUST, chain());
        click(R.id.ivSave);
        Bitmap out = BitmapFactory.decodeFile(shadowOf(a).getNextStartedActivity().getStringExtra("frameLayout"));
        assertFalse("paid: no watermark", anyPixel(out, 1000, 850, p -> Color.red(p) > 150));
    }

    @Test
    public void seekBarShowsForEffectsWithAValue() {
        idle(500);
        assertFalse(shown(f.seekBarsCont));
        // The seek-bar row shows for filter 3 and for an adjustment tab, and hides for filter 0
        // and for the sticker and text tabs.
        filter(3);
        assertTrue(shown(f.seekBarsCont));
        filter(0);
        assertFalse(shown(f.seekBarsCont));
        tab(1);
        assertTrue(shown(f.seekBarsCont));
        tab(STICKER);
        assertFalse(shown(f.seekBarsCont));
        tab(TEXT);
        assertFalse(shown(f.seekBarsCont));
    }

    @Test
    public void backClosesPanelThenLeavesOnTwoPressesWithin2s() {
        idle(500);
        tab(STICKER);
        // The first Back closes the open sticker panel; the second only shows the press-again
        // toast.
        a.onBackPressed();
        assertFalse(shown(f.stickerPages));
        a.onBackPressed();
        assertEquals(a.getString(R.string.pressBackAgainToLeaveThisPage), ShadowToast.getTextOfLatestToast());
        // After 2100 ms the 2 s window has passed, so the next Back counts as a first press and
        // the editor stays. A press 1000 ms later falls inside the window and returns to HomeFrag.
        idle(2100);
        a.onBackPressed();
        idle(1000);
        assertSame(f, a.getSupportFragmentManager().findFragmentById(R.id.container));
        a.onBackPressed();
        idle(0);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
    }

    @Test
    public void leavingWithin500msIsSafe() {
        // Two Back presses right after opening, before the 500 ms delay ends, still reach HomeFrag
        // without an error once the delayed work runs.
        a.onBackPressed();
        a.onBackPressed();
        idle(500);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
    }

    @Test
    public void doubleTapEditsTextSticker() {
        idle(500);
        tab(TEXT);
        click(R.id.tvAddText);
        f.textSelected.setText("One");
        click(R.id.done);
        TextSticker sticker = (TextSticker) f.stickerView.getCurrentSticker();
        int width = sticker.getWidth();
        // A new font changes the sticker's width, and colour bar position 0 gives red text in the
        // sticker view's bitmap.
        click(R.id.tvFont);
        f.rvFonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotEquals("font", width, sticker.getWidth());
        click(R.id.tvColors);
        f.mColorSeekBar.setColorBarPosition(0);
        assertTrue("red text", anyPixel(f.stickerView.createBitmap(), 0, 0,
                p -> Color.red(p) > 200 && Color.green(p) < 60));
        tab(0);
        float x = f.stickerView.getWidth() / 2f, y = f.stickerView.getHeight() / 2f;
        // Down, up, down and up at the centre at 0, 100, 200 and 300 ms form a double tap on the
        // text sticker. This reselects the text tab with the sticker's text loaded, and done then
        // edits that same sticker.
        for (int t = 0; t < 4; t++)
            f.stickerView.dispatchTouchEvent(touch(t % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100 * t, x, y));
        assertEquals(TEXT, f.tabLayout.getSelectedTabPosition());
        assertEquals("One", f.textSelected.getText().toString());
        f.textSelected.setText("Two");
        click(R.id.done);
        assertSame(sticker, f.stickerView.getCurrentSticker());
        assertEquals("Two", sticker.getText());
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        f.getView().findViewById(id).performClick();
        idle(0);
    }

    private void tab(int i) {
        f.tabLayout.getTabAt(i).select();
        idle(0);
    }

    /**
     * Scrolling first makes the RecyclerView bind the row, because
     * findViewHolderForAdapterPosition returns null for positions that are not laid out.
     */
    private void filter(int pos) {
        f.rvFilters.scrollToPosition(pos);
        idle(0);
        f.rvFilters.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(0);
    }

    /**
     * Down, move and up at x, with y fixed at 10: x at the bar's width gives the top value and 0
     * the lowest.
     */
    private void seekTo(float x) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            f.sbValue.dispatchTouchEvent(touch(action, 0, x, 10));
        idle(0);
    }

    /**
     * Down time and meta state are both 0, so touches differ only by event time, which is what the
     * double tap relies on.
     */
    private static MotionEvent touch(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    private String chain() {
        return f.ivMain.getFilterConfig();
    }

    /**
     * A tab counts as changed when ivFlag in its custom view is visible.
     */
    private boolean flag(int i) {
        return shown(f.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.ivFlag));
    }

    private String label(int i) {
        return ((TextView) f.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvTab)).getText().toString();
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /** Whether a pixel right of x0 and below y0 passes the test. */
    private static boolean anyPixel(Bitmap b, int x0, int y0, java.util.function.IntPredicate test) {
        // Rows and columns step by two, so a quarter of the pixels are sampled. The scan stops at
        // the first match, and a start past the edge returns false.
        for (int y = y0; y < b.getHeight(); y += 2)
            for (int x = x0; x < b.getWidth(); x += 2)
                if (test.test(b.getPixel(x, y))) return true;
        return false;
    }
}
