/*
 * A single test walks from the splash through MainActivity to HomeFrag, stepping the main looper
 * by hand so the splash delay can be bracketed.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.SoltaNia.BeautyCameraPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start: the splash opens MainActivity after 2 s, which shows HomeFrag. With -Dscreenshot=PATH the
 * screen is saved there as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensHome() throws Exception {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        // Nothing has started at 1900 ms and MainActivity has started by 2100 ms, which brackets
        // the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it starts the way the splash
        // launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            View screen = main.getWindow().getDecorView();
            // The decor view has its size because setup has already run layout.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
