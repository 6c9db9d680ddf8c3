/*
 * Runs the torch strobe from a Handler on the main thread: onResume starts the tick chain through
 * runStrob, while onPause and the stop button end it through stopStrob. isOn is the phase shared
 * by the tick and stopStrob. Torch owns the camera, opening it on the first tick and giving it
 * back in release.
 */
package com.quavatec.flashlight.FlashlightView;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;

/**
 * Strobes the LED torch: a 100 ms Handler loop switches it on and off while the activity is
 * resumed. The torch goes off and the camera is released on stop or pause.
 */
public class StrobFlashlight extends MasterActivity implements View.OnClickListener {

    private Button stopStrobFlashlight;
    /**
     * Torch.release clears its camera, so the first tick after a resume opens it again.
     */
    private Torch torch;
    /**
     * Starts false and is reset to false on stop, so the first tick of every run lights the torch.
     */
    private Boolean isOn;
    private SharedPreferences settingsValues;
    Runnable mRunnable;
    Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_strob_flashlight);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        if (settingsValues.getBoolean("KeepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        init();
        setBackButtonId(getString(R.string.cms_back));
    }

    public void init() {

        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coresansa15thin.otf");

        isOn = false;
        // Torch sets its camera preview onto this surface before changing the flash mode.
        torch = new Torch(this, (SurfaceView) findViewById(R.id.strob_flashlight_surface));
        stopStrobFlashlight = (Button) findViewById(R.id.turn_off_strob_flashlight);
        stopStrobFlashlight.setTypeface(buttonTypeface);
        stopStrobFlashlight.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        stopStrobFlashlight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        stopStrobFlashlight.setText(getResources().getString(R.string.screenlight_stop_button));
        stopStrobFlashlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_strob_flashlight:
                // The torch is switched off and the camera released before the interstitial shows;
                // the later onPause calls stopStrob again, which then finds nothing to remove or
                // release.
                stopStrob();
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

    /**
     * One tick flips the torch and reschedules itself, so one on/off pair takes 200 ms.
     */
    private void runStrob() {
        if (mHandler == null) {
            // A Handler made with no looper argument uses the current thread's looper, here the
            // main thread, so every tick runs on the UI thread.
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    isOn = !isOn;
                    torch.set(isOn);
                    mHandler.postDelayed(mRunnable, 100);
                }
            };
        }
        // Clearing earlier posts first means a repeated call leaves one tick chain, not two
        // running at double speed.
        mHandler.removeCallbacks(mRunnable);
        // The first tick waits 100 ms, so the torch stays dark for that long after resume.
        mHandler.postDelayed(mRunnable, 100);
    }

    /**
     * Stops the loop, turns the torch off and releases the camera.
     */
    private void stopStrob() {
        if (mHandler != null && mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
        isOn = false;
        torch.release();
    }

    @Override
    public void onPause() {
        // The loop must end before the camera goes: a tick after release would call Torch.set,
        // which reopens the camera.
        stopStrob();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        runStrob();
    }
}
