package com.kpn;

import android.app.Activity;

/**
 * Stand-in for the push/promotion library's entry point, which is not served: starting it does
 * nothing.
 */
public class KPNMain {

    public static final KPNMain INSTANCE = new KPNMain();

    public void start(Activity activity) {
    }
}
