/*
 * Robolectric tests of the home screen inside MainActivity: capture, edit, collage, the privacy
 * link, purchase panels and prices, and Back. Each test calls open, which builds a fresh activity
 * and keeps the container fragment's root view for later lookups. picked taps a button and takes
 * the picker intent started for a result. It checks that the intent asks for multiple images
 * exactly when more than one Uri is given, then answers it. Purchase state is set either with
 * setPurchasedForTest or by swapping the application's billing helper through reflection.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.SoltaNia.BeautyCameraPhotoEditor.OneCameraApp;
import com.SoltaNia.BeautyCameraPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home: HomeFrag's Capture, Edit, Collage and privacy link, and its purchase panels and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;

    /**
     * A test may call this again to rebuild the screen, as pricesComeFromPreferencesElseDefaults
     * does after writing preferences.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(0);
        home = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle(400);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the raw visibility value; tests combine these bitwise, with VISIBLE being 0 and GONE
     * 8.
     */
    private int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * An 8x8 JPEG in a new temp file under the cache dir, returned as a file Uri.
     */
    private Uri image() throws Exception {
        File file = File.createTempFile("pick", ".jpg", main.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private Intent picked(int id, Uri... uris) {
        tap(id);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(uris.length > 1, pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent().setData(uris[0]);
        // For two images the result also carries ClipData holding both Uris in order, as a
        // multi-select picker returns them.
        if (uris.length > 1) {
            data.setClipData(ClipData.newRawUri(null, uris[0]));
            data.getClipData().addItem(new ClipData.Item(uris[1]));
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, data);
        idle(0);
        return pick;
    }

    @Test
    public void collageAndEditOpenTheirScreensWithLocalCopies() throws Exception {
        open();
        Uri a = image(), b = image();
        // Collage picks two images and starts SubActivity for the collage fragment with their
        // paths. The second path's length matches the second source, so order is kept.
        picked(R.id.btnCollage, a, b);
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(PhotoGridFragCollage.class.getName(), sub.getAction());
        ArrayList<String> paths = sub.getStringArrayListExtra("SELECTED_IMAGES");
        assertEquals(2, paths.size());
        assertEquals(new File(b.getPath()).length(), new File(paths.get(1)).length());

        // Edit opens EditFrag with a path that differs from the picked file but has the same
        // length, so it is a local copy.
        picked(R.id.btnEdit, a);
        EditFrag edit = (EditFrag) main.getSupportFragmentManager().findFragmentById(R.id.container);
        String path = edit.getArguments().getString("SELECTED_IMAGES");
        assertNotEquals(a.getPath(), path);
        assertEquals(new File(a.getPath()).length(), new File(path).length());
    }

    @Test
    public void captureAsksForTheCameraPermissionUnlessGranted() {
        open();
        tap(R.id.btnCapture);
        Object asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, and after a denial the screen stays on HomeFrag.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.btnCapture);
        // With the permission granted, no new request is made because the last request is still
        // the same object, and CameraFrag opens.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFrag);
    }

    @Test
    public void privacyLinkStartsABrowserOnlyWhereOneResolves() {
        open();
        tap(R.id.tvPrivacyPolicy);
        // No activity handles the link yet, so nothing starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
        tap(R.id.tvPrivacyPolicy);
        assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void pricesComeFromPreferencesElseDefaults() {
        open();
        // With no saved prices the defaults show. After the four keys are written and the screen
        // reopened, monthly fills update1month, monthly3 onemonths, yearly yearmonths and onetime
        // onetime.
        assertEquals("Upgrade now for only $ 2.03/month", text(R.id.update1month));
        assertEquals("$ 4.37 $ 12.48 $ 23.40", text(R.id.onemonths) + " " + text(R.id.yearmonths) + " " + text(R.id.onetime));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("monthly", "1 €")
                .putString("monthly3", "3 €").putString("yearly", "9 €").putString("onetime", "20 €").commit();
        open();
        assertEquals("Upgrade now for only 1 €/month", text(R.id.update1month));
        assertEquals("3 € 9 € 20 €", text(R.id.onemonths) + " " + text(R.id.yearmonths) + " " + text(R.id.onetime));
    }

    @Test
    public void unpaidRowsAskForTheirProductAndPanelsStay() throws Exception {
        open();
        final List<String> asked = new ArrayList<>();
        Field field = OneCameraApp.class.getDeclaredField("helper");
        field.setAccessible(true);
        // The private helper field is replaced by a subclass that records each product asked for
        // and reports no purchase.
        field.set(main.getApplication(), new BillingHelper(main) {
            @Override public boolean purchase(Activity activity, String product) {
                asked.add(product);
                return false;
            }
        });
        for (int id : new int[]{R.id.makepaymnet, R.id.onemonths, R.id.yearmonths, R.id.onetime})
            tap(id);
        // The four rows ask for PRODUCTS in order.
        assertEquals(Arrays.asList(OneCameraApp.PRODUCTS), asked);
        // The OR of the three visibilities is VISIBLE (0) only when each is 0, so all three stay
        // shown.
        assertEquals(View.VISIBLE, shown(R.id.paymentLayout) | shown(R.id.paymentLayout1) | shown(R.id.adView));

        // Cancel hides paymentLayout but leaves paymentLayout1 shown.
        tap(R.id.cancel);
        assertEquals(View.GONE, shown(R.id.paymentLayout));
        assertEquals(View.VISIBLE, shown(R.id.paymentLayout1));
    }

    @Test
    public void backHidesAShownPanelFirstThenFinishes() {
        open();
        // The first Back hides the shown panel without finishing, and the second finishes.
        main.onBackPressed();
        assertEquals(View.GONE, shown(R.id.paymentLayout));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aValidPurchaseHidesPanelsAndBannerOnResume() {
        open();
        OneCameraApp app = (OneCameraApp) main.getApplication();
        // Owning PRODUCTS[2], calling update, then pausing and resuming hides both panels and the
        // banner.
        app.getHelper().setPurchasedForTest(OneCameraApp.PRODUCTS[2]);
        app.update();
        controller.pause().resume();
        idle(0);
        // The AND is GONE (8) only if each value has bit 8 set, and of VISIBLE 0, INVISIBLE 4 and
        // GONE 8 only GONE has it.
        assertEquals(View.GONE, shown(R.id.paymentLayout) & shown(R.id.paymentLayout1) & shown(R.id.adView));
    }
}
