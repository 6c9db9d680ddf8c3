/*
 * Robolectric tests open the Settings activity with the proximity and accelerometer features
 * turned on or off, then drive its twelve list rows by position. The tests check how the rows look
 * and what the "Settings" preferences hold afterwards. open sets both features before building the
 * activity, so the sensor rows reflect them. changeSensorRows changes the five sensor-dependent
 * rows by clicking, selecting spinner items and touching the end of the seek bar. One test then
 * builds the main Flashlight screen to confirm it reads the saved values.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Settings list, its rows, what they save and a screen that reads the saved values.
 * The screen is tall enough for the list to show all twelve rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE, and this is the same file the activity writes to.
     */
    SharedPreferences prefs = app.getSharedPreferences("Settings", 0);

    ListView open(boolean sensors) {
        // The features must be set before the activity is built, because the rows take their faded
        // or active state from them at setup.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, sensors);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, sensors);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.findViewById(R.id.switch_list);
        // A ListView creates children only for the rows it can show. The tall screen from the
        // class configuration is what makes all twelve exist.
        assertEquals(12, list.getChildCount());
        return list;
    }

    View row(ListView list, int position, int id) {
        // getChildAt indexes the views on screen, which match adapter positions only while the
        // list is not scrolled.
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void rowsShowOptionsAndLinks() {
        ListView list = open(false);
        String[] options = app.getResources().getStringArray(R.array.options);
        for (int i = 0; i < 12; i++) {
            // Row 5 is hidden and has no option text. The rows after it take options[i - 1]; for
            // example, row 6 shows options[5].
            if (i != 5) {
                assertEquals(options[i < 5 ? i : i - 1], ((TextView) row(list, i, R.id.row_text_text)).getText().toString());
            }
        }
        assertEquals(View.GONE, list.getChildAt(5).getVisibility());
        // Row 0 opens a store search for the publisher, and row 1 opens the privacy-policy link,
        // both as ACTION_VIEW intents.
        row(list, 0, R.id.text_list).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://search?q=pub:" + app.getString(R.string.more_app)), market.getData());
        row(list, 1, R.id.text_list).performClick();
        assertEquals(Uri.parse(app.getString(R.string.privacy_policy_link)), shadowOf(app).getNextStartedActivity().getData());
    }

    /** Changes the sensor rows: proximity and shake off, delays 1000 and 3000 ms, intensity at the end. */
    void changeSensorRows(ListView list) {
        row(list, 2, R.id.row_checkbox).performClick();
        row(list, 3, R.id.row_checkbox).performClick();
        ((Spinner) row(list, 9, R.id.row_spinner)).setSelection(1);
        ((Spinner) row(list, 10, R.id.row_spinner)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = (SeekBar) row(list, 11, R.id.row_seekbar);
        long t = SystemClock.uptimeMillis();
        // The x position is the right end of the track inside the padding, which is the bar's
        // maximum. A down and an up there, with no move between, set the bar to that maximum.
        float x = seekBar.getWidth() - seekBar.getPaddingRight(), y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rowsOfMissingSensorsAreFadedAndInert() {
        // The first pass, with no sensors, writes none of the keys, so the second pass starts with
        // clean preferences.
        for (boolean sensors : new boolean[]{false, true}) {
            ListView list = open(sensors);
            for (int[] r : new int[][]{{2, R.id.row_checkbox}, {3, R.id.row_checkbox}, {9, R.id.row_spinner},
                    {10, R.id.row_spinner}, {11, R.id.row_seekbar}}) {
                // The rows for a missing sensor are drawn at alpha 0.2 instead of 1. Row 4 has no
                // sensor and stays at 1.
                assertEquals(sensors ? 1f : 0.2f, row(list, r[0], r[1]).getAlpha(), 0.001);
            }
            assertEquals(1f, row(list, 4, R.id.row_checkbox).getAlpha(), 0.001);
            assertEquals(sensors, row(list, 2, R.id.row_checkbox).isClickable());
            assertEquals(sensors, row(list, 3, R.id.row_checkbox).isClickable());
            changeSensorRows(list);
            for (String key : new String[]{"Proximity", "Shake", "Delay", "ShakePausa", "ShakeSpeed"}) {
                // Without the sensors, these changes must save none of the five keys.
                assertEquals(key, sensors, prefs.contains(key));
            }
        }
    }

    @Test
    public void changesAreSaved() {
        ListView list = open(true);
        changeSensorRows(list);
        for (int i : new int[]{4, 6, 7, 8}) {
            row(list, i, R.id.row_checkbox).performClick();
        }
        for (String key : new String[]{"Proximity", "Shake", "BatteryLevel", "BatteryTemperature", "KeepScreenOn"}) {
            assertFalse(key, prefs.getBoolean(key, true));
        }
        assertTrue(prefs.getBoolean("AlwaysShowTutorial", false));
        // Each spinner saves its index together with its value text: index 1 gives "1000" and
        // index 5 gives "3000".
        assertEquals(1, prefs.getInt("Delay", -1));
        assertEquals("1000", prefs.getString("DelayValue", null));
        assertEquals(5, prefs.getInt("ShakePausa", -1));
        assertEquals("3000", prefs.getString("ShakePausaValue", null));
        // The bar's end is progress 30.
        assertEquals(30 + 10, prefs.getInt("ShakeSpeed", -1));
    }

    @Test
    public void savedSettingsAreReadByTheMainScreen() {
        ListView list = open(true);
        // Rows 4 and 8 are turned off. The main screen then hides the battery level, keeps the
        // temperature visible and clears keep-screen-on.
        row(list, 4, R.id.row_checkbox).performClick();
        row(list, 8, R.id.row_checkbox).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Flashlight flashlight = Robolectric.buildActivity(Flashlight.class).setup().get();
        assertEquals(View.INVISIBLE, flashlight.findViewById(R.id.flashlight_battery_level).getVisibility());
        assertEquals(View.VISIBLE, flashlight.findViewById(R.id.flashlight_battery_temperature).getVisibility());
        assertEquals(0, flashlight.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void touchingTheIntensityBarWithoutMovingKeepsTheSavedSpeed() {
        // The saved speed is committed first, so the bar opens holding it.
        prefs.edit().putInt("ShakeSpeed", 25).commit();
        SeekBar seekBar = (SeekBar) row(open(true), 11, R.id.row_seekbar);
        long t = SystemClock.uptimeMillis();
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        // A down and an up at the same point, with no move between them, must leave the stored
        // value unchanged.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
        assertEquals(25, prefs.getInt("ShakeSpeed", -1));
    }
}
