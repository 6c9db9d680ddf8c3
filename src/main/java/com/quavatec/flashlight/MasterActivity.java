/*
 * Base activity for the app's screens. It feeds CMS ad callbacks (banner, interstitial, native and
 * app start) into the current layout, and it runs a runtime permission flow with a rationale
 * dialog and a path to the settings screen. backButtonId decides whether Back shows an
 * interstitial before finishing. interstitialListener is a one-shot callback set by
 * showInterstitial. The permission fields stored by checkPermission are read later by
 * onRequestPermissionsResult and onActivityResult. Subclasses plug in through empty hooks such as
 * onFirstInit, showNativeAd, hideNative, onRequestedPermission and onDeniedPermission.
 */
package com.quavatec.flashlight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavatec.flashlight.helpers.Constants;
import com.quavatec.flashlight.helpers.ImageHelper;
import com.quavatec.flashlight.helpers.LoadingManager;
import com.quavatec.flashlight.helpers.NativeAdTitleFormat;

import java.util.ArrayList;
import java.util.List;

public class MasterActivity extends CMSActivity {

    protected boolean DIALOG_UP = false;
    /**
     * Action ID of the interstitial shown on Back; null or empty makes Back finish at once.
     */
    protected String backButtonId = "";
    /**
     * Guards nativeAvaiableForActionID so showNativeAd runs once per showing; hideNativeInView and
     * onStop clear it so a later availability can show again.
     */
    protected boolean nativeShowed = false;
    /**
     * Cached so bannerUnavaibleForActionID can hide the same container that
     * bannerAvaiableForActionID filled.
     */
    RelativeLayout adView;
    /**
     * Set only by the five-argument checkPermission; the three-argument overload sets it to null,
     * so an earlier caller's listener is not notified for a later request.
     */
    IPermissionInterface permissionListener;
    /**
     * The pending request's permission, code and dialog texts are kept in fields because the
     * system result and the return from settings arrive later, in separate callbacks.
     */
    private String permission;
    private int permissionCode;
    private String message;
    private String messageSettings;
    /**
     * One-shot: it is set to null right after interstitialClosed fires, so each showInterstitial
     * call notifies at most once.
     */
    IOnInterstitialClosedListener interstitialListener;

    /**
     * True from onCreate until the first window focus, so onFirstInit runs once per instance even
     * though focus changes many times (dialogs, returning from other screens).
     */
    boolean firstInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LoadingManager.getInstance().setLoadingManagerInstance(null);

