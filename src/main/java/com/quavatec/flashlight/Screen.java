/*
 * Activity listing the screen-light modes and showing the live battery level and temperature. Each
 * mode button starts its own activity. A battery-change BroadcastReceiver writes level and
 * temperature into a Battery object, and update, registered as its Observer, redraws the text and
 * image. The Settings preferences decide whether the screen stays on and which battery readings
 * are visible. The native ad goes into the native_screen view when the nativeScreenScreen check
 * passes.
 */
package com.quavatec.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavatec.flashlight.Scale.BatteryImage;
import com.quavatec.flashlight.Scale.SquareButton;
import com.quavatec.flashlight.ScreenView.ColorPalette;
import com.quavatec.flashlight.ScreenView.PoliceScreenlight;
import com.quavatec.flashlight.ScreenView.SOSScreen;
import com.quavatec.flashlight.ScreenView.Screenlight;
import com.quavatec.flashlight.ScreenView.StrobScreen;

import java.util.Observable;
import java.util.Observer;

public class Screen extends MasterActivity implements View.OnClickListener, Observer {

    private Button sosButton;
    private SquareButton turnOnOffScreenButton;
    private Button strobButton;
    private Button policeButton;
    private Button colorPaletteButton;

    private TextView batteryLevelText;
    private TextView batteryTemperatureText;
    private BatteryImage batteryLevelImage;

    /**
     * Preferences file named Settings; every flag read here defaults to true when unset.
     */
    private SharedPreferences settingsValues;
    /**
     * Created in init before the receiver is registered, so onReceive always finds it.
     */
    private Battery battery;

    /**
     * Missing extras are read as 0. The temperature extra is in tenths of a degree Celsius, which
     * update relies on.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            battery.setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            battery.setBatteryTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);

        // The window goes full screen, and keep-screen-on is added unless the KeepScreenOn
        // preference is false.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        if (settingsValues.getBoolean("KeepScreenOn", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // init must run before setClickListeners and before the receiver is registered, because
        // both use the objects it creates.
        init();
        setClickListeners();
        registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        // Sets the back-button action ID to the cms_back string.
        setBackButtonId(getString(R.string.cms_back));

    }

    public void init() {
        battery = new Battery(0, 0);
        // This activity is registered as an observer, so Battery notifications call update.
        battery.addObserver(this);

        // Every button and text view here uses this font loaded from assets, except the
        // screen-light toggle and the battery image.
        Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coresansa15thin.otf");

        turnOnOffScreenButton = (SquareButton) findViewById(R.id.turn_on_screenlight_button);

        sosButton = (Button) findViewById(R.id.screenlight_sos_button);
        sosButton.setTypeface(buttonTypeface);

        strobButton = (Button) findViewById(R.id.screenlight_strob_button);
        strobButton.setTypeface(buttonTypeface);

        policeButton = (Button) findViewById(R.id.screenlight_police_button);
        policeButton.setTypeface(buttonTypeface);

        colorPaletteButton = (Button) findViewById(R.id.screenlight_color_button);
        colorPaletteButton.setTypeface(buttonTypeface);

        batteryLevelText = (TextView) findViewById(R.id.screenlight_battery_level);
        batteryLevelText.setTypeface(buttonTypeface);

        batteryTemperatureText = (TextView) findViewById(R.id.screenlight_battery_temperature);
        batteryTemperatureText.setTypeface(buttonTypeface);
        batteryTemperatureText.setTextColor(getResources().getColor(R.color.screenlight_button_text_color));
        batteryTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenlight_battery_temeprature_text_size) );

        batteryLevelImage = (BatteryImage)findViewById(R.id.screenlight_battery_level_image);
    }

    private void setClickListeners() {
        turnOnOffScreenButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);
        strobButton.setOnClickListener(this);
        policeButton.setOnClickListener(this);
        colorPaletteButton.setOnClickListener(this);
    }

    public void onClick(View v) {

        // Each case starts one mode activity; the IDs match the views given this listener in
        // setClickListeners.
        switch (v.getId()) {

            case R.id.turn_on_screenlight_button:
                Intent intentTurnOn = new Intent(this, Screenlight.class);
                startActivity(intentTurnOn);
                onResume();
                break;
            case R.id.screenlight_strob_button:
                Intent intentStrob = new Intent(this, StrobScreen.class);
                startActivity(intentStrob);
                onResume();
                break;
            case R.id.screenlight_sos_button:
                Intent intentSOS = new Intent(this, SOSScreen.class);
                startActivity(intentSOS);
                onResume();
                break;
            case R.id.screenlight_police_button:
                Intent intentPolice = new Intent(this, PoliceScreenlight.class);
                startActivity(intentPolice);
                onResume();
                break;
            case R.id.screenlight_color_button:
                Intent colorPalette = new Intent(this, ColorPalette.class);
                startActivity(colorPalette);
                onResume();
                break;
        }

    }

    /**
     * Example: level 57 and temperature 253 show "57%" and "25,3°C"; the integer division and the
     * remainder split off the tenths of a degree, with a comma between them. The image resource
     * comes from Battery.getBatteryLevelImageId.
     */
    public void update(Observable o, Object data) {
        batteryLevelText.setText(String.valueOf(battery.getBatteryLevel()) + "%");
        batteryTemperatureText.setText(String.valueOf(battery.getBatteryTemperature()/10) + "," +
            String.valueOf(battery.getBatteryTemperature()%10) + "°C");
        batteryLevelImage.setImageResource(battery.getBatteryLevelImageId());
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {

        // Level text and image are shown or hidden together; INVISIBLE keeps their space in the
        // layout.
        if (settingsValues.getBoolean("BatteryLevel", true)) {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryLevelImage.setVisibility(View.VISIBLE);
        }
        else {
            batteryLevelText.setVisibility(View.INVISIBLE);
            batteryLevelImage.setVisibility(View.INVISIBLE);
        }

        // The temperature text follows its own preference, independent of the level readings.
        if (settingsValues.getBoolean("BatteryTemperature", true))
            batteryTemperatureText.setVisibility(View.VISIBLE);
        else
            batteryTemperatureText.setVisibility(View.INVISIBLE);

        super.onResume();
        registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }

    public void onStop() {
        unregisterReceiver(mBatInfoReceiver);
        super.onStop();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Fills native_screen only when UIApplication.checkForNative returns true for
     * nativeScreenScreen, which is also passed as the style prefix to refreshNativeAd.
     */
    public void showNativeAd() {

        super.showNativeAd();

        if (UIApplication.checkForNative("nativeScreenScreen")) {
            refreshNativeAd(findViewById(R.id.native_screen), "nativeScreenScreen");
        }
        //nastimaj native ce je ena in jo prikazi
    }

    public void hideNative() {

        // Hides native_screen through hideNativeInView, so the next native-available callback can
        // show an ad again.
        hideNativeInView(findViewById(R.id.native_screen));

        //pocisti native
    }
}
