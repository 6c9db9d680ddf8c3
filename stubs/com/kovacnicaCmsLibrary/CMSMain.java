package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

/**
 * Stand-in for the ad/CMS service library, which is not served: it shows no interstitial and no
 * banner, and serves only the native ad a test handed in with setNativeAd (none by default).
 */
public class CMSMain {

    /** Action id the stand-in reports for the start interstitial. */
    static final String START_ACTION_ID = "stub_app_start";
    /** Action id the stand-in reports for native ads. */
    static final String NATIVE_ACTION_ID = "stub_native";

    private static CMSAd nativeAd;

    public static void setNativeAd(CMSAd ad) {
        nativeAd = ad;
    }

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static CMSAd getNativeAdForActionID(Context context, String actionID) {
        return nativeAd;
    }

    public static void nativeAdUsed(Context context, String adID) {
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }
}
