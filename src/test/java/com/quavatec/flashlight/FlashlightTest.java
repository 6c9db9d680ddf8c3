/*
 * Drives the Flashlight activity under Robolectric. Before each start it sets device features,
 * permissions, sensors and stored preferences, then it acts through clicks, broadcasts, sensor
 * events and lifecycle calls. Helpers read the torch state from the activity's private camera
 * field and the message of the latest alert dialog. The main looper's clock only moves when a test
 * advances it, so each wait is what lets posted turn-ons, pauses and releases run. Values written
 * to the "Settings" preferences take effect on the next start within the same test.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatec.flashlight.FlashlightView.SOSFlashlight;
import com.quavatec.flashlight.FlashlightView.StrobFlashlight;
import com.quavatec.flashlight.Scale.SquareToggleButton;
import com.quavatec.flashlight.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The main screen: permission, tutorial, torch, battery, sensors, widget start and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    private Application app;
    /**
     * These are the "Settings" preferences in private mode. Keys written here, such as FirstStart,
     * AlwaysShowTutorial, BatteryLevel, ShakeSpeed and Proximity, change how the next started
     * screen behaves.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("Settings", 0);
    }

    /**
     * Gives the device a camera flash and grants the camera permission, the two conditions the
     * torch tests need.
     */
    private void flashAndCamera() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Creates, starts and resumes a Flashlight with the given intent (null for a plain launch). It
     * then runs whatever is already due, so dialogs and permission requests are in place when the
     * test looks.
     */
    private ActivityController<Flashlight> start(Intent intent) {
        ActivityController<Flashlight> controller = Robolectric.buildActivity(Flashlight.class, intent).setup();
        idle(0);
        return controller;
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; with zero it runs
     * only the tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SquareToggleButton toggle(Flashlight activity) {
        return (SquareToggleButton) activity.findViewById(R.id.turn_on_off_flashlight_button);
    }

    /**
     * Returns null while the activity has no camera open, which lets the tests tell "not yet lit"
     * apart from the "off" mode.
     */
    private static String flashMode(Flashlight activity) {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    private static String text(Flashlight activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expects that at least one alert dialog has been shown, and reads the text of the most recent
     * one.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void loadingEndsThenTutorialOpensOnFirstStartOrAlways() {
        flashAndCamera();
        // The activity is only created and started, not resumed, so the loading overlay and the
        // tutorial can be watched step by step.
        Flashlight activity = Robolectric.buildActivity(Flashlight.class).create().start().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // With this value at YES, cmsStarted adds one view over the content. It is set back to NO
        // right after the call so that later starts are not affected.
        Constants.getInstance().setValue("showLoadingAfterCMSRestart", "YES");
        activity.cmsStarted();
        Constants.getInstance().setValue("showLoadingAfterCMSRestart", "NO");
        assertEquals(views + 1, content.getChildCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog"));

        // Reporting the "start" interstitial as unavailable ends loading: the overlay view goes
        // away, the three-page tutorial dialog opens and FirstStart is stored as false.
        activity.startInterstitialUnavaiableForActionID("start");
        idle(0);
        assertEquals(views, content.getChildCount());
        assertEquals(3, activity.fragmentDialog.viewPager.getAdapter().getCount());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog"));
        assertFalse(settings.getBoolean("FirstStart", true));

        // Once FirstStart is false, a new start shows no tutorial unless AlwaysShowTutorial is
        // true.
        Flashlight next = start(null).get();
        assertNull(next.getSupportFragmentManager().findFragmentByTag("FragmentDialog"));
        settings.edit().putBoolean("AlwaysShowTutorial", true).commit();
        Flashlight always = start(null).get();
        assertNotNull(always.getSupportFragmentManager().findFragmentByTag("FragmentDialog"));
    }

    @Test
    public void torchTurnsOnAfterDelayAndOff() {
        flashAndCamera();
        Flashlight activity = start(null).get();
        toggle(activity).performClick();
        // The torch lights between 400 and 600 ms after the click: at 400 ms no camera is open
        // yet, and at 600 ms it is in torch mode. Turning it off takes effect at once.
        idle(400);
        assertNull(flashMode(activity));
        idle(200);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        toggle(activity).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        // Off again within the delay: the pending turn-on must not light the torch.
        toggle(activity).performClick();
        idle(100);
        toggle(activity).performClick();
        // Waiting well past the turn-on delay shows that the cancelled turn-on never runs.
        idle(600);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
    }

    @Test
    public void withoutFlashTheToggleGoesBackAndMissingFeaturesAreListed() {
        // Only the permission is granted here. With no flash feature and no sensors added, the
        // start dialog lists all three missing features, each one followed by a line break.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Flashlight activity = start(null).get();
        assertEquals(app.getString(R.string.no_LED_flash) + "\n" + app.getString(R.string.no_proximity) + "\n"
                + app.getString(R.string.no_accelerometer) + "\n", latestDialogMessage());
        // Pressing the toggle without a flash shows a dialog and leaves the toggle unchecked.
        toggle(activity).performClick();
        assertEquals(app.getString(R.string.flashlight), latestDialogMessage());
        assertFalse(toggle(activity).isChecked());
    }

    @Test
    public void deniedCameraAsksAgainOrClosesTheScreen() {
        // No permission is granted, so the start requests the camera with request code 122, the
        // same code the results below are sent with.
        Flashlight activity = start(null).get();
        assertEquals(122, shadowOf(activity).getLastRequestedPermission().requestCode);
        // When a rationale is due, a denial shows the rationale dialog, and its positive button
        // requests the permission again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_camera_rationale), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(122, shadowOf(activity).getLastRequestedPermission().requestCode);

        // After a second denial, pressing the dialog's negative button finishes the screen.
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAllowedOnTheSettingsScreenMakesTheScreenWork() {
        // The flash is present but the permission is not granted and no rationale is due. A denial
        // then shows the save-settings message, and its positive button opens this app's details
        // screen in the system settings.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Flashlight activity = start(null).get();
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_camera_save_settings), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settingsScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsScreen.getAction());

        // Granting the permission while away and then delivering the settings screen's result lets
        // the next toggle light the torch after the usual delay.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settingsScreen, 0, null);
        idle(0);
        toggle(activity).performClick();
        idle(600);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void batteryLevelAndTemperatureShowUnlessHidden() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Flashlight activity = start(null).get();
        // Level 57 shows "57%" with the third battery image. Temperature 287 shows as "28,7°C", so
        // the extra is read in tenths of a degree.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));
        idle(0);
        assertEquals("57%", text(activity, R.id.flashlight_battery_level));
        assertEquals("28,7°C", text(activity, R.id.flashlight_battery_temperature));
        View image = activity.findViewById(R.id.flashlight_battery_level_image);
        assertEquals(R.drawable.battery_level_3, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());
        // Level 12 falls in the lowest band and picks the first image; temperature 301 shows as
        // "30,1°C".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_TEMPERATURE, 301));
        idle(0);
        assertEquals("12%", text(activity, R.id.flashlight_battery_level));
        assertEquals("30,1°C", text(activity, R.id.flashlight_battery_temperature));
        assertEquals(R.drawable.battery_level_1, shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId());

        // With both preferences false, the next start hides the level text, its image and the
        // temperature. They stay INVISIBLE rather than GONE.
        settings.edit().putBoolean("BatteryLevel", false).putBoolean("BatteryTemperature", false).commit();
        Flashlight hidden = start(null).get();
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.flashlight_battery_level).getVisibility());
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.flashlight_battery_level_image).getVisibility());
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.flashlight_battery_temperature).getVisibility());
    }

    /**
     * Registers a sensor of the given type with the shadow SensorManager before the activity
     * starts, so the activity can find it. The maximum range of 5 makes a reading of 5 equal to
     * that maximum.
     */
    private static Sensor addSensor(int type) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setMaximumRange(5);
        shadowOf(manager).addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one reading only to the listeners registered at that moment, so an activity that
     * has unregistered receives nothing.
     */
    private static void send(Sensor sensor, float... values) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void shakeTogglesTheTorchAtTheSetSpeedAndPause() {
        flashAndCamera();
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Flashlight activity = start(null).get();
        // After a two-second wait, a baseline reading followed by a swing of 29 on x does not
        // toggle, but the swing back to -6 does. A reading of 30 right afterwards leaves the
        // toggle as it is. After two more seconds, the next -6 turns the torch off at once.
        idle(2000);
        send(accelerometer, 0, 0, 9.8f);
        send(accelerometer, 29, 0, 9.8f);
        assertFalse(toggle(activity).isChecked());
        send(accelerometer, -6, 0, 9.8f);
        assertTrue(toggle(activity).isChecked());
        idle(600);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        send(accelerometer, 30, 0, 9.8f);
        assertTrue(toggle(activity).isChecked());
        idle(2000);
        send(accelerometer, -6, 0, 9.8f);
        assertFalse(toggle(activity).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));

        // ShakeSpeed is stored as an int and the pause as the string "500". With these values, the
        // baseline, 35 and -6 readings still turn the torch on after only 600 ms of waiting from
        // the start.
        settings.edit().putInt("ShakeSpeed", 40).putString("ShakePausaValue", "500").commit();
        Flashlight slow = start(null).get();
        idle(600);
        send(accelerometer, 0, 0, 9.8f);
        send(accelerometer, 35, 0, 9.8f);
        assertFalse(toggle(slow).isChecked());
        send(accelerometer, -6, 0, 9.8f);
        assertTrue(toggle(slow).isChecked());
    }

    @Test
    public void proximityTurnsTheTorchOnAndOffButNotWhilePausedOrOff() {
        flashAndCamera();
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        ActivityController<Flashlight> controller = start(null);
        Flashlight activity = controller.get();
        // A reading of 0 checks the toggle and a reading of 5, the maximum range, unchecks it.
        // Once the activity is paused, readings are ignored.
        send(proximity, 0);
        assertTrue(toggle(activity).isChecked());
        send(proximity, 5);
        assertFalse(toggle(activity).isChecked());
        controller.pause();
        send(proximity, 0);
        assertFalse(toggle(activity).isChecked());

        // With the Proximity preference false, a near reading changes nothing.
        settings.edit().putBoolean("Proximity", false).commit();
        Flashlight off = start(null).get();
        send(proximity, 0);
        assertFalse(toggle(off).isChecked());
    }

    @Test
    public void widgetExtraLightsTheTorch() {
        flashAndCamera();
        // Starting with the isFlashOn extra set lights the torch without any click, within 1100
        // ms.
        Flashlight activity = start(new Intent(app, Flashlight.class).putExtra("isFlashOn", true)).get();
        idle(1100);
        assertTrue(toggle(activity).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void buttonsOpenTheirScreensAndCameraViewOnlyWithTorchOff() {
        flashAndCamera();
        addSensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<Flashlight> controller = start(null);
        Flashlight activity = controller.get();
        int[] buttons = {R.id.flashlight_camera_button, R.id.flashlight_sos_button, R.id.flashlight_screen_button,
                R.id.flashlight_settings_button, R.id.flashlight_strob_button};
        Class<?>[] screens = {CameraView.class, SOSFlashlight.class, Screen.class, Settings.class, StrobFlashlight.class};
        // Button i must start the screen class at index i of screens. Every click comes after one
        // second of idle time.
        for (int i = 0; i < buttons.length; i++) {
            idle(1000);
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Leaving for the camera view leaves no shake listener behind.
        controller.pause();
        // After the pause, no sensor listener remains, including one for the accelerometer added
        // above.
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).getListeners().isEmpty());
        controller.resume();
        // With the torch on, the camera button starts nothing and shows the
        // turn-the-flashlight-off dialog instead.
        toggle(activity).performClick();
        idle(1000);
        activity.findViewById(R.id.flashlight_camera_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.turn_flashlight_off), latestDialogMessage());
    }

    @Test
    public void backTrimOrLeavingTurnsTheTorchOffAndReleasesTheCamera() {
        flashAndCamera();
        Flashlight activity = start(null).get();
        toggle(activity).performClick();
        idle(600);
        // Trimming memory with the UI hidden unchecks the toggle and sets the mode to off. The
        // camera stays open, since its mode can still be read.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(toggle(activity).isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));

        toggle(activity).performClick();
        idle(600);
        // The camera is captured before back is pressed because the activity lets go of it later.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        activity.onBackPressed();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(activity.isFinishing());
        // The release follows the switch to off and is done within 600 ms of idle time.
        idle(600);
        assertTrue(shadowOf(camera).isReleased());

        // Leaving through pause and stop instead of back also releases the camera within 600 ms.
        ActivityController<Flashlight> controller = start(null);
        toggle(controller.get()).performClick();
        idle(600);
        Camera left = ReflectionHelpers.getField(controller.get(), "camera");
        controller.pause().stop();
        idle(600);
        assertTrue(shadowOf(left).isReleased());
    }
}
