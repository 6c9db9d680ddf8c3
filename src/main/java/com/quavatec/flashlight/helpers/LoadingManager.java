package com.quavatec.flashlight.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quavatec.flashlight.R;

/**
 * Covers a screen with a loading view until the CMS tells whether the start interstitial is
 * available, then tells its listener to hide. One instance serves the whole app.
 */
public class LoadingManager {

    public interface LoadingManagerInterface {
        void hide();
    }

    private static LoadingManager instance;

    private LoadingManagerInterface loadingManagerInterface;

    /**
     * True until the CMS answers about the start interstitial, and again after a restart that
     * asks for loading.
     */
    private boolean startInterstitialPending = true;

    private View loadingView;

    public static LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    public void setLoadingManagerInstance(LoadingManagerInterface loadingManagerInterface) {
        this.loadingManagerInterface = loadingManagerInterface;
    }

    /**
     * Shows loading on activity while the start interstitial is still pending.
     */
    public void onCreate(Activity activity, String actionID) {
        if (startInterstitialPending) {
            showLoading(activity);
        }
    }

    /**
     * After a CMS restart, loading shows again only when showLoading is true.
     */
    public void cmsStarted(Activity activity, String actionID, boolean showLoading) {
        if (showLoading) {
            startInterstitialPending = true;
            showLoading(activity);
        }
    }

    public void startInterstitialAvaiableForActionID() {
        hideLoading();
    }

    public void startInterstitialUnavaiableForActionID() {
        hideLoading();
    }

    private void showLoading(Activity activity) {
        removeLoadingView();
        FrameLayout cover = new FrameLayout(activity);
        cover.setBackgroundColor(activity.getResources().getColor(R.color.loading_background));
        // Takes the touches, so the screen below waits for the end of loading.
        cover.setClickable(true);
        cover.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(cover, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = cover;
    }

    /**
     * Pending ends before the listener runs, since the listener may call onCreate again.
     */
    private void hideLoading() {
        startInterstitialPending = false;
        removeLoadingView();
        if (loadingManagerInterface != null) {
            loadingManagerInterface.hide();
        }
    }

    private void removeLoadingView() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
    }
}
