package com.SoltaNia.BeautyCameraPhotoEditor.baseclass;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.model.Frame;
import com.SoltaNia.BeautyCameraPhotoEditor.ui.BaseCollageFragment1;
import com.SoltaNia.BeautyCameraPhotoEditor.ui.EditFragCrop;
import com.SoltaNia.BeautyCameraPhotoEditor.ui.MainFrag;
import com.SoltaNia.BeautyCameraPhotoEditor.ui.SubActivity;

/**
 * Shared screen plumbing: fragments by class-name tag in R.id.container, SubActivity launches and
 * the done item of the options menu.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The collage frame last tapped. EditFragCrop crops its bitmap and SubActivity hands the
     * result back to the collage.
     */
    public static Frame selectedFrame;
    private boolean menuDone;
    private boolean saveButton;

    /**
     * The tag is the fragment's class name; the fragment goes on the back stack only when
     * backStackName is not null.
     */
    public void replaceFragment(String tag, String backStackName, Bundle bundle) {
        Fragment fragment = Fragment.instantiate(this, tag, bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag);
        if (backStackName != null)
            transaction.addToBackStack(backStackName);
        transaction.commit();
    }

    public void launchSubActivity(String tag, Bundle bundle) {
        startActivity(getSubActivityIntent(tag, bundle));
    }

    public void launchSubActivityForResult(String tag, Bundle bundle, int requestCode) {
        startActivityForResult(getSubActivityIntent(tag, bundle), requestCode);
    }

    /**
     * SubActivity shows the fragment named by the action, with the extras as its arguments.
     */
    private Intent getSubActivityIntent(String tag, Bundle bundle) {
        Intent intent = new Intent(this, SubActivity.class);
        intent.setAction(tag);
        if (bundle != null)
            intent.putExtras(bundle);
        return intent;
    }

    public void showMenuDone(boolean show) {
        menuDone = show;
        invalidateOptionsMenu();
    }

    /**
     * When set, the done item saves a MainFrag collage instead of calling onDoneClick().
     */
    public void setSaveButton(boolean save) {
        saveButton = save;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem done = menu.findItem(R.id.action_done);
        if (done != null)
            done.setVisible(menuDone);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // The done item acts on the fragment shown in the container.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (saveButton && fragment instanceof MainFrag)
                ((MainFrag) fragment).onSaveClick();
            else if (fragment instanceof EditFragCrop)
                ((EditFragCrop) fragment).onDoneClick();
            else if (fragment instanceof BaseCollageFragment1)
                ((BaseCollageFragment1) fragment).onDoneClick();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean checkInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
