package com.facebook.ads;

/**
 * Stand-in for the ad network's settings class, which is not served: test devices are accepted and
 * ignored.
 */
public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
