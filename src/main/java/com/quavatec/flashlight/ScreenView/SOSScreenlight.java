/*
 * Flashes the whole screen black and white once in an SOS rhythm, then stops on black. onCreate
 * calls runSOS, which starts a background thread that steps through sosarray. At each step the
 * thread posts a colour change to the UI thread through updateColor and sleeps for that step's
 * length in milliseconds. It then flips isOn and advances position. The thread and the posted UI
 * work share isOn, position and isRunning. The stop button finishes the activity after an
 * interstitial closes.
 */
package com.quavatec.flashlight.ScreenView;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;

public class SOSScreenlight extends MasterActivity implements View.OnClickListener {

    private RelativeLayout sosscreenlight;
    private Button stopSOSScreenlight;
    private Boolean isRunning;
    private Boolean isOn;
    /**
     * Step lengths in ms, 19 steps. Since isOn starts true, even indices are black and odd ones
     * white. Traced through, the white steps last 300, 300 and 300, then 900, 900 and 900, then
     * 300, 300 and 300: three short, three long, then three short flashes with black gaps. One
     * full pass takes 2400 + 6300 + 1800 = 10500 ms.
     */
    private int sosarray[]= { 900 , 300 , 300, 300 , 300 ,300 ,900 ,900 ,900 ,900 ,900 ,900 ,900 ,300 ,300 ,300 ,300, 300 , 300};
    private int position;
    private SharedPreferences settingsValues;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sosscreenlight);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        settingsValues = getSharedPreferences("Settings" , MODE_PRIVATE );
        if (settingsValues.getBoolean("KeepScreenOn" , true )){
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        init();
        setClickListeners();
        runSOS();
        setBackButtonId(getString(R.string.cms_back));
    }
    
    public void init(){

        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(),"fonts/coresansa15thin.otf");

        isRunning = false;
        // With isOn true, the first step paints black.
        isOn = true;
        position = 0;

        sosscreenlight = (RelativeLayout) findViewById(R.id.activity_sosscreenlight);
        stopSOSScreenlight = (Button) findViewById(R.id.turn_off_sos_screenlight);
        stopSOSScreenlight.setTypeface(buttonTypeface);
        stopSOSScreenlight.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        stopSOSScreenlight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        stopSOSScreenlight.setText(getResources().getString(R.string.screenlight_stop_button));

    }

    private void setClickListeners() {
        stopSOSScreenlight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_sos_screenlight:
                showInterstitial(getString(R.string.cms_back), new IOnInterstitialClosedListener() {
                    @Override
                    public void interstitialClosed() {
                        finish();
                    }
                });
                break;
        }
    }

    private void runSOS() {
        isRunning=true;
        isOn=true;
        new Thread(new Runnable() {
            public void run() {

                // The loop ends after the last step or on interruption; onPause, onResume and
                // onStop do not change isRunning.
                while(isRunning) {
                    // updateColor only posts the change, so it lands on the UI thread at about the
                    // start of this step's sleep.
                    updateColor();
                    try {
                        Thread.sleep(sosarray[position]);
                    } catch (InterruptedException e) {
                        // An interrupt stops the loop, but this pass still flips isOn and moves
                        // position before the while check exits.
                        isRunning=false;
                    }
                    isOn=!isOn;
                    // After index 18 the loop stops and position returns to 0, so a later runSOS
                    // replays from the start; runSOS also sets isOn back to true.
                    if(position < sosarray.length - 1){
                        position ++ ;
                    }else{
                        isRunning=false;
                        position = 0;
                    }
                }
            }
        }).start();
    }

    private void updateColor(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // True paints black and false paints white, so the screen is lit only on the odd
                // steps.
                if (isOn)
                {
                    sosscreenlight.setBackgroundColor(Color.BLACK);
                }
                else
                {
                    sosscreenlight.setBackgroundColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * True when the device reports no hardware back key or no hardware home key.
     */
    public boolean isNavigationBarAvailable() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (!hasBackKey || !hasHomeKey) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sticky immersive flags hide the system bars each time the window gains focus on such
        // devices.
        if (hasFocus && isNavigationBarAvailable()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onStop() {

        super.onStop();
    }
    
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
