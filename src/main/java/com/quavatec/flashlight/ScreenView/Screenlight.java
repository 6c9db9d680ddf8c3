/*
 * Lights the screen in one colour behind a stop button that closes through an interstitial.
 * onCreate sets up the window and the button once, and keeps the "Settings" preferences that
 * onResume reads.
 */
package com.quavatec.flashlight.ScreenView;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;

/**
 * Lights the whole screen in the colour saved under "Color" in Settings, white when none is saved.
 * The colour is read on every resume, so a new pick shows.
 */
public class Screenlight extends MasterActivity implements View.OnClickListener {

    /**
     * The root layout; its background colour is the light itself.
     */
    private RelativeLayout screenlight;
    private Button stopScreenlight;
    private SharedPreferences settingsValues;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screenlight);

        // These two flags together hide the status bar so the colour fills the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Kept as a field because onResume reads the colour from it each time.
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        if (settingsValues.getBoolean("KeepScreenOn", true)) {
            // A stored true or a missing key keeps the screen on; a stored false leaves the normal
            // timeout.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        init();
        setBackButtonId(getString(R.string.cms_back));
    }

    public void init() {

        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coresansa15thin.otf");

        screenlight = (RelativeLayout) findViewById(R.id.screenlight_root);
        stopScreenlight = (Button) findViewById(R.id.turn_off_screenlight);
        stopScreenlight.setTypeface(buttonTypeface);
        stopScreenlight.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        // Pixel units, since getDimension has already converted the dimension to pixels.
        stopScreenlight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        stopScreenlight.setText(getResources().getString(R.string.screenlight_stop_button));
        stopScreenlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_screenlight:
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

    @Override
    public void onResume() {
        super.onResume();
        // The stored int is an ARGB colour used as is, so 0xFFFF0000 gives opaque red; with no
        // stored value the screen is white.
        screenlight.setBackgroundColor(settingsValues.getInt("Color", Color.WHITE));
    }
}
