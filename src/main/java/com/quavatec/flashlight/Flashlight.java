/*
 * Runs a flashlight screen that drives the camera LED in torch mode through one toggle button. The
 * toggle's checked-change listener is the single path to the LED: taps, shake and proximity
 * events, the widget launch extra and the UI-hidden trim callback all just set the toggle. Turning
 * on is deferred by `delay` milliseconds, and the camera is opened lazily and released later by
 * delayed runnables from pause, stop and back. `isInPause` is shared by the sensor callbacks and
 * the deferred turn-on so that nothing lights up while the activity is paused. Battery broadcasts
 * feed a `Battery` model observed by this activity, whose `update` refreshes the labels, while the
 * `Settings` preferences are read in `init` and again on every resume.
 */
package com.quavatec.flashlight;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.quavatec.flashlight.FlashlightView.SOSFlashlight;
import com.quavatec.flashlight.FlashlightView.StrobFlashlight;
import com.quavatec.flashlight.Scale.BatteryImage;
import com.quavatec.flashlight.Scale.SquareToggleButton;
import com.quavatec.flashlight.Sensors.ShakeEventListener;
import com.quavatec.flashlight.Tutorial.FragmentDialog;
import com.quavatec.flashlight.helpers.LoadingManager;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class Flashlight extends MasterFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener, Observer {

    /**
     * When this is true as the toggle goes off with a flash present, the off branch shows the
     * interstitial for the off action and then clears it. The shake and proximity handlers set it
     * just before they uncheck the toggle.
     */
    boolean dontShowInterstitial = false;
    static final int REQUEST_CAMERA_CODE = 103;

    private SensorManager sensorManager;
    private ShakeEventListener shakeEventListener;
    private Alertdialog alertdialog;
    private SharedPreferences settingsValues;
    private SharedPreferences.Editor editor;
    private SquareToggleButton toggleButton;
    private Button cameraButton, sosButton, screenButton, settingsButton, strobButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters parameters;
    private Battery battery;
    private TextView batteryLevelText, batteryTemperatureText;
    private BatteryImage batteryLevelImage;
    /**
     * These are boxed flags. `hasFlash` stays null until `checkSensorsAndFlashlight` runs inside
     * the permission callback, and `isOff` records only the shake handler's own on/off
     * alternation, not the toggle state.
     */
    private Boolean firstStart,sensorProximityOnOff, hasFlash,isOff;
    /**
     * `delay` is the 500 ms wait before turning the torch on and before releasing the camera.
     * `shakepausa` is the minimum gap in ms between handled shakes.
     */
    private int delay,shakepausa, sensordelay;
    private Handler handlerProximity,switchcompactHandler;
    private Boolean stopProximityTimer;
    FragmentDialog fragmentDialog;
    private long mLastShakeTime = 0;
    private ComponentCallbacks2 trimCallbacks;
    /**
     * Receives the callbacks from `ShakeEventListener`: shakes from the accelerometer and near/far
     * changes from the proximity sensor.
     */
    ShakeEventListener.OnShakeListener listener = new ShakeEventListener.OnShakeListener() {
        public void onShake() {
            // Debounce step: with `shakepausa` at 2000, a shake at 5000 ms after one handled at
            // 4000 ms gives 1000 < 2000 and is ignored.
            if (SystemClock.elapsedRealtime() - mLastShakeTime < shakepausa)
                return;
            mLastShakeTime = SystemClock.elapsedRealtime();

            if(settingsValues.getBoolean("Shake", true)){
                // Alternates on `isOff` rather than reading the toggle, so each handled shake
                // requests the opposite of what the previous handled shake requested.
                if(!isOff)
                {
                    isOff = true;
                    toggleButton.setChecked(true);
                }
                else {
                    dontShowInterstitial = true;
                    isOff = false;
                    toggleButton.setChecked(false);
                }
            }

        }
        public void ProximityON() {
            // Proximity changes are ignored while the activity is paused, so the sensor cannot
            // light the torch from the background.
            if(isInPause)
                return;
            if(settingsValues.getBoolean("Proximity", true))  toggleButton.setChecked(true);

        }
        public void ProximityOFF() {
            if(isInPause)
                return;
            if(settingsValues.getBoolean("Proximity", true)){
                dontShowInterstitial = true;
                toggleButton.setChecked(false);
            }

        }
    };

    /**
     * Copies the level and temperature extras of each battery broadcast into `battery`, with 0
     * when an extra is missing. This activity was added as its observer in `init`.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            battery.setBatteryLevel(intent.getIntExtra("level", 0));
            battery.setBatteryTemperature(intent.getIntExtra("temperature", 0));
        }
    };
    /**
     * Starts true, so a deferred turn-on that fires before the first `onResume` is dropped by
     * `turnOnFlashLight`.
     */
    public boolean isInPause = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Views, preferences and the battery model must exist before the permission callback wires
        // listeners to them.
        init();
        // On grant, this wires the listeners, checks the hardware, honours the widget extra and
        // starts battery updates. On denial the activity finishes.
        checkPermission(android.Manifest.permission.CAMERA, 122, getString(R.string.permission_camera_rationale), getString(R.string.permission_camera_save_settings), new MasterFragmentActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                setClickListeners();
                checkSensorsAndFlashlight();
                widgetFlashlight();
                registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            @Override
            public void permissionDenied() {
                finish();
            }
        });
        LoadingManager.getInstance().onCreate(this, getString(R.string.cms_app_start));
        // The hide callback opens the tutorial and then clears itself, so a later hide does not
        // open it again.
        LoadingManager.getInstance().setLoadingManagerInstance(new LoadingManager.LoadingManagerInterface() {
            @Override
            public void hide() {
                openTutorial();
                LoadingManager.getInstance().setLoadingManagerInstance(null);
            }
        });

        this.setBackButtonId(getString(R.string.cms_app_exit));

        registerComponentCallbacks(trimCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // `TRIM_MEMORY_UI_HIDDEN` arrives once the UI is no longer visible; unchecking the
                // toggle turns the torch off through its listener.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    toggleButton.setChecked(false);
                }
            }
            @Override
            public void onConfigurationChanged(Configuration newConfig) {}
            @Override
            public void onLowMemory() {}});
    }

    public void init(){
        alertdialog = new Alertdialog(this);
        battery = new Battery(0,0);
        battery.addObserver(this);
        settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        editor = settingsValues.edit();
        // Keep-screen-on defaults to enabled when the preference has never been saved.
        if(settingsValues.getBoolean("KeepScreenOn", true))
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coresansa15thin.otf");


        isOff = false;
        sensorProximityOnOff = true;
        firstStart = false;
        delay = 500;
        // Both values are stored as strings, so a saved value that is not an integer makes
        // `parseInt` throw here.
        shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
        sensordelay = Integer.parseInt(settingsValues.getString("DelayValue", "2000"));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        toggleButton = (SquareToggleButton) findViewById(R.id.turn_on_off_flashlight_button);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        cameraButton = (Button) findViewById(R.id.flashlight_camera_button);
        cameraButton.setTypeface(buttonTypeface);
        cameraButton.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        sosButton = (Button) findViewById(R.id.flashlight_sos_button);
        sosButton.setTypeface(buttonTypeface);
        sosButton.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        screenButton = (Button) findViewById(R.id.flashlight_screen_button);
        screenButton.setTypeface(buttonTypeface);
        screenButton.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        settingsButton = (Button) findViewById(R.id.flashlight_settings_button);
        settingsButton.setTypeface(buttonTypeface);
        settingsButton.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        strobButton = (Button) findViewById(R.id.flashlight_strob_button);
        strobButton.setTypeface(buttonTypeface);
        strobButton.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        batteryLevelText = (TextView) findViewById(R.id.flashlight_battery_level);
        batteryLevelText.setTypeface(buttonTypeface);
        batteryLevelText.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        batteryLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.flashlight_battery_level_text_size));
        batteryLevelImage = (BatteryImage) findViewById(R.id.flashlight_battery_level_image);
        batteryTemperatureText = (TextView) findViewById(R.id.flashlight_battery_temperature);
        batteryTemperatureText.setTypeface(buttonTypeface);
        batteryTemperatureText.setTextColor(getResources().getColor(R.color.flashlight_button_text_color));
        batteryTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.flashlight_battery_temeprature_text_size));

        // `INVISIBLE` rather than `GONE` keeps the hidden labels' space, so the layout does not
        // shift when the settings change.
        if(settingsValues.getBoolean("BatteryTemperature", true))   batteryTemperatureText.setVisibility(TextView.VISIBLE);
        else    batteryTemperatureText.setVisibility(TextView.INVISIBLE);
        if(settingsValues.getBoolean("BatteryLevel", true)){
            batteryLevelText.setVisibility(TextView.VISIBLE);
            batteryLevelImage.setVisibility(TextView.VISIBLE);
        }
        else{
            batteryLevelText.setVisibility(TextView.INVISIBLE);
            batteryLevelImage.setVisibility(TextView.INVISIBLE);
        }
        // The holder is the preview display given to the camera in `turnOnFlashLight`.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    public void setClickListeners(){
        cameraButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        strobButton.setOnClickListener(this);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (hasFlash) {
                        // The torch lights 500 ms after the check. Because `turnOnFlashLight`
                        // re-reads the toggle, unchecking it within that window cancels the
                        // turn-on.
                        switchcompactHandler = new Handler();
                        switchcompactHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                turnOnFlashLight();
                            }
                        }, delay);
                    } else {
                        // With no flash the toggle is reverted. That fires this listener again
                        // with false, and the off branch does nothing because `hasFlash` is false.
                        alertdialog.showAlertdialog(getString(R.string.flashlight));
                        toggleButton.setChecked(false);
                    }
                } else {
                    if (hasFlash){
                        turnOffFlashLight();
                        if(dontShowInterstitial)
                            CMSMain.showInterstitialForActionID(Flashlight.this, getString(R.string.cms_off_btn));
                        dontShowInterstitial = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();

        // Clears the interstitial flag when the base activity runs its first init.
        dontShowInterstitial = false;
    }

    private long mLastClickTime = 0;
    @Override
    public void onClick(View v) {
        // Click debounce: taps within 1000 ms of the last accepted one are ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        if(v == cameraButton){
            // The camera screen opens only while the toggle is off; otherwise an alert asks the
            // user to turn the flashlight off first.
            if (!toggleButton.isChecked()) {
                Intent intentData = new Intent(this, CameraView.class);
                startActivity(intentData);
                onResume();
            }
            else  {
                alertdialog.showAlertdialog(getString(R.string.turn_flashlight_off));
            }
        }
        else if(v == sosButton){
            Intent intentData = new Intent(this, SOSFlashlight.class);
            startActivity(intentData);
        }
        else if(v == screenButton){
            Intent intentData = new Intent(this, Screen.class);
            startActivity(intentData);
        }
        else if(v == settingsButton){
            Intent intentData = new Intent(this, Settings.class);
            startActivity(intentData);
        }
        else if(v == strobButton) {
            Intent intentData = new Intent(this, StrobFlashlight.class);
            startActivity(intentData);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        batteryLevelText.setText(String.valueOf(battery.getBatteryLevel()) + "%");
        // Battery temperature arrives in tenths of a degree Celsius and is split with a comma
        // decimal, so 285 is shown as "28,5°C".
        batteryTemperatureText.setText(String.valueOf(battery.getBatteryTemperature()/10) + "," + String.valueOf(battery.getBatteryTemperature()%10) + "°C");
        batteryLevelImage.setImageResource(battery.getBatteryLevelImageId());
    }

    public void checkSensorsAndFlashlight() {
        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        Boolean hasProximity = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        Boolean hasAccelerometer = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        // Builds one alert listing each missing feature on its own line. For example, a device
        // lacking only proximity gets a single line.
        if (!hasAccelerometer || !hasProximity || !hasFlash){
            String string = "";
            if(!hasFlash){
                string = string + getString(R.string.no_LED_flash) + "\n";
            }
            if(!hasProximity){
                string = string + getString(R.string.no_proximity) + "\n";
            }
            if(!hasAccelerometer){
                string = string + getString(R.string.no_accelerometer) + "\n";
            }
            alertdialog.showAlertdialog(string);
        }
    }

    public void widgetFlashlight(){
        // A launch carrying `isFlashOn` checks the toggle after 500 ms, and the listener then
        // schedules the turn-on a further 500 ms later.
        Boolean flashOn = getIntent().getBooleanExtra("isFlashOn", false);
        if(flashOn){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleButton.setChecked(true);
                }
            }, delay);
        }
    }

    public void openTutorial(){
        // The tutorial shows on the first start or whenever `AlwaysShowTutorial` is set, and the
        // first-start flag is then stored as false.
        if (settingsValues.getBoolean("AlwaysShowTutorial", false) || settingsValues.getBoolean("FirstStart", true)){
            FragmentManager fm = getSupportFragmentManager();
            fragmentDialog = new FragmentDialog();
            fragmentDialog.show(fm, "FragmentDialog");
            if(settingsValues.getBoolean("FirstStart", true)) {
                editor.remove("FirstStart");
                editor.putBoolean("FirstStart", false);
                editor.apply();
            }
        }

        LoadingManager.getInstance().onCreate(this, getString(R.string.cms_app_start));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceView.getHolder().removeCallback(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    /**
     * Opens the camera only if none is held, attaches the preview surface and starts the preview,
     * then sets torch mode on fresh parameters. Any exception, such as `Camera.open` failing while
     * another app holds the camera, shows an alert and unchecks the toggle.
     */
    public void turnOnFlashLight() {
        // A delayed turn-on that fires after onPause, or after the toggle went off, is dropped here.
        if (isInPause || !toggleButton.isChecked())
            return;
        try {
            if (deviceHasFlashlight()) {
                if (camera == null) {
                    camera = Camera.open();
                    try {
                        // A failure to attach the preview surface is only logged; torch mode is
                        // still attempted on the open camera.
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("FlashlightActivity", e.toString());
                        Log.i("FlashlightActivity", e.getMessage());
                    }
                    camera.startPreview();
                }
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            alertdialog.showAlertdialog(getString(R.string.camera_unavailable));
            toggleButton.setChecked(false);
        }
    }

    /**
     * Switches the mode off only when it is currently torch, and keeps the camera open for a quick
     * turn-on. Every exception, including a null flash mode, is swallowed.
     */
    public void turnOffFlashLight() {
        try{
            if (camera != null){
                parameters = camera.getParameters();
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e){}
    }

    public Boolean deviceHasFlashlight(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Shake and proximity share one listener object, so this unregisters both sensors.
     */
    public void sensorOFF(){
        sensorManager.unregisterListener(shakeEventListener);
        sensorProximityOnOff = false;
    }

    public void proximitySensorON(){
        sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        sensorProximityOnOff = true;
    }

    public void shakeSensorON(){
        sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Nulling the field makes the next `turnOnFlashLight` open a fresh camera.
     */
    public void destroyCamera(){
        if (camera != null){
            camera.release();
            camera = null;
        }
    }

    /**
     * Releases the camera `delay` ms later on the main thread. Pause, stop and back each schedule
     * one, and any later run finds the field null and does nothing.
     */
    public void destroyCameraDelay(){
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyCamera();
            }
        }, this.delay);
    }

    @Override
    public void onResume() {
        super.onResume();
        isInPause = false;
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if(settingsValues.getBoolean("BatteryLevel", true)){
            batteryLevelText.setVisibility(TextView.VISIBLE);
            batteryLevelImage.setVisibility(TextView.VISIBLE);
        }
        else{
            batteryLevelImage.setVisibility(TextView.INVISIBLE);
            batteryLevelText.setVisibility(TextView.INVISIBLE);
        }
        if(settingsValues.getBoolean("BatteryTemperature", true))
            batteryTemperatureText.setVisibility(TextView.VISIBLE);
        else
            batteryTemperatureText.setVisibility(TextView.INVISIBLE);
        // If the toggle is still on, the old camera is released and the torch is relit 500 ms
        // later, once `isInPause` is already false.
        if (toggleButton.isChecked()) {
            destroyCamera();
            Handler delay = new Handler();
            delay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    turnOnFlashLight();
                }
            }, this.delay);
        }
        // A new listener is built each resume, so changed shake speed and pause settings take
        // effect. Speed defaults to 30. The one it replaces is unregistered first.
        if (shakeEventListener != null) sensorManager.unregisterListener(shakeEventListener);
        shakeEventListener = new ShakeEventListener();
        shakeEventListener.setShakeSpeed(settingsValues.getInt("ShakeSpeed", 30));
        shakeEventListener.setOnShakeListener(listener);
        if(settingsValues.getBoolean("Shake", true))     shakeSensorON();
        else sensorOFF();
        if(settingsValues.getBoolean("Proximity", true)) proximitySensorON();
        // Re-read on every resume so that a pause changed in the settings screen applies to the
        // next shake.
        shakepausa = Integer.parseInt(settingsValues.getString("ShakePausaValue", "2000"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before anything else, so deferred turn-on runnables and sensor callbacks that fire
        // afterwards are dropped.
        isInPause = true;
        destroyCameraDelay();
        // Paired with the registration in `onResume`.
        unregisterReceiver(mBatInfoReceiver);
        sensorOFF();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Schedules a second delayed release and dismisses the tutorial dialog, if one was
        // created, before the activity is hidden.
        destroyCameraDelay();
        if(fragmentDialog != null)
            fragmentDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterComponentCallbacks(trimCallbacks);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns the torch off at once, then releases the camera after the usual delay.
        turnOffFlashLight();
        destroyCameraDelay();
    }

    @Override
    public void showNativeAd() {
        super.showNativeAd();

        if(fragmentDialog != null && fragmentDialog.viewPager != null){
            fragmentDialog.viewPager.invalidate();

            if(fragmentDialog.viewPager.getAdapter() != null){
                int i = fragmentDialog.viewPager.getCurrentItem();
                // Steps the pager to the next of three pages and back so the pages rebuild. For
                // example, with i = 2 it moves to 0 and then returns to 2.
                fragmentDialog.viewPager.setCurrentItem((i+1)%3);
                fragmentDialog.viewPager.setCurrentItem(i);

                fragmentDialog.viewPager.getAdapter().notifyDataSetChanged();
            }
        }

        // Refreshes the main-screen native ad only when one is configured for `nativeMainScreen`.
        if(UIApplication.checkForNative("nativeMainScreen"))
            refreshNativeAd(findViewById(R.id.native_flashlight), "nativeMainScreen");
    }

    @Override
    public void hideNative() {
        hideNativeInView(findViewById(R.id.native_flashlight));
    }

}