        // The first-init work waits for window focus, because views have been laid out by then.
        firstInit = true;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            firstInit = false;
            onFirstInit();
        }
    }

    /**
     * Empty hook that subclasses override; it is called once, on the first window focus.
     */
    protected void onFirstInit() {
        // DO NOTHING
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    protected void initDrawables() {
        // DO NOTHING
    }

    /**
     * Looks up a drawable's ID by its name; getIdentifier returns 0 when no drawable has that
     * name.
     */
    public int getRes(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is always fetched under R.string.cms_banner, whatever actionID the callback
        // carries.
        ViewGroup banner = CMSMain.bannerViewForActionID(this,
                getString(R.string.cms_banner));

        // Looked up by the name "adView" at runtime, so a layout without that ID gives null and
        // the banner is skipped instead of crashing.
        adView = (RelativeLayout) findViewById(getResources().getIdentifier(
                "adView", "id", getPackageName()));

        if (banner != null && adView != null) {
            // The old child is removed first so repeated availability callbacks don't stack
            // banners.
            adView.removeAllViews();
            adView.addView(banner);
            adView.setVisibility(View.VISIBLE);
        }

        super.bannerAvaiableForActionID(actionID);

    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {

        if (adView != null) {
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * False when there is no active network, or when it exists but is not connected.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onBackPressed() {

        // Null and "" both finish straight away. Otherwise, if the CMS cannot show the
        // interstitial, the activity finishes here; if it can, finish happens later in
        // takeoverADhiddenForActionID when that ad closes.
        if (getBackButtonId() == null) {
            finish();
        } else if (getBackButtonId().equals("")) {
            finish();
        } else {

            if (CMSMain
                    .showInterstitialForActionID(this, getBackButtonId()) == false) {
                finish();
            }
        }

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);

        // The match ignores case; equalsIgnoreCase(null) is false, so a null backButtonId never
        // matches here.
        if (actionID.equalsIgnoreCase(getBackButtonId())) {
            finish();
        }

        // An app-start interstitial closing does not fire the listener, so a pending listener
        // waits for the ad it asked for.
        if (interstitialListener != null && !actionID.equals(getString(R.string.cms_app_start))) {
            interstitialListener.interstitialClosed();
            interstitialListener = null;
        }
    }

    public void showInterstitial(String value, IOnInterstitialClosedListener onInterstitialClosedListener) {
        // The listener is stored before the show call, so it is in place when
        // takeoverADhiddenForActionID reports the close. If the show fails, it fires at once, so
        // the caller always continues either way.
        interstitialListener = onInterstitialClosedListener;
        if (!CMSMain.showInterstitialForActionID(this, value))
            if (interstitialListener != null) {
                interstitialListener.interstitialClosed();
                interstitialListener = null;
            }
    }

    /**
     * Empty hook for subclasses that display a native ad; called on the first availability and
     * after each click.
     */
    public void showNativeAd() {

    }

    public void hideNativeInView(View v) {
        if (v != null) v.setVisibility(View.GONE);
        // Clearing the flag lets the next nativeAvaiableForActionID show an ad again.
        nativeShowed = false;
    }

    /**
     * Empty hook; called from onStop when the CMS asks for native ads to be removed.
     */
    public void hideNative() {

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only when the screen is merely stopping, not finishing, and the CMS asks for it; the
        // reset flag lets the next availability show a fresh ad.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
            nativeShowed = false;
            hideNative();
        }
    }

    @Override
    public void nativeDidClick(String name) {
        super.nativeDidClick(name);
        // Calls showNativeAd again after a click, so the subclass can bind another ad.
        showNativeAd();
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);

        if (!nativeShowed) {
            nativeShowed = true;
            showNativeAd();
        }

    }

    /**
     * Fills a native ad item with the next ad for cms_native, styled from Constants keys that
     * start with logKey: for logKey "home" it reads "homeBgdColor", "homeTitleColor",
     * "homeCtaBgdColor" and so on. Colors are stored without '#', which is added here, so "FF0000"
     * becomes "#FF0000"; parseColor throws IllegalArgumentException on any value that is not a
     * valid color.
     */
    public void refreshNativeAd(final View itemView, String logKey) {

        if (itemView != null) {

            // INVISIBLE keeps the item's space in the layout while it stays hidden until the image
            // has loaded.
            itemView.setVisibility(View.INVISIBLE);

            CMSAd cmsAd = CMSMain.getNativeAdForActionID(this,
                    getString(R.string.cms_native));

            if (cmsAd != null) {

                final LinearLayout llNativeItemRoot = (LinearLayout) itemView
                        .findViewById(R.id.llNativeItemRoot);
                final CMSAutoResizeTextView txtNativeAdTitle = (CMSAutoResizeTextView) itemView
                        .findViewById(R.id.txtNativeAdTitle);
                final ImageView imgNativeAd = (ImageView) itemView
                        .findViewById(R.id.imgNativeAd);
                final RelativeLayout rlMustViewHolder = (RelativeLayout) itemView
                        .findViewById(R.id.rlMustViewHolder);
                final CMSAutoResizeTextView txtNativeAdButtonTitle = (CMSAutoResizeTextView) itemView
                        .findViewById(R.id.txtNativeAdButtonTitle);

                final ProgressBar pgLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);

                itemView.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue(logKey + "BgdColor")));

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(cmsAd.getName()));
                txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(logKey + "TitleColor")));

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                // setCornerRadii takes an x,y pair for each of the four corners, so eight equal
                // values round every corner by 5dp. Only "YES" (any case) turns this on.
                if (Constants.getInstance().getValue(logKey + "CtaRadius").equalsIgnoreCase("YES")) {
                    float rad = ImageHelper.convertDpToPixel(5, this);
                    shape.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
                }

                shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue(logKey + "CtaBgdColor")));

                if (Constants.getInstance().getValue(logKey + "CtaStroke").equalsIgnoreCase("YES")) {
                    // Stroke width of 3dp, cut down to whole pixels by the int cast.
                    int sw = (int) ImageHelper.convertDpToPixel(3, this);
                    shape.setStroke(sw, Color.parseColor("#" + Constants.getInstance().getValue(logKey + "CtaStrokeColor")));
                }

                txtNativeAdButtonTitle.setText(cmsAd.getCallToAction());
                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(logKey + "CtaTextColor")));
                txtNativeAdButtonTitle.setBackgroundDrawable(shape);

                // The content stays hidden and the spinner shows until the image listener reports
                // completion.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pgLoading.setVisibility(View.VISIBLE);

                String link = cmsAd.splashHorizontalLink();
                ImageLoader.getInstance().displayImage(link, imgNativeAd,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                pgLoading.setVisibility(View.VISIBLE);
                            }

                            // A failed or cancelled load changes nothing, so the item stays
                            // invisible as set above.
                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Only a completed load reveals the item: the spinner is hidden,
                                // and the content root and the item view are shown.
                                if (pgLoading != null && llNativeItemRoot != null) {
                                    pgLoading.setVisibility(View.INVISIBLE);
                                    llNativeItemRoot.setVisibility(View.VISIBLE);
                                    itemView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                // Only the title, the call-to-action button and the image are registered as
                // clickable within itemView.
                List<View> mViews = new ArrayList<>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);

                cmsAd.registerViewForInteraction(this, itemView, mViews);

                View v = cmsAd.mustIncludeView(this);

                // The holder is emptied first so each refresh replaces the required view instead
                // of adding another one.
                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();
                }
                if (v != null) rlMustViewHolder.addView(v);

                // Tells the CMS this ad's ID was used once the views are bound.
                CMSMain.nativeAdUsed(this, cmsAd.getAdID());

            } else {
                // With no ad, GONE takes the slot out of the layout entirely.
                itemView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Stores the request and then either calls the grant hook at once when the permission is
     * already held, or asks the system, whose answer comes to onRequestPermissionsResult. This
     * overload always uses the default settings text and notifies no listener.
     */
    public void checkPermission(String permissionP, int permissionCodeP, String messageP) {
        this.permission = permissionP;
        this.permissionCode = permissionCodeP;
        this.message = messageP;
        this.messageSettings = getString(R.string.permission_camera_save_settings);
        this.permissionListener = null;

        // An empty message falls back to the default rationale text.
        if (message.equals("")) message = getString(R.string.permission_camera_rationale);

        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    permissionCode);

        } else {

            onRequestedPermission(permission, permissionCode);
        }

    }

    /**
     * Same flow as the three-argument overload, plus a listener and a settings text; empty texts
     * fall back to the defaults, and an already-granted permission also notifies the listener.
     */
    public void checkPermission(String permissionP, int permissionCodeP, String messageP, String messageSettingsP, IPermissionInterface permissionListener) {
        this.permissionListener = permissionListener;
        this.permission = permissionP;
        this.permissionCode = permissionCodeP;
        this.message = messageP;
        this.messageSettings = messageSettingsP;

        if (message.equals("")) message = getString(R.string.permission_camera_rationale);
        if (messageSettings.equals("")) messageSettings = getString(R.string.permission_camera_save_settings);

        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    permissionCode);

        } else {

            onRequestedPermission(permission, permissionCode);

            if (this.permissionListener != null) {
                this.permissionListener.permissionAllowed();
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays, so nothing happens. Only the first result
        // is read, because every request here asks for one permission.
        if (grantResults.length > 0) {


            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //ok

                // Only the code of the most recent checkPermission call is handled; results for
                // other codes reach just the super call above.
                if (requestCode == permissionCode) {
                    onRequestedPermission(permission, permissionCode);

                    if (this.permissionListener != null) {
                        this.permissionListener.permissionAllowed();
                    }
                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == permissionCode) {

                    // True means the user denied but may be asked again: the rationale dialog's
                    // Yes button asks again, and that answer comes back here. False leads to the
                    // settings dialog instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission)) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                this);

                        alertDialogBuilder
                                .setTitle(getString(R.string.permission_denied));
                        alertDialogBuilder
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {

                                                ActivityCompat.requestPermissions(
                                                        MasterActivity.this,
                                                        new String[]{permission},
                                                        permissionCode);
                                            }
                                        });

                        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // A negative answer goes to the hook first and then to the
                                        // listener, if any.
                                        onDeniedPermission(permission, permissionCode);

                                        if (MasterActivity.this.permissionListener != null) {
                                            MasterActivity.this.permissionListener.permissionDenied();
                                        }

                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

                    } else {
                        //open settings

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                this);

                        alertDialogBuilder
                                .setTitle(getString(R.string.permission_denied));
                        alertDialogBuilder
                                .setMessage(messageSettings)
                                .setPositiveButton(getString(R.string.goToSettings),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {

                                                // Opens this app's own details screen in system
                                                // settings; permissionCode is the request code, so
                                                // onActivityResult can recheck on return.
                                                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                myAppSettings.setData(uri);
                                                startActivityForResult(myAppSettings, permissionCode);
                                            }
                                        });

                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // Cancelling the settings dialog reports a denial the same
                                        // way as the rationale dialog's No button.
                                        onDeniedPermission(permission, permissionCode);
                                        if (MasterActivity.this.permissionListener != null) {
                                            MasterActivity.this.permissionListener.permissionDenied();
                                        }

                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not read; the permission itself is checked again. A return that is still
        // denied fires neither hook nor listener.
        if (requestCode == permissionCode) {
            // Only once the tracked permission is granted; the listener hears of it too.
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED) {

                onRequestedPermission(permission, permissionCode);
                if (permissionListener != null) {
                    permissionListener.permissionAllowed();
                }
            }
        }
    }

    /**
     * Grant hook, reached from an already-held permission, from a granted system result, or after
     * a grant made in settings.
     */
    protected void onRequestedPermission(String permission, int permissionCode) {
        //DO NOTHING
    }

    /**
     * Denial hook, reached only from the negative button of either dialog.
     */
    protected void onDeniedPermission(String permission, int permissionCode) {
        //DO NOTHING
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        // Available and unavailable app-start interstitials both update LoadingManager and then
        // start KPNMain, so that start happens either way.
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Passes the app-start action ID and a flag that is true when Constants'
        // "showLoadingAfterCMSRestart" equals "YES", ignoring case.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    /**
     * permissionAllowed fires on any grant path; permissionDenied fires only from a dialog's
     * negative button.
     */
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    /**
     * Fired once per showInterstitial call, either when its ad closes or at once when the ad
     * cannot be shown.
     */
    public interface IOnInterstitialClosedListener {
        void interstitialClosed();
    }
}
