/*
 * Lets the user crop, flip and rotate the bitmap held in BaseActivity.selectedFrame with a
 * CropImageView, then writes the cropped result back to that same shared field and finishes the
 * host with RESULT_OK. ButterKnife binds the views in onCreateView, and onViewCreated then loads
 * the shared bitmap, keeping it in photo as the base for flips. Loading and cropping run
 * asynchronously through the two callbacks, which hide the progress bar on success and on error.
 * The done button and onDoneClick both start the crop.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;

public class EditFragCrop extends Fragment {

  private static final String PROGRESS_DIALOG = "ProgressDialog";
  /**
   * Bound by ButterKnife.bind in onCreateView, so these are null before that call.
   */
  @BindView(R.id.cropImageView) CropImageView mCropView;
  @BindView(R.id.layout_root) RelativeLayout mRootLayout;
  @BindView(R.id.progressBar) ProgressBar progressBar;

  private static final int REQUEST_PICK_IMAGE = 10011;
  private static final int REQUEST_SAF_PICK_IMAGE = 10012;

  /**
   * The unflipped source taken from selectedFrame; it is never changed here, so it never includes
   * turns made through rotateImage.
   */
  Bitmap photo;
  static final int FLIP_VERTICAL = 1;
  static final int FLIP_HORIZONTAL = 2;
  // Toggle state shared by both flip buttons: the flip shown now, or 0 for none
  int flipState = 0;
  /**
   * Used for picks delivered to onActivityResult; both outcomes only hide the progress bar.
   */
  private final LoadCallback mLoadCallback = new LoadCallback() {
    @Override public void onSuccess() {
      dismissProgress();
    }

    @Override public void onError() {
      dismissProgress();
    }
  };
  /**
   * On success the cropped bitmap replaces the shared selectedFrame bitmap, and the host gets
   * RESULT_OK with an empty intent.
   */
  private final CropCallback mCropCallback = new CropCallback() {
    @Override public void onSuccess(Bitmap cropped) {
      dismissProgress();
      // A crop that ends after the screen is gone is dropped.
      if (getActivity() == null) return;
      BaseActivity.selectedFrame.bitmap = cropped;
      Intent intent = new Intent();
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().supportFinishAfterTransition();
    }

    @Override public void onError() {
      dismissProgress();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps photo and flipState across configuration changes, while the
    // view is rebuilt each time.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

    // The host must cast to both BaseActivity and SubActivity, or the calls below throw
    // ClassCastException.
    View view = inflater.inflate(R.layout.frag_edit_crop, null, false);
    ((BaseActivity) getActivity()).getSupportActionBar().show();
    ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.crop);
    ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((SubActivity) getActivity()).showMenuDone(true);
    ((BaseActivity) getActivity()).setSaveButton(false);
    ((SubActivity) getActivity()).showSubscriptionAdd();
    ButterKnife.bind(EditFragCrop.this, view);

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Loads only when the view holds no bitmap, so an image already set is not replaced by the
    // shared one.
    if (mCropView.getImageBitmap() == null) {
      photo = BaseActivity.selectedFrame.bitmap;
      mCropView.setImageBitmap(BaseActivity.selectedFrame.bitmap);
    }
  }

  /**
   * Only the two pick request codes with RESULT_OK start a load; any other result is ignored. The
   * SAF branch passes the whole intent to ensureUriPermission, which returns the Uri to load.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);
    if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
      showProgress();
      mCropView.startLoad(result.getData(), mLoadCallback);
    } else if (requestCode == REQUEST_SAF_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
      showProgress();
      mCropView.startLoad(Utils.ensureUriPermission(getActivity(), result), mLoadCallback);
    }
  }


  public void cropImage() {
    showProgress();
    // No save Uri or save callback is given, so the result reaches only mCropCallback as a bitmap.
    mCropView.startCrop(null, mCropCallback, null);
  }

  public void showProgress() {
    if(progressBar.getVisibility()!= View.VISIBLE)
      progressBar.setVisibility(View.VISIBLE);
  }

  public void dismissProgress() {
    // Callbacks can arrive after the fragment has left its activity; then the bar is left as it
    // is.
    if (getActivity() != null) {
      if(progressBar.getVisibility()!=View.GONE)
        progressBar.setVisibility(View.GONE);
    }
  }

  public Uri createSaveUri() {
    // Every call names the same file, "cropped", in the app cache directory.
    return Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
  }


  @OnClick({ R.id.buttonFree, R.id.button1_1, R.id.button3_4, R.id.button4_3, R.id.button9_16,
      R.id.button16_9, R.id.buttonCustom, R.id.vflip, R.id.hflip, R.id.buttonRotateLeft,
      R.id.buttonRotateRight, R.id.buttonDone }) void onClick(View v) {
    // Ratio buttons only change the crop frame's shape; the custom button fixes it at 7:5.
    switch (v.getId()) {
      case R.id.buttonDone:
        cropImage();
        break;
      case R.id.buttonFree:
        mCropView.setCropMode(CropImageView.CropMode.FREE);
        break;
      case R.id.button1_1:
        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
        break;
      case R.id.button3_4:
        mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        break;
      case R.id.button4_3:
        mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
        break;
      case R.id.button9_16:
        mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        break;
      case R.id.button16_9:
        mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        break;
      case R.id.buttonCustom:
        mCropView.setCustomRatio(7, 5);
        break;
      case R.id.vflip:
        // Both flip buttons share flipState. Each press builds the new image from photo, not from
        // the displayed bitmap, so flips replace each other instead of stacking, and a second press
        // of the same button restores photo.
        if (flipState != FLIP_VERTICAL) {
          mCropView.setImageBitmap(flip(photo, FLIP_VERTICAL, 1));
          flipState = FLIP_VERTICAL;
        } else {
          mCropView.setImageBitmap(flip(photo, FLIP_VERTICAL, 2));
          flipState = 0;
        }
        break;
      case R.id.hflip:
        // Example: after vflip, flipState is 1; pressing hflip builds from photo again, so the
        // result is mirrored left to right only and flipState becomes 2.
        if (flipState != FLIP_HORIZONTAL) {
          mCropView.setImageBitmap(flip(photo, FLIP_HORIZONTAL, 1));
          flipState = FLIP_HORIZONTAL;
        } else {
          mCropView.setImageBitmap(flip(photo, FLIP_HORIZONTAL, 2));
          flipState = 0;
        }

        break;
      case R.id.buttonRotateLeft:
        mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
        break;
      case R.id.buttonRotateRight:
        mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        break;
    }
  }

  // type is FLIP_VERTICAL or FLIP_HORIZONTAL; check 1 mirrors, any other check keeps src unmirrored
  public static Bitmap flip(Bitmap src, int type, int check) {
    Matrix matrix = new Matrix();
    if (type == FLIP_VERTICAL) {
      if (check == 1) {
        matrix.preScale(1.0f, -1.0f);
      } else {
        matrix.preScale(1.0f, 1.0f);
      }
    } else if (type == FLIP_HORIZONTAL) {
      if (check == 1) {
        matrix.preScale(-1.0f, 1.0f);
      } else {
        matrix.preScale(1.0f, 1.0f);
      }
    } else {
      // Any other type returns null without touching src.
      return null;
    }
    // createBitmap shifts the mirrored bounds back into place, so a 400x300 source comes out
    // 400x300, upside down for a vertical flip.
    return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
  }

  /**
   * Same action as the done button, for callers outside the click binding.
   */
  public void onDoneClick(){
    cropImage();
  }
}
