/*
 * Strobes the root layout of a full-screen activity. onCreate sets up the window and the stop
 * button, onResume reads the colour and starts the tick chain, and onPause removes it. The stop
 * button shows an interstitial before finishing. The isOn flag is shared by the ticks and survives
 * pause and resume, so a resumed strobe goes on from its last phase instead of starting dark
 * again.
 */
package com.quavatec.flashlight.ScreenView;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;

/**
 * Flashes the whole screen between the colour saved under "Color" (white when none) and black. A
 * 100 ms Handler loop drives it, and it runs only while the activity is resumed.
 */
public class StrobScreen extends MasterActivity implements View.OnClickListener {

    private RelativeLayout strobScreen;
    private Button stopStrobScreen;
    /**
     * Boxed flag that init sets to false; it must be set before the first tick, because negating a
     * null Boolean would throw on unboxing.
     */
    private Boolean isOn;
    private int color;
    private SharedPreferences settingsValues;
    Runnable mRunnable;
    Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_strob_screen);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        // When the key has never been saved, the default of true keeps the screen awake.
        if (settingsValues.getBoolean("KeepScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        init();
        setBackButtonId(getString(R.string.cms_back));
    }

    public void init() {

        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coresansa15thin.otf");

        // Starting dark means the first tick, 100 ms after resume, shows the colour.
        isOn = false;
        strobScreen = (RelativeLayout) findViewById(R.id.strob_screen_root);
        stopStrobScreen = (Button) findViewById(R.id.turn_off_strob_screen);
        stopStrobScreen.setTypeface(buttonTypeface);
        stopStrobScreen.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        stopStrobScreen.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        stopStrobScreen.setText(getResources().getString(R.string.screenlight_stop_button));
        stopStrobScreen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_strob_screen:
                // The strobe is not stopped here; only onPause removes the pending tick.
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
     * The handler and the runnable are created once and reused; removeCallbacks before posting
     * keeps a single tick chain. One on/off pair takes 200 ms.
     */
    private void runStrob() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    isOn = !isOn;
                    strobScreen.setBackgroundColor(isOn ? color : Color.BLACK);
                    // Each tick posts the next one, so the screen shows the colour at 100 ms,
                    // black at 200 ms, the colour at 300 ms, and so on.
                    mHandler.postDelayed(mRunnable, 100);
                }
            };
        }
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 100);
    }

    private void stopStrob() {
        if (mHandler != null && mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onPause() {
        // The ticks are removed before the superclass pause runs, so no tick can fire on a paused
        // screen.
        stopStrob();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a colour changed in settings while this screen was paused takes
        // effect when it returns.
        color = settingsValues.getInt("Color", Color.WHITE);
        runStrob();
    }
}
