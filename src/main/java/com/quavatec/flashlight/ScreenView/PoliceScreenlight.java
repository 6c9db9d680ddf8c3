/*
 * Turns the screen into a police light. Two halves show blue and red in turn, with black blinks,
 * driven by a Handler loop on the main thread that ticks every 125 ms. onResume starts the loop
 * through runPolice and onPause cancels it through stopPolice, so it runs only while the activity
 * is in the foreground. Each tick calls updateColor, which reads isOn and policeCounter, and then
 * flips isOn. The counter advances only on on-ticks and cycles from 0 to 32, choosing the colour
 * order and which half is blanked. The stop button finishes the activity once an interstitial
 * closes.
 */
package com.quavatec.flashlight.ScreenView;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;

public class PoliceScreenlight extends MasterActivity implements View.OnClickListener {

    private RelativeLayout firstscreen;
    private LinearLayout secondscreen;
    private Button turnOff;
    private Boolean isRunning;
    private Boolean isOn;
    /**
     * Number of on-ticks in the current cycle, from 0 to 32; updateColor resets it after 32.
     */
    private int policeCounter;
    private SharedPreferences settingsValues;
    Runnable mRunnable;
    Handler mHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policescreenlight);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        if (settingsValues.getBoolean("KeepScreenOn" , true )){
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
     
        init();
        setClickListeners();
        setBackButtonId(getString(R.string.cms_back));
        
    }
    
    public void init(){

        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(),"fonts/coresansa15thin.otf");

        isRunning = false;
        // The first tick is therefore an off-tick.
        isOn = false;
        policeCounter = 0;


        firstscreen = (RelativeLayout) findViewById(R.id.firstscreen);
        secondscreen = (LinearLayout) findViewById(R.id.secondscreen);

        turnOff = (Button) findViewById(R.id.turn_off_police_screenlight);

        turnOff.setTypeface(buttonTypeface);
        turnOff.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        turnOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        turnOff.setText(getResources().getString(R.string.screenlight_stop_button));

    }

    private void setClickListeners() {
        turnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.turn_off_police_screenlight:
                // finish runs from the interstitial callback, so the screen stays until that ad
                // closes.
                showInterstitial(getString(R.string.cms_back), new IOnInterstitialClosedListener() {
                    @Override
                    public void interstitialClosed() {
                        finish();
                    }
                });
                break;
        }
    }


    private void runPolice() {
        // The Handler binds to the thread calling runPolice, here the main thread through
        // onResume, so the ticks and their view changes run there.
        if(mHandler == null){
            mHandler = new Handler();
        }
        if(mRunnable == null){
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if(firstscreen != null){
                        updateColor();
                    }
                    isOn = !isOn;
                    // Reposts itself for a steady 125 ms period until removeCallbacks; one on/off
                    // pair takes 250 ms.
                    mHandler.postDelayed(mRunnable, 125);
                }
            };
        }
        // Clears any pending post first, so calling runPolice on each onResume never leaves two
        // loops running.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 125);
    }

    private void stopPolice(){
        if(mHandler!=null && mRunnable!=null)
            mHandler.removeCallbacks(mRunnable);
    }

    private void updateColor(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On-ticks with counter 0..15 paint the first half blue and the second red, and
                // 16..31 swap them; each adds one. At 32 the on-tick only resets to 0 and paints
                // nothing. Because the off-tick at 32 also paints nothing, the last red/blue frame
                // stays for three ticks, 375 ms.
                if (isOn) {
                    if(policeCounter == 0){
                        firstscreen.setBackgroundColor(Color.BLUE);
                        secondscreen.setBackgroundColor(Color.RED);
                        policeCounter ++ ;
                    }else if(policeCounter < 8){
                        firstscreen.setBackgroundColor(Color.BLUE);
                        secondscreen.setBackgroundColor(Color.RED);
                        policeCounter ++ ;
                    }else if(policeCounter < 16){
                        firstscreen.setBackgroundColor(Color.BLUE);
                        secondscreen.setBackgroundColor(Color.RED);
                        policeCounter ++ ;
                    }else if(policeCounter < 24){
                        firstscreen.setBackgroundColor(Color.RED);
                        secondscreen.setBackgroundColor(Color.BLUE);
                        policeCounter ++ ;
                    }else if(policeCounter < 32){
                        firstscreen.setBackgroundColor(Color.RED);
                        secondscreen.setBackgroundColor(Color.BLUE);
                        policeCounter ++ ;
                    }else if (policeCounter == 32){
                        policeCounter = 0;
                    }
                } else {
                    // The preceding on-tick has already incremented the counter. Values 0..7 blank
                    // the first half, 8..15 the second, 16..23 the first, and 24..31 the second;
                    // for example, 10 blanks secondscreen. At 32 neither half is blanked.
                    if(policeCounter < 8){
                        firstscreen.setBackgroundColor(Color.BLACK);
                    }else if (policeCounter < 16){
                        secondscreen.setBackgroundColor(Color.BLACK);
                    }else if (policeCounter < 24){
                        firstscreen.setBackgroundColor(Color.BLACK);
                    }else if(policeCounter < 32){
                        secondscreen.setBackgroundColor(Color.BLACK);
                    }
                }
            }
        });
    }

    /**
     * True when the device reports no hardware back key or no hardware home key; this gates the
     * immersive flags below.
     */
    public boolean isNavigationBarAvailable(){
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (!hasBackKey || !hasHomeKey) {
           return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus && isNavigationBarAvailable()){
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

        // Stops the ticks before the pause completes; the counter is kept, so onResume continues
        // the cycle where it stopped.
        stopPolice();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Also the first start, since onCreate does not call runPolice.
        runPolice();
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
