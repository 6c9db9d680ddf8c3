/*
 * Sets an ad on CMSMain, opens each screen that has a native slot, and checks the slot's
 * visibility, title, call-to-action text and colours. All screens are opened through one helper.
 * The ad and the Screen placement live in shared static state, so the after-test reset restores
 * both.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.quavatec.flashlight.ScreenView.ColorPalette;
import com.quavatec.flashlight.ScreenView.SOSScreen;
import com.quavatec.flashlight.helpers.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A native ad handed to the CMS stand-in shows, styled from the settings file, on the
 * five screens that hold one; without an ad or with its placement off none shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NativeAdsTest {

    @After
    public void reset() {
        // CMSMain's ad and the Constants placement are shared by all tests, so both are put back
        // here.
        CMSMain.setNativeAd(null);
        Constants.getInstance().setValue("nativeScreenScreen", "YES");
    }

    /**
     * The image URI names a drawable by its resource id. The title's outer spaces and inner line
     * break must show as "Bright torch".
     */
    CMSAd ad = new CMSAd("1", " Bright\n torch ", "Install", "drawable://" + R.drawable.battery_level_1);

    Activity open(Class<? extends Activity> screen) {
        // Granting the camera keeps Flashlight from asking for it, and 300 ms of idle time lets
        // each screen finish starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** The native views of each screen: Flashlight, Screen, SOSScreen, ColorPalette's slot, Settings' row 5. */
    View[] nativeViews() {
        // Each call opens new activities. ColorPalette's ad is the list's 13th child and Settings'
        // ad is its 6th row; list children exist only once they are laid out, which the
        // 2000dp-tall screen allows.
        return new View[]{open(Flashlight.class).findViewById(R.id.native_flashlight),
                open(Screen.class).findViewById(R.id.native_screen),
                open(SOSScreen.class).findViewById(R.id.native_sosscreen),
                ((RecyclerView) open(ColorPalette.class).findViewById(R.id.recycler_view)).getChildAt(12),
                ((ListView) open(Settings.class).findViewById(R.id.switch_list)).getChildAt(5)};
    }

    @Test
    public void adShowsStyledOnEveryScreen() throws Exception {
        CMSMain.setNativeAd(ad);
        // Call-to-action colours follow the order of nativeViews: black on Flashlight and Screen,
        // white on the other three.
        int[] ctaColors = {Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE};
        View[] views = nativeViews();
        for (int i = 0; i < views.length; i++) {
            // The ad shows once its image has loaded on the image loader's thread.
            for (int wait = 0; wait < 500 && views[i].getVisibility() != View.VISIBLE; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, views[i].findViewById(R.id.llNativeItemRoot).getVisibility());
            assertEquals(View.VISIBLE, views[i].getVisibility());
            TextView title = views[i].findViewById(R.id.txtNativeAdTitle);
            TextView cta = views[i].findViewById(R.id.txtNativeAdButtonTitle);
            assertEquals("Bright torch", title.getText().toString());
            assertEquals(Color.WHITE, title.getCurrentTextColor());
            assertEquals("Install", cta.getText().toString());
            assertEquals(ctaColors[i], cta.getCurrentTextColor());
        }
    }

    @Test
    public void noAdOrPlacementOffShowsNone() {
        View[] views = nativeViews();
        // Screens 0, 1, 2 and 4 keep their native view but set it to GONE. ColorPalette's child 12
        // holds no ad title, because without an ad there is no ad row.
        for (int i : new int[]{0, 1, 2, 4}) {
            assertEquals(i + "", View.GONE, views[i].getVisibility());
        }
        assertNull(views[3].findViewById(R.id.txtNativeAdTitle));
        // Even with an ad present, the value "NO" for nativeScreenScreen is enough to hide
        // Screen's native view.
        CMSMain.setNativeAd(ad);
        Constants.getInstance().setValue("nativeScreenScreen", "NO");
        assertEquals(View.GONE, open(Screen.class).findViewById(R.id.native_screen).getVisibility());
    }
}
