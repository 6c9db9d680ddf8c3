/*
 * Boots the app the way the platform does and checks the application's screen measurements and one
 * settings value. It then sets up a flash, the camera permission and a battery reading, and opens
 * the launcher that the manifest names. Finally it checks that the launcher is the Flashlight
 * screen showing the battery level, and renders the whole window into a PNG.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavatec.flashlight.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's application, then its launcher activity, on a
 * phone with a camera flash whose user allows the camera. Saves a picture of the screen to
 * target/screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void appStartsOnTheMainScreen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof UIApplication);
        // These static measurements must all be positive once the application has started, before
        // any activity exists.
        assertTrue(UIApplication.WIDTH > 0 && UIApplication.HEIGHT > 0 && UIApplication.scale > 0);
        assertTrue(UIApplication.inches > 0 && UIApplication.screenInches > 0);
        // The settings value must already be in Constants while only the application is up.
        assertEquals("YES", Constants.getInstance().getValue("nativeMainScreen"));

        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // The broadcast is sent sticky so that a receiver the activity registers later still gets
        // it, and level 57 must then show as "57%".
        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));
        // The launcher class is taken from the manifest's launch intent rather than a fixed name,
        // so what the manifest names is what gets checked.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work the activity posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity instanceof Flashlight);
        assertEquals("57%", ((TextView) activity.findViewById(R.id.flashlight_battery_level)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes drawing real, so the bitmap holds the rendered window at its
        // laid-out size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create
        // missing directories.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
