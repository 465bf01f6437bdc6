/*
 * Shows the splash layout for two seconds, then opens MainActivity and finishes itself, so Back
 * does not return to the splash. The delayed task is posted on this activity's own Handler, which
 * onDestroy clears.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;

public class SplashPage extends BaseActivity {
    ImageView splashimage;
    /**
     * Delay in milliseconds before MainActivity is opened.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_screen);

        splashimage = (ImageView) findViewById(R.id.splashimage);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Open the main activity once the splash delay has passed.
                startActivityOpen();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay has passed opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Finishing right after the start removes the splash from the back stack.
     */
    void startActivityOpen(){
        Intent mainIntent = new Intent(SplashPage.this,MainActivity.class);
        SplashPage.this.startActivity(mainIntent);
        SplashPage.this.finish();
    }
}
