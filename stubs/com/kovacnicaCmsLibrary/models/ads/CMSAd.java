package com.kovacnicaCmsLibrary.models.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the ad/CMS service library's ad model, which is not served: holds the fields a test
 * gives it; with no ad network it registers no clicks and needs no extra view.
 */
public class CMSAd {

    private final String adID;
    private final String name;
    private final String callToAction;
    private final String splashHorizontalLink;

    public CMSAd(String adID, String name, String callToAction, String splashHorizontalLink) {
        this.adID = adID;
        this.name = name;
        this.callToAction = callToAction;
        this.splashHorizontalLink = splashHorizontalLink;
    }

    public String getAdID() {
        return adID;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return splashHorizontalLink;
    }

    public void registerViewForInteraction(Context context, View view, List<View> clickableViews) {
    }

    public View mustIncludeView(Context context) {
        return null;
    }
}
