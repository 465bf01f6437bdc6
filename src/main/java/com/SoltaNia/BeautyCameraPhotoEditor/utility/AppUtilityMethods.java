/*
 * Holds the app's shared screen, sharing and keyboard helpers behind a lazily created singleton
 * that keeps no other state. Every share method builds its intent in shareIntent, which turns the
 * file path into a FileProvider content Uri with read access granted. shareImage hands that intent
 * to the system chooser. The per-app methods pin it to one package through shareImageWith, which
 * first checks that the package can handle the intent and otherwise shows a message.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.SoltaNia.BeautyCameraPhotoEditor.R;

import java.io.File;

/**
 * Screen metrics, sharing and keyboard helpers.
 */
public class AppUtilityMethods {
    private static AppUtilityMethods instance;

    public static AppUtilityMethods getInstance() {
        if (instance == null)
            instance = new AppUtilityMethods();
        return instance;
    }

    public DisplayMetrics getDisplayMatrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills a new metrics object from the activity window's default display, so the values
        // describe that display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * The theme's action bar height in pixels, 0 when the theme defines none.
     */
    public int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveAttribute follows references to reach the final value, and returns false when the
        // theme lacks the attribute, which gives 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        return 0;
    }

    /**
     * Offers the image to any app that takes it, through the system chooser.
     */
    public void shareImage(Activity activity, String path, View view) {
        // A null title leaves the chooser to show its default heading.
        activity.startActivity(Intent.createChooser(shareIntent(activity, path), null));
    }

    public void shareImageOnInstagram(Activity activity, String path, View view) {
        shareImageWith(activity, path, view, "com.instagram.android", "Instagram");
    }

    public void shareImageOnWhatsApp(Activity activity, String path, View view) {
        shareImageWith(activity, path, view, "com.whatsapp", "WhatsApp");
    }

    public void shareImageOnFacebook(Activity activity, String path, View view) {
        shareImageWith(activity, path, view, "com.facebook.katana", "Facebook");
    }

    public void shareImageOnTwitter(Activity activity, String path, View view) {
        shareImageWith(activity, path, view, "com.twitter.android", "Twitter");
    }

    public void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends the image to one app; when it is not installed, says so on the view.
     */
    private void shareImageWith(Activity activity, String path, View view, String packageName, String appName) {
        Intent intent = shareIntent(activity, path);
        intent.setPackage(packageName);
        // resolveActivity returns null when no activity in that package handles a JPEG send,
        // meaning the app is absent or cannot take it.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            return;
        }
        // appName fills the string's format argument, so the message names the missing app.
        String message = activity.getString(R.string.appNotInstalled, appName);
        // A Snackbar needs a view to attach to, so the message falls back to a Toast without one.
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A JPEG send intent with a content Uri from the app's FileProvider and read access granted.
     */
    private Intent shareIntent(Context context, String path) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app; FileProvider throws IllegalArgumentException for a file outside
        // its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type is always JPEG, whatever the file at path holds.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
