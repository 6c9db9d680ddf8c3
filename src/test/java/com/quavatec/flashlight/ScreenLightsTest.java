/*
 * Robolectric tests drive the screen-light menu and the light activities it opens, then read back
 * background colours, window flags, text and started intents. Tests write the "Settings" shared
 * preferences before building or resuming an activity, and the activities pick the values up from
 * there. Timed flashes advance on the paused main looper through tick, except for the SOS light,
 * whose colours come from a worker thread and are polled in wall-clock time. Two helpers are
 * shared: one reads a view's solid background colour, and one checks that a stop button finishes
 * its activity.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatec.flashlight.ScreenView.ColorPalette;
import com.quavatec.flashlight.ScreenView.PoliceScreenlight;
import com.quavatec.flashlight.ScreenView.SOSScreen;
import com.quavatec.flashlight.ScreenView.SOSScreenlight;
import com.quavatec.flashlight.ScreenView.Screenlight;
import com.quavatec.flashlight.ScreenView.StrobScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The screen-light menu and its light screens: colours, flashing patterns, stop buttons and the
 * colour palette.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLightsTest {

    /**
     * Idling this shadow runs the posted callbacks and advances the paused clock, so
     * Handler-delayed flashes run at exact, repeatable times.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * These are the same preferences the activities read, so a value committed here is seen by the
     * next activity that is built or resumed.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Settings", Context.MODE_PRIVATE);

    /**
     * The cast throws ClassCastException unless the background is a plain ColorDrawable, so every
     * view checked here must have a solid colour background.
     */
    private static int background(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /**
     * Runs every message that falls due within the next ms milliseconds of looper time, in order.
     */
    private void tick(int ms) {
        looper.idleFor(Duration.ofMillis(ms));
    }

    /**
     * finish() sets isFinishing at once, so this check works without driving the rest of the
     * lifecycle.
     */
    private static void stopCloses(Activity a, int stopId) {
        a.findViewById(stopId).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void screenShowsBatteryHidesItBySettingAndOpensEachLight() {
        // A sticky broadcast is kept, so a receiver registered later during setup still gets this
        // battery intent. The temperature extra is in tenths of a degree: 287 is expected to show
        // as "28,7°C".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        Screen s = c.get();
        // Delivers the broadcast and any posted UI work before the text views are read.
        looper.idle();
        TextView level = s.findViewById(R.id.screenlight_battery_level);
        TextView temperature = s.findViewById(R.id.screenlight_battery_temperature);
        assertEquals("57%", level.getText().toString());
        assertEquals("28,7°C", temperature.getText().toString());

        // These two arrays run in parallel: buttons[i] must start opens[i]. getNextStartedActivity
        // removes the intent it returns, so each pass sees only the activity its own click
        // started.
        int[] buttons = {R.id.turn_on_screenlight_button, R.id.screenlight_strob_button,
                R.id.screenlight_sos_button, R.id.screenlight_police_button, R.id.screenlight_color_button};
        Class<?>[] opens = {Screenlight.class, StrobScreen.class, SOSScreen.class,
                PoliceScreenlight.class, ColorPalette.class};
        for (int i = 0; i < buttons.length; i++) {
            s.findViewById(buttons[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }

        // Settings are read again when the screen comes back.
        settings.edit().putBoolean("BatteryLevel", false).putBoolean("BatteryTemperature", false).commit();
        // The values are written with commit, which is synchronous, so they are on disk before
        // this resume reads them.
        c.pause().resume();
        // The test expects INVISIBLE, not GONE, for the level text, its icon and the temperature.
        assertEquals(View.INVISIBLE, level.getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.screenlight_battery_level_image).getVisibility());
        assertEquals(View.INVISIBLE, temperature.getVisibility());
    }

    @Test
    public void screenlightShowsTheSavedColourWhiteWithoutOne() {
        // The preferences are fresh here, so there is no "Color" key; white is the default, and
        // keep-screen-on starts set.
        Screenlight plain = Robolectric.buildActivity(Screenlight.class).setup().get();
        assertEquals(Color.WHITE, background(plain, R.id.screenlight_root));
        int flags = plain.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Turning KeepScreenOn to false must clear FLAG_KEEP_SCREEN_ON on a newly built light.
        settings.edit().putInt("Color", Color.RED).putBoolean("KeepScreenOn", false).commit();
        ActivityController<Screenlight> c = Robolectric.buildActivity(Screenlight.class).setup();
        assertEquals(Color.RED, background(c.get(), R.id.screenlight_root));
        flags = c.get().getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A colour picked meanwhile shows on return.
        settings.edit().putInt("Color", Color.BLUE).commit();
        c.pause().resume();
        assertEquals(Color.BLUE, background(c.get(), R.id.screenlight_root));
    }

    @Test
    public void strobScreenAlternatesColourAndBlackAndStopCloses() {
        // The saved colour becomes the strobe's lit colour.
        settings.edit().putInt("Color", Color.GREEN).commit();
        StrobScreen a = Robolectric.buildActivity(StrobScreen.class).setup().get();
        // Four 100 ms steps must give green, black, green, black. This pins a 100 ms period with
        // the colour showing after the first step.
        for (int color : new int[]{Color.GREEN, Color.BLACK, Color.GREEN, Color.BLACK}) {
            tick(100);
            assertEquals(color, background(a, R.id.strob_screen_root));
        }
        stopCloses(a, R.id.turn_off_strob_screen);
    }

    @Test
    public void sosScreenStartsTheLightWhichPlaysBlackAndWhite() throws Exception {
        SOSScreen s = Robolectric.buildActivity(SOSScreen.class).setup().get();
        s.findViewById(R.id.start_sos_screenlight_button).performClick();
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(SOSScreenlight.class.getName(), started.getComponent().getClassName());

        // The light is built with the intent SOSScreen started, so any extras that intent carries
        // reach it.
        SOSScreenlight light = Robolectric.buildActivity(SOSScreenlight.class, started).setup().get();
        // Black 900 ms, white 300 ms, black again: played by the worker thread in real time.
        for (int color : new int[]{Color.BLACK, Color.WHITE, Color.BLACK}) {
            // Each phase gets a one-second deadline, which is longer than the 900 ms black phase.
            // The loop sleeps 5 ms and idles the looper, so colour changes the thread posts to the
            // main thread are applied before the next check.
            long end = System.currentTimeMillis() + 1000;
            while (background(light, R.id.activity_sosscreenlight) != color && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                looper.idle();
            }
            // After a timeout this fails, showing the last colour that was seen.
            assertEquals(color, background(light, R.id.activity_sosscreenlight));
        }
        stopCloses(light, R.id.turn_off_sos_screenlight);
        stopCloses(s, R.id.close_sos_screenlight_button);
        // Sets the private isRunning field to false by reflection. setField throws if the activity
        // has no field with this name.
        ReflectionHelpers.setField(light, "isRunning", false);
    }

    @Test
    public void policeLightFlashesBlueAndRedPanelsAndStopCloses() {
        PoliceScreenlight a = Robolectric.buildActivity(PoliceScreenlight.class).setup().get();
        // Two 125 ms steps bring the first blue and red frame; the third blanks the first panel to
        // black.
        tick(125);
        tick(125);
        assertEquals(Color.BLUE, background(a, R.id.firstscreen));
        assertEquals(Color.RED, background(a, R.id.secondscreen));
        tick(125);
        assertEquals(Color.BLACK, background(a, R.id.firstscreen));
        // After 16 flashes the panels swap colours.
        for (int i = 0; i < 31; i++) {
            tick(125);
        }
        // By this point 34 steps of 125 ms have run, 4250 ms in all, and the panels have swapped
        // colours.
        assertEquals(Color.RED, background(a, R.id.firstscreen));
        assertEquals(Color.BLUE, background(a, R.id.secondscreen));
        stopCloses(a, R.id.turn_off_police_screenlight);
    }

    @Test
    public void colorPaletteGridSavesTheTappedColourForScreenlight() {
        ColorPalette p = Robolectric.buildActivity(ColorPalette.class).setup().get();
        // The idle lets the RecyclerView lay out and bind its holders; without it
        // findViewHolderForAdapterPosition can return null.
        looper.idle();
        String[] colors = p.getResources().getStringArray(R.array.colorArray);
        RecyclerView grid = p.findViewById(R.id.recycler_view);
        // The adapter holds one more item than there are colours: an extra slot.
        assertEquals(colors.length + 1, grid.getAdapter().getItemCount());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        // The grid has four columns and position 12 takes a full row, so colours 0–11 fill three
        // rows above it. Any later adapter position p shows colors[p - 1].
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(11));
        assertEquals(4, layout.getSpanSizeLookup().getSpanSize(12));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(13));

        // Position 13, after the slot, holds the 13th colour.
        View cell = grid.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.color_image);
        int picked = Color.parseColor(colors[12]);
        assertEquals(picked, ((ColorDrawable) cell.getBackground()).getColor());
        cell.performClick();
        // A tap saves the colour under "Color" and closes the palette. A fresh Screenlight then
        // shows it, because it reads the same key.
        assertEquals(picked, settings.getInt("Color", 0));
        assertTrue(p.isFinishing());
        Screenlight s = Robolectric.buildActivity(Screenlight.class).setup().get();
        assertEquals(picked, background(s, R.id.screenlight_root));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizesFromDimensAreScaledOnceOnDenseScreens() {
        Activity screen = Robolectric.buildActivity(Screen.class).setup().get();
        Activity police = Robolectric.buildActivity(PoliceScreenlight.class).setup().get();
        Activity sos = Robolectric.buildActivity(SOSScreen.class).setup().get();
        // getDimension already returns pixels scaled for xhdpi, which is twice the dp value. A
        // text size equal to it therefore means the size was scaled once; scaling it a second time
        // would double it again.
        float button = screen.getResources().getDimension(R.dimen.screenlight_button_text_size);
        assertEquals(screen.getResources().getDimension(R.dimen.screenlight_battery_temeprature_text_size),
                ((TextView) screen.findViewById(R.id.screenlight_battery_temperature)).getTextSize(), 0.01);
        assertEquals(button, ((TextView) police.findViewById(R.id.turn_off_police_screenlight)).getTextSize(), 0.01);
        assertEquals(button, ((TextView) sos.findViewById(R.id.start_sos_screenlight_button)).getTextSize(), 0.01);
        assertEquals(sos.getResources().getDimension(R.dimen.screenlight_head_text_size),
                ((TextView) sos.findViewById(R.id.sos_screenlight_head)).getTextSize(), 0.01);
    }
}
