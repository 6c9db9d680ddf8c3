package com.kovacnicaCmsLibrary;

import android.app.Activity;

/**
 * Stand-in for the ad/CMS service library's base activity, which is not served: on the first
 * resume it reports the CMS started, no start interstitial, and a native ad if a test set one.
 */
public class CMSActivity extends Activity {

    private boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            cmsStarted();
            startInterstitialUnavaiableForActionID(CMSMain.START_ACTION_ID);
            if (CMSMain.getNativeAdForActionID(this, CMSMain.NATIVE_ACTION_ID) != null) {
                nativeAvaiableForActionID(CMSMain.NATIVE_ACTION_ID);
            }
        }
    }

    public void cmsStarted() {
    }

    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void takeoverADhiddenForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }

    public void nativeDidClick(String actionID) {
    }
}
