package com.quavatec.flashlight.FlashlightView;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The LED torch of the flashing modes. The camera is opened on first use, as Flashlight does, and
 * only on a device with a flash.
 */
class Torch {

    private final Activity activity;
    private final SurfaceView surfaceView;
    private Camera camera;

    Torch(Activity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    void set(boolean on) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            return;
        if (camera == null) {
            camera = Camera.open();
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Turns the torch off and releases the camera.
     */
    void release() {
        if (camera != null) {
            set(false);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
