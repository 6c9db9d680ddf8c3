/*
 * Receives Firebase Cloud Messaging messages and passes each one unchanged to the base class, with
 * no handling of its own.
 */
package com.quavatec.flashlight;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
  }

}
