/*
 * Robolectric tests for the screen that shows a saved image and lets the user share it, go home,
 * go back or delete it. Before each test, open writes a small JPEG and launches SubActivity with
 * an intent whose action names DoneFragment and whose extras come from DoneFragment.getBundle;
 * file and sub are then shared by that test's steps. Time only moves when idle is called, so tap
 * follows every click with 400 ms of simulated time. stream checks each send intent the screen
 * starts before its image Uri is inspected.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AnimUtils;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share screen: DoneFragment in SubActivity shows a saved image and shares, leaves or deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DoneTest {
    /**
     * The JPEG written in open; tests compare its path, length and existence against what the
     * screen shows and does.
     */
    private File file;
    private SubActivity sub;

    @Before
    public void open() throws Exception {
        // The shared AnimUtils instance keeps this flag between tests, so clearing it means no
        // animation left marked as running by another test affects this one's taps.
        AnimUtils.getInstance().animationRunning = false;
        // FileProvider keeps its roots statically; each test has its own storage directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access has to be opened before the map can be read and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The path comes from the app's own output-file helper, so the file sits where saved
        // images go; sharesTheSavedImage relies on that to get a readable content Uri for it.
        file = ImageUtility.getInstance().getOutputMediaFile(null, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 bitmap; sharesTheSavedImage reads width 40 back from the displayed drawable,
            // which shows the file itself was loaded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .setAction(DoneFragment.class.getName()).putExtras(DoneFragment.getBundle(file.getPath()));
        // setup runs create, start and resume; idle(0) then runs work posted during those without
        // moving the clock.
        sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        idle(0);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; with 0,
     * only tasks already due run.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The 400 ms lets any animation or posted action started by the click finish before the test
     * checks its effects.
     */
    private void tap(int id) {
        sub.findViewById(id).performClick();
        idle(400);
    }

    /**
     * Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not open a content Uri from
     * this app's provider.
     */
    private Uri stream(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void sharesTheSavedImage() throws Exception {
        assertEquals(file.getPath(), ((TextView) sub.findViewById(R.id.tvPath)).getText().toString());
        assertEquals(40, ((BitmapDrawable) ((ImageView) sub.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
        tap(R.id.share);
        // Sharing goes through a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = stream(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("content", uri.getScheme());
        // Reading through the content resolver and matching available() to the file length shows
        // the content Uri resolves to the file written in open.
        try (InputStream in = sub.getContentResolver().openInputStream(uri)) {
            assertEquals(file.length(), in.available());
        }
    }

    @Test
    public void anAppGetsTheImageOnlyWhenInstalled() throws Exception {
        // No activity in the test package manager handles this share yet, so nothing starts and a
        // snackbar reports it.
        tap(R.id.shareInsta);
        assertNull(shadowOf(sub).getNextStartedActivity());
        TextView bar = sub.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Instagram is not installed", bar.getText().toString());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(sub.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(sub.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        tap(R.id.sharewhatsapp);
        Intent sent = shadowOf(sub).getNextStartedActivity();
        // Once an activity resolves, the intent is limited to that package and still carries the
        // stream Uri with the read grant.
        assertEquals("com.whatsapp", sent.getPackage());
        assertNotNull(stream(sent));
    }

    /**
     * delete is called directly on the fragment in the container; afterwards the file must be gone
     * and the activity finishing.
     */
    @Test
    public void deleteRemovesTheFileAndLeaves() {
        ((DoneFragment) sub.getSupportFragmentManager().findFragmentById(R.id.container)).delete();
        assertFalse(file.exists());
        assertTrue(sub.isFinishing());
    }

    @Test
    public void aTapDuringAPulseIsIgnoredAndHomeThenBackWork() {
        sub.findViewById(R.id.fabHome).performClick();
        shadowOf(getMainLooper()).runOneTask(); // ButterKnife's re-enable; the pulse is still running
        // This Back tap lands while the home tap's pulse still runs, so it is ignored and the
        // activity keeps running; the 400 ms idle lets the pulse end.
        tap(R.id.fabBack);
        assertFalse(sub.isFinishing());
        // The only started activity comes from the home tap. It is MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, checked through a mask so other flags may also be set.
        Intent home = shadowOf(sub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no pulse running, Back now finishes the screen.
        tap(R.id.fabBack);
        assertTrue(sub.isFinishing());
    }
}
