/*
 * Entry screen for the SOS light. It styles a heading and two buttons, starts SOSScreenlight on
 * the start button, and on close shows an interstitial and finishes only once it closes. The
 * "nativeSOSScreen" ad placement is refreshed into the native_sosscreen view when the
 * UIApplication check allows it; hideNative hides it there. The screen goes full screen and stays
 * on unless "KeepScreenOn" is false. On focus it hides the system bars when no hardware back or
 * home key is reported.
 */
package com.quavatec.flashlight.ScreenView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;
import com.quavatec.flashlight.UIApplication;

public class SOSScreen extends MasterActivity implements View.OnClickListener {

	private Button startSOSButton;
    private Button closeSOSButton;
    private SharedPreferences settingsValues;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sosscreen);		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        settingsValues = getSharedPreferences("Settings" , MODE_PRIVATE );
        // Defaults to true, so with no stored preference the screen is kept awake.
        if (settingsValues.getBoolean("KeepScreenOn" , true )){
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        init();
        setClickListeners();
        setBackButtonId(getString(R.string.cms_back));

	}

    private void init(){

        // The thin face is shared by both buttons; the light face is used only for the heading.
        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(),"fonts/coresansa15thin.otf");
        Typeface textTypeface = Typeface.createFromAsset(getAssets(),"fonts/coresansa35light.otf");

        // Views are looked up here, so init must run after setContentView and before
        // setClickListeners, which uses both buttons.
        closeSOSButton = (Button) findViewById(R.id.close_sos_screenlight_button);
        closeSOSButton.setTypeface(buttonTypeface);
        closeSOSButton.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        closeSOSButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        closeSOSButton.setText(getResources().getString(R.string.screenlight_close_sos_button));

        startSOSButton = (Button) findViewById(R.id.start_sos_screenlight_button);
        startSOSButton.setTypeface(buttonTypeface);
        startSOSButton.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        startSOSButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_button_text_size));
        startSOSButton.setText(getResources().getString(R.string.screenlight_start_sos_button));

        TextView headSOSText = (TextView)findViewById(R.id.sos_screenlight_head);
        headSOSText.setTypeface(textTypeface);
        headSOSText.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        headSOSText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_head_text_size));
        headSOSText.setText(getResources().getString(R.string.screenlight_sos_head));
    }
    private void setClickListeners(){
        startSOSButton.setOnClickListener(this);
        closeSOSButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.close_sos_screenlight_button:
                // The activity ends from the interstitial callback rather than at once, so it
                // stays open until that ad closes.
                showInterstitial(getString(R.string.cms_back), new IOnInterstitialClosedListener() {
                    @Override
                    public void interstitialClosed() {
                        finish();
                    }
                });
                break;
            case R.id.start_sos_screenlight_button:
                // The blinking screen opens on top, leaving this activity in the back stack so
                // back returns here.
                Intent intentData = new Intent(this, SOSScreenlight.class);
                startActivity(intentData);
                onResume();
                break;
        }
    }

    /**
     * True when the device reports no hardware back key or no hardware home key.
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

        // Sticky immersive flags are set each time the window gains focus on such devices.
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
    public void showNativeAd(){
        super.showNativeAd();
        // The ad view is refreshed only when the placement check passes; otherwise it is left
        // unchanged.
        if(UIApplication.checkForNative("nativeSOSScreen")){
            refreshNativeAd(findViewById(R.id.native_sosscreen), "nativeSOSScreen");
        }
    }

    @Override
    public void hideNative(){
        // Hides the ad view without the placement check.
        hideNativeInView(findViewById(R.id.native_sosscreen));
    }
}
