/*
 * Checks three rules through their entry points: how a native placement key is read from
 * Constants, which battery image a level picks, and how the screen's size in inches and its scale
 * follow from the display.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatec.flashlight.helpers.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules that the screens rest on: native placements, battery bands and screen scale.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void restore() {
        // The placement test changes nativeColors in the shared Constants, so it is set back to
        // YES here.
        Constants.getInstance().setValue("nativeColors", "YES");
    }

    @Test
    public void aPlacementIsOnWhenMissingOrExactlyYes() {
        // A key absent from Constants counts as on. A key that is present is on only for the exact
        // value "YES", so "yes" is off.
        assertTrue(UIApplication.checkForNative("noSuchPlacement"));
        assertTrue(UIApplication.checkForNative("nativeColors"));
        Constants.getInstance().setValue("nativeColors", "yes");
        assertFalse(UIApplication.checkForNative("nativeColors"));
    }

    @Test
    public void batteryImageFollowsTheLevelsQuarter() {
        // Band edges: 25 and below pick image 1, 26 to 50 pick image 2, 51 to 75 pick image 3, and
        // 76 and above pick image 4.
        int[] levels = {0, 25, 26, 50, 51, 75, 76, 100};
        int[] images = {R.drawable.battery_level_1, R.drawable.battery_level_1, R.drawable.battery_level_2,
                R.drawable.battery_level_2, R.drawable.battery_level_3, R.drawable.battery_level_3,
                R.drawable.battery_level_4, R.drawable.battery_level_4};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], images[i], new Battery(levels[i], 0).getBatteryLevelImageId());
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void largeScreensGetALargerScale() {
        // At mdpi one dp is one pixel at 160 per inch. So 800 by 1280 gives sqrt(800² + 1280²) /
        // 160, about 1509.4 / 160 = 9.43 inches, which yields scale 2 and a WIDTH of 800.
        double diagonal = UIApplication.getScreenSizeInInches(RuntimeEnvironment.getApplication());
        assertEquals(Math.sqrt(800 * 800 + 1280 * 1280) / 160, diagonal, 0.01);
        assertEquals(2f, UIApplication.scale, 0.001);
        assertEquals(800f, UIApplication.WIDTH, 0.5);
    }
}
