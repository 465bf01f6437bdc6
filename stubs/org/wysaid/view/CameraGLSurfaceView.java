// Stand-in for the GPU filter library's camera preview: no camera and no GL. It keeps the filter
// it is given, and a picture is a plain frame of the preset picture size.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraGLSurfaceView extends SurfaceView {
    private boolean backForward;
    private int pictureWidth = 480, pictureHeight = 640;
    private String filterConfig = "";
    private float filterIntensity = 1f;
    private String pictureConfig;
    private float pictureIntensity;
    private OnCreateCallback createCallback;
    private boolean paused;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True opens the back camera, false the front one. */
    public void presetCameraForward(boolean backForward) {
        this.backForward = backForward;
    }

    /** Nothing is recorded here; the size is accepted. */
    public void presetRecordingSize(int width, int height) {
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        pictureWidth = width;
        pictureHeight = height;
    }

    /** Nothing is shown here, so the fit changes nothing. */
    public void setFitFullView(boolean fit) {
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    public String getFilterConfig() {
        return filterConfig;
    }

    public float getFilterIntensity() {
        return filterIntensity;
    }

    /** The config and intensity the last picture was taken with. */
    public String getPictureConfig() {
        return pictureConfig;
    }

    public float getPictureIntensity() {
        return pictureIntensity;
    }

    public void switchCamera() {
        backForward = !backForward;
    }

    public boolean isCameraBackForward() {
        return backForward;
    }

    /**
     * Only the back camera has a flash. It takes auto, on, off and torch; like many devices it has
     * no red-eye reduction, so that mode and any other is refused.
     */
    public boolean setFlashLightMode(String mode) {
        if (!backForward) return false;
        return Camera.Parameters.FLASH_MODE_AUTO.equals(mode) || Camera.Parameters.FLASH_MODE_ON.equals(mode)
                || Camera.Parameters.FLASH_MODE_OFF.equals(mode) || Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }

    /** Sounds the shutter, then posts a picture taken with the given filter. */
    public void takePicture(TakePictureCallback callback, Camera.ShutterCallback shutterCallback,
                            String config, float intensity, boolean isFrontMirror) {
        pictureConfig = config;
        pictureIntensity = intensity;
        if (shutterCallback != null) shutterCallback.onShutter();
        takeShot(callback);
    }

    /** Posts a frame of the preset picture size, filled with one plain colour. */
    public void takeShot(final TakePictureCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        post(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(bitmap);
            }
        });
    }

    /** The callback hears createOver(true) once the view is attached, and again after each pause. */
    public void setOnCreateCallback(OnCreateCallback callback) {
        createCallback = callback;
        postCreated();
    }

    private void postCreated() {
        post(new Runnable() {
            @Override
            public void run() {
                if (createCallback != null) createCallback.createOver(true);
            }
        });
    }

    /** Nothing is held, so the release is immediate. */
    public void release(ReleaseOKCallback callback) {
        if (callback != null) callback.releaseOK();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        if (paused) {
            paused = false;
            postCreated();
        }
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bitmap);
    }

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }
}
