/*
 * Opens CameraView, SOSFlashlight and StrobFlashlight with a flash present and watches the camera
 * each one holds. It steps the main looper's clock to measure how long the torch stays in each
 * mode. The helpers reach the camera by reflection: directly in CameraView, and through the object
 * in the "torch" field in the other two. A shared stop check confirms that a screen turns the
 * torch off, releases the camera and closes.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quavatec.flashlight.FlashlightView.SOSFlashlight;
import com.quavatec.flashlight.FlashlightView.StrobFlashlight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The LED light modes on a phone with a camera flash: camera preview, SOS and strobe torch.
 */
@RunWith(RobolectricTestRunner.class)
public class LightModesTest {

    /**
     * A single shadow of the main looper is used by every helper, so all clock steps advance the
     * same queue.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() {
        // Every test starts with the flash feature on; the SOS test turns it off itself for its
        // last part.
        setFlash(true);
    }

    private static void setFlash(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, on);
    }

    private static Camera camera(Activity a) {
        // CameraView keeps its camera in its own field, while the other screens keep it in the
        // object held by "torch".
        Object holder = a instanceof CameraView ? a : ReflectionHelpers.getField(a, "torch");
        return ReflectionHelpers.getField(holder, "camera");
    }

    private static String torch(Activity a) {
        return camera(a).getParameters().getFlashMode();
    }

    /** Steps the main clock 1 ms at a time until the torch mode changes; returns the ms taken. */
    private int msToFlip(Activity a) {
        String mode = torch(a);
        int ms = 0;
        // The counter grows only while the mode is unchanged, so a flip after k steps returns k.
        // If there is no flip within 2000 steps, the result is 2001.
        while (mode.equals(torch(a)) && ms++ < 2000) {
            looper.idleFor(Duration.ofMillis(1));
        }
        return ms;
    }

    /** Stop turns the torch off, releases the camera, ends the loop and closes the screen. */
    private void assertStopCloses(Activity a, int stopId) {
        Camera cam = camera(a);
        a.findViewById(stopId).performClick();
        assertEquals("off", cam.getParameters().getFlashMode());
        assertTrue(shadowOf(cam).isReleased());
        assertTrue(a.isFinishing());
        // Five seconds of idle time lets the flashing loop run out, after which the camera field
        // is null.
        looper.idleFor(Duration.ofSeconds(5));
        assertNull(camera(a));
    }

    @Test
    public void cameraViewPreviewsWhileShownAndReleasesOnPause() {
        ActivityController<CameraView> c = Robolectric.buildActivity(CameraView.class).setup();
        SurfaceView surface = c.get().findViewById(R.id.camera_view_surface);
        // Calling each registered callback's surfaceCreated with the surface's holder hands the
        // screen its surface, so the preview starts.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        Camera first = camera(c.get());
        assertTrue(shadowOf(first).isPreviewing());
        assertEquals(surface.getHolder(), shadowOf(first).getPreviewDisplay());

        c.pause();
        // Pausing releases the camera and stops its preview.
        assertTrue(shadowOf(first).isReleased());
        assertFalse(shadowOf(first).isPreviewing());
        // The surface outlives a pause: resuming previews again on a new camera.
        c.resume();
        assertTrue(shadowOf(camera(c.get())).isPreviewing());

        c.get().findViewById(R.id.turn_off_camera_view).performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void sosFlashesTheTorchInSosTimeAndStopCloses() {
        SOSFlashlight a = Robolectric.buildActivity(SOSFlashlight.class).setup().get();
        looper.idle();
        assertEquals("off", torch(a));
        // The first lit phase begins within 900 ms of the screen settling; the durations asserted
        // below follow from there.
        assertTrue(msToFlip(a) <= 900);
        assertEquals("torch", torch(a));
        // Short flashes and gaps of 300 ms, then a gap and the first long flash of 900 ms.
        for (int ms : new int[]{300, 300, 300, 300, 300, 900, 900}) {
            assertEquals(ms, msToFlip(a));
        }
        assertEquals("off", torch(a));
        assertStopCloses(a, R.id.turn_off_sos_flashlight);

        // Without a flash the camera is never opened.
        setFlash(false);
        a = Robolectric.buildActivity(SOSFlashlight.class).setup().get();
        // Two seconds of running without a flash still leaves no camera at all.
        looper.idleFor(Duration.ofSeconds(2));
        assertNull(camera(a));
    }

    @Test
    public void strobeFlipsTheTorchEvery100MsAndStopCloses() {
        StrobFlashlight a = Robolectric.buildActivity(StrobFlashlight.class).setup().get();
        // The strobe is lit after 100 ms. The first flip can come early, depending on where the
        // cycle stood, but every later flip is exactly 100 ms apart.
        looper.idleFor(Duration.ofMillis(100));
        assertEquals("torch", torch(a));
        assertTrue(msToFlip(a) <= 100);
        assertEquals(100, msToFlip(a));
        assertEquals(100, msToFlip(a));
        assertStopCloses(a, R.id.turn_off_strob_flashlight);
    }
}
