// Stand-in for the GPU filter library's shared camera device: no device is ever opened here.
package org.wysaid.camera;

public class CameraInstance {
    private static CameraInstance instance;

    private CameraInstance() {
    }

    public static synchronized CameraInstance getInstance() {
        if (instance == null) instance = new CameraInstance();
        return instance;
    }

    /** Nothing is open, so there is nothing to stop. */
    public void stopCamera() {
    }
}
