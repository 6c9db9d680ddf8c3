/*
 * Finds the service that the manifest registers for the messaging event within this package and
 * checks that it is the app's own messaging service. It then creates that service and hands it a
 * message whose data holds only a title. The test passes as long as delivery throws nothing.
 */
package com.quavatec.flashlight;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * A push message reaches the service the manifest registers for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messageReachesTheManifestService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        // Exactly one match is required, so two services registered for the event would fail here.
        assertEquals(1, services.size());
        Class<?> cls = Class.forName(services.get(0).serviceInfo.name);
        assertEquals(MyFirebaseMessagingService.class, cls);
        // The service is built with the same intent and created, so its onCreate has run before
        // the message arrives.
        FirebaseMessagingService service = Robolectric.buildService(cls.asSubclass(FirebaseMessagingService.class), event).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "Hello")));
    }
}
