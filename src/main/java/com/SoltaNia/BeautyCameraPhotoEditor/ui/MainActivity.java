package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.SoltaNia.BeautyCameraPhotoEditor.OneCameraApp;
import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;

import billing.BillingHelper;

/**
 * Main screen: HomeFrag first, then the camera, the editor and the camera's collage in
 * R.id.container, below a toolbar and above a banner ad.
 */
public class MainActivity extends BaseActivity {
    // Request codes apart from PhotoGridFragCollage.REQUEST_REPLACE, SubActivity.PHOTO_EDIT and
    // BillingHelper.REQUEST_CODE.
    public static final int REQUEST_EDIT = 201;
    public static final int REQUEST_COLLAGE = 202;
    public static final int REQUEST_CAMERA_PERMISSION = 203;
    // The largest layouts hold four photos.
    private static final int MAX_COLLAGE_IMAGES = 4;
    private OneCameraApp app;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (OneCameraApp) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.themeColor));
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        showSubscriptionAdd();
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
            replaceFragment(HomeFrag.class.getName(), null, null);
    }

    public void showAdView(boolean status) {
        adView.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * A valid purchase always hides the ad. Otherwise it shows only while online.
     */
    public void showSubscriptionAdd() {
        showAdView(!getValidPurchase() && checkInternet());
    }

    public boolean getValidPurchase() {
        return app.getPurchaseValid();
    }

    /**
     * Asks the billing helper for product i of OneCameraApp.PRODUCTS, then re-reads the purchases.
     */
    public void setPrompt(int i) {
        app.getHelper().purchase(this, OneCameraApp.PRODUCTS[i]);
        app.update();
    }

    /**
     * "CAMERA" opens CameraFrag once the camera permission is granted (asking for it first);
     * "EDIT" picks one image for EditFrag; "COLLAGE" picks up to four for PhotoGridFragCollage.
     */
    public void checkPermission(String type) {
        switch (type) {
            case "CAMERA":
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    openCamera();
                else
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                break;
            case "EDIT":
                Matisse.from(this).maxSelectable(1).forResult(REQUEST_EDIT);
                break;
            case "COLLAGE":
                Matisse.from(this).maxSelectable(MAX_COLLAGE_IMAGES).forResult(REQUEST_COLLAGE);
                break;
        }
    }

    private void openCamera() {
        replaceFragment(CameraFrag.class.getName(), CameraFrag.class.getName(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BillingHelper.REQUEST_CODE
                && app.getHelper().handleActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_EDIT) {
            ArrayList<String> paths = copyPickedImages(data, 1);
            if (paths.isEmpty())
                return;
            Bundle bundle = new Bundle();
            bundle.putString("SELECTED_IMAGES", paths.get(0));
            replaceFragment(EditFrag.class.getName(), EditFrag.class.getName(), bundle);
        } else if (requestCode == REQUEST_COLLAGE) {
            ArrayList<String> paths = copyPickedImages(data, MAX_COLLAGE_IMAGES);
            if (paths.isEmpty())
                return;
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("SELECTED_IMAGES", paths);
            launchSubActivity(PhotoGridFragCollage.class.getName(), bundle);
        }
    }

    /**
     * Copies at most max picked images to local .jpg files; one that cannot be read is skipped.
     */
    private ArrayList<String> copyPickedImages(Intent data, int max) {
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : Matisse.obtainResult(data)) {
            if (paths.size() == max)
                break;
            String path = ImageUtility.getInstance().selectedImage(this, uri, ".jpg");
            if (path != null)
                paths.add(path);
        }
        return paths;
    }

    /**
     * Shows the camera's shots as a collage in the layout with that id. The list is copied, as
     * CameraFrag clears its own.
     */
    public void goToMainFrag(ArrayList<String> paths, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("SELECTED_IMAGES", new ArrayList<>(paths));
        bundle.putInt("id", layoutId);
        replaceFragment(MainFrag.class.getName(), MainFrag.class.getName(), bundle);
    }

    @Override
    public void onBackPressed() {
        // Home, camera and editor handle Back themselves; other fragments pop the back stack.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof HomeFrag)
            ((HomeFrag) fragment).onBackPressed();
        else if (fragment instanceof CameraFrag)
            ((CameraFrag) fragment).onBackPressed();
        else if (fragment instanceof EditFrag)
            ((EditFrag) fragment).onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        app.update();
    }
}
