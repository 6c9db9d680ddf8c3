/*
 * Shows a full-screen live camera picture with one button that leaves through an interstitial. The
 * surface callbacks keep surfaceReady and the lifecycle methods own the camera. startPreview is
 * reached from whichever of surfaceCreated and onResume happens second, so either order works. The
 * "Settings" preferences decide whether the screen stays lit.
 */
package com.quavatec.flashlight;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;

/**
 * Shows the camera preview full screen. The camera is opened in onResume and released in onPause;
 * the preview starts once both the camera and the surface exist.
 */
public class CameraView extends MasterActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Null whenever the activity is paused; surfaceCreated tests it to learn whether onResume has
     * already opened the camera.
     */
    private Camera camera;
    private Button turnOff;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it so the preview is never
     * aimed at a surface that does not exist yet.
     */
    private boolean surfaceReady;
    private SharedPreferences settingsValues;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_view);

        // Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN together hide the status
        // bar over the preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        // The default is true, so a settings file without the key keeps the screen on.
        if (settingsValues.getBoolean("KeepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        init();
        setBackButtonId(getString(R.string.cms_back));
    }

    public void init() {

        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coresansa15thin.otf");

        surfaceView = (SurfaceView) findViewById(R.id.camera_view_surface);
        surfaceHolder = surfaceView.getHolder();
        // Without this registration surfaceReady would never change and the preview would never
        // start.
        surfaceHolder.addCallback(this);

        turnOff = (Button) findViewById(R.id.turn_off_camera_view);
        turnOff.setTypeface(buttonTypeface);
        turnOff.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        // COMPLEX_UNIT_PX because getDimension already returns pixels; passing sp here would scale
        // the size a second time.
        turnOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        turnOff.setText(getResources().getString(R.string.screenlight_stop_button));
        turnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_camera_view:
                // The screen closes only after the interstitial has been dismissed.
                showInterstitial(getString(R.string.cms_back), new IOnInterstitialClosedListener() {
                    @Override
                    public void interstitialClosed() {
                        finish();
                    }
                });
                break;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no argument Camera.open() opens the first back-facing camera.
        camera = Camera.open();
        // The surface survives a pause that does not stop the activity, so the preview restarts here.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The preview stops before release and the field is cleared, so a surfaceCreated after
            // the pause cannot start a preview on a released camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }
}
