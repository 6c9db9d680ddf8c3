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
 * Flashes the LED torch in the SOS pattern of SOSScreenlight, repeating it while the activity is
 * resumed. The torch goes off and the camera is released on stop or pause.
 */
public class SOSFlashlight extends MasterActivity implements View.OnClickListener {

    private Button stopSOSFlashlight;
    private Torch torch;
    private SharedPreferences settingsValues;
    /**
     * The 19 phase durations in ms of SOSScreenlight. The torch is lit on odd indexes (the white
     * phases there) and dark on even ones.
     */
    private int sosarray[] = {900, 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300};
    private int position;
    Runnable mRunnable;
    Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sos_flashlight);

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

        torch = new Torch(this, (SurfaceView) findViewById(R.id.sos_flashlight_surface));
        stopSOSFlashlight = (Button) findViewById(R.id.turn_off_sos_flashlight);
        stopSOSFlashlight.setTypeface(buttonTypeface);
        stopSOSFlashlight.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        stopSOSFlashlight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        stopSOSFlashlight.setText(getResources().getString(R.string.screenlight_stop_button));
        stopSOSFlashlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_sos_flashlight:
                stopSOS();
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
     * Each tick sets the torch for the current phase and schedules the next after its duration;
     * after the last entry the pattern starts again at 0.
     */
    private void runSOS() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    torch.set(position % 2 == 1);
                    int duration = sosarray[position];
                    position = (position + 1) % sosarray.length;
                    mHandler.postDelayed(mRunnable, duration);
                }
            };
        }
        position = 0;
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    /**
     * Stops the loop, turns the torch off and releases the camera.
     */
    private void stopSOS() {
        if (mHandler != null && mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
        torch.release();
    }

    @Override
    public void onPause() {
        stopSOS();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        runSOS();
    }
}
