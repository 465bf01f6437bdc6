/*
 * Hosts a fragment chosen from the intent's action, under a toolbar and above a banner ad. The ad
 * shows only without a valid purchase and with a working connection, and onRestart asks the
 * application to update. onActivityResult routes results by request code: picked images replace
 * the selected collage frame, an edit result hands the shared selectedFrame's bitmap to the
 * collage fragment, and code 20017 goes first to the application's helper.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.SoltaNia.BeautyCameraPhotoEditor.OneCameraApp;
import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

public class SubActivity extends BaseActivity {
    /**
     * Request code for results whose edited bitmap is read back from selectedFrame.
     */
    public static final int PHOTO_EDIT = 101;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    AdView adView;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so an action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        // Visibility is decided after the ad request is started, so a hidden view may still have
        // loaded an ad.
        showSubscriptionAdd();
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.themeColor));

        // The intent's action is passed to replaceFragment as the name of the fragment to show,
        // with the extras as its bundle.
        tag = getIntent().getAction();
        Bundle bundle = getIntent().getExtras();
        replaceFragment(tag, null, bundle);

    }


    /**
     * A valid purchase always hides the ad; otherwise showAdView decides by connectivity.
     */
    public void showSubscriptionAdd() {
        if (getValidPurchase())
            showAdView(false);
        else showAdView();
    }

    public void showAdView() {
        if (checkInternet())
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.GONE);
    }

    public void showAdView(boolean status) {
        if (status)
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.GONE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }


    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each picked URI is copied to a local .jpg path. An empty selection returns without
        // calling super. Any other result goes to super, which hands a fragment its own results.
        if (resultCode == RESULT_OK && requestCode == PhotoGridFragCollage.REQUEST_REPLACE) {
            // Matisse returns the URIs the user picked in its gallery.
            List<Uri> uris = Matisse.obtainResult(data);
            final ArrayList<String> stringArrayList = new ArrayList<>();
            for (Uri uri : uris) {
                String p = ImageUtility.getInstance().selectedImage(this, uri, ".jpg");
                stringArrayList.add(p);
            }
            if (stringArrayList == null || stringArrayList.size() <= 0)
                return;
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("SELECTED_IMAGES", stringArrayList);
            // The collage fragment is looked up by its class-name tag; if it is absent, no frame
            // is replaced.
            PhotoGridFragCollage frag = (PhotoGridFragCollage) getSupportFragmentManager().findFragmentByTag(PhotoGridFragCollage.class.getName());
            if (frag != null)
                frag.changeImage(stringArrayList);
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && requestCode == PHOTO_EDIT) {
            PhotoGridFragCollage frag = (PhotoGridFragCollage) getSupportFragmentManager().findFragmentByTag(PhotoGridFragCollage.class.getName());
            if (frag != null) {
                // selectedFrame is the shared BaseActivity field set when a frame was tapped; it
                // is cleared once its bitmap has been handed over.
                frag.changeImage(selectedFrame.bitmap);
                selectedFrame = null;
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 20017) {
            // The helper reports whether it handled the result; only results it leaves unhandled
            // reach super.
            boolean b = ((OneCameraApp) getApplication()).getHelper().handleActivityResult(requestCode, resultCode, data);
            if (!b) super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Purchase state is held by the application, not by this activity.
     */
    public boolean getValidPurchase() {
        return ((OneCameraApp) getApplication()).getPurchaseValid();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ((OneCameraApp) getApplication()).update();
    }
}
