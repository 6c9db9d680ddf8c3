/*
 * Base activity that handles ad callbacks from CMSFragmentActivity and runs one runtime-permission
 * request at a time. Banner callbacks move the banner into the view named adView. A back press, or
 * the hiding of the back-press interstitial, finishes the activity. Native-ad callbacks call the
 * showNativeAd and hideNative hooks, which subclasses override to fill or clear a layout with
 * refreshNativeAd and hideNativeInView. checkPermission stores the permission, code, messages and
 * listener in fields that onRequestPermissionsResult, the denial dialogs and onActivityResult read
 * later, so each call replaces the previous request.
 */
package com.quavatec.flashlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSFragmentActivity;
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

public class MasterFragmentActivity extends CMSFragmentActivity {


    /**
     * Looked up again on each banner-available callback and null until the first one, so
     * bannerUnavaibleForActionID before then does nothing.
     */
    RelativeLayout adView;

    /**
     * True from onCreate until the first window focus change, so onFirstInit runs once per
     * activity instance however often focus changes.
     */
    boolean firstInit;

    protected boolean DIALOG_UP = false;

    //----------------        Permission Start ----------------------------

    private String permission;
    /**
     * Only one request is tracked at a time. Each checkPermission call overwrites these fields, so
     * a result whose request code differs from the latest one is ignored.
     */
    private int permissionCode;
    /**
     * Rationale text for the dialog shown after an ordinary denial; an empty value passed to
     * checkPermission becomes the camera rationale string.
     */
    private String message;
    /**
     * Text for the dialog shown when the system will no longer prompt, whose positive button opens
     * this app's settings screen.
     */
    private String messageSettings;

    /**
     * Callback for the five-argument checkPermission: permissionAllowed fires when the permission
     * is already granted, granted in the prompt, or found granted on return from settings;
     * permissionDenied fires only when the user declines a denial dialog.
     */
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    /**
     * Callback given to showInterstitial; it is called at most once and then dropped.
     */
    public interface IOnInterstitialClosedListener {

        void interstitialClosed();
    }

    /**
     * Cleared after each call; a hidden ad whose action ID equals the cms_app_start string neither
     * fires nor clears it, so it keeps waiting for a later ad.
     */
    IOnInterstitialClosedListener interstitialListener;


    /**
     * Set to null by the three-argument checkPermission, so only the five-argument form produces
     * listener calls.
     */
    IPermissionInterface permissionListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each activity instance resets the LoadingManager singleton's stored instance to null
        // when it is created.
        LoadingManager.getInstance().setLoadingManagerInstance(null);

        firstInit = true;

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onFirstInit therefore runs on the first focus change after onCreate, not inside onCreate
        // itself.
        if (firstInit) {
            firstInit = false;
            onFirstInit();
        }
    }

    /**
     * Empty hook for subclasses, run once from onWindowFocusChanged.
     */
    protected void onFirstInit() {

    }

    //banneri

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is always requested for the cms_banner string, whatever actionID arrived.
        ViewGroup vg = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));
        // The container is found by resource name through getIdentifier, so a layout without a
        // view named adView leaves the banner unplaced instead of failing; if found, it must be a
        // RelativeLayout because of the cast.
        adView = (RelativeLayout) findViewById(getResources().getIdentifier("adView", "id", getPackageName()));
        if (vg != null && adView != null) {
            // Old children are removed first, so repeated callbacks keep a single banner in the
            // container.
            adView.removeAllViews();
            adView.addView(vg);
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
     * Empty means back simply finishes; otherwise it is the action ID of the interstitial shown on
     * back.
     */
    protected String backButtonId = "";


    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }


    @Override
    public void onBackPressed() {

        // Example: with backButtonId equal to the cms_app_exit string (any case) the exit
        // interstitial is requested, and any other non-empty ID uses the ordinary interstitial. If
        // the show call returns false the activity finishes at once; otherwise it finishes when
        // takeoverADhiddenForActionID reports that ad hidden.
        if(getBackButtonId().equals("")){
            finish();
        }else {
            if(getBackButtonId().equalsIgnoreCase(getString(R.string.cms_app_exit))){
                if(!CMSMain.showExitInterstitialForActionID(MasterFragmentActivity.this,getBackButtonId())){
                    finish();
                }
            }else{
                if(!CMSMain.showInterstitialForActionID(MasterFragmentActivity.this, getBackButtonId())){
                    finish();
                }
            }
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        // Finishes once the back-press interstitial closes; the match ignores case, like the
        // cms_app_exit check in onBackPressed.
        if (actionID.equalsIgnoreCase(getBackButtonId())) {
            finish();
        }
        if (interstitialListener != null) {
            if (!actionID.equals(getString(R.string.cms_app_start))) {
                interstitialListener.interstitialClosed();
                interstitialListener = null;
            }
        }
    }

    /**
     * onInterstitialClosedListener is called when the interstitial closes, or at once if none is
     * shown. Either way it is then cleared.
     */
    public void showInterstitial(String id, IOnInterstitialClosedListener onInterstitialClosedListener) {

        // Stored before the show call so that takeoverADhiddenForActionID can find it when the ad
        // later closes.
        interstitialListener = onInterstitialClosedListener;

        if (!CMSMain.showInterstitialForActionID(this, id)) {

            if (interstitialListener != null) {

                interstitialListener.interstitialClosed();
                interstitialListener = null;
            }

        }

    }

    /**
     * Hook that subclasses override to fill their native layout; called when the first native ad
     * becomes available and again after each native click.
     */
    public void showNativeAd() {

    }

    @Override
    public void nativeDidClick(String actionID) {

        super.nativeDidClick(actionID);

        // After a click the subclass hook runs again, so refreshNativeAd can load another ad into
        // the same layout.
        showNativeAd();
    }

    /**
     * Lets repeated availability callbacks show a native ad only once; hideNativeInView resets it
     * so the next callback gets through.
     */
    boolean nativeShowed = false;

    @Override
    public void nativeAvaiableForActionID(String actionID) {

        super.nativeAvaiableForActionID(actionID);

        if(!nativeShowed){
            nativeShowed = true;
            showNativeAd();
        }
    }

    /**
     * Hides the given layout and resets nativeShowed, so the next nativeAvaiableForActionID calls
     * showNativeAd again; a null view still resets the flag.
     */
    public void hideNativeInView(View nativeItemRoot) {
        if (nativeItemRoot != null) {
            nativeItemRoot.setVisibility(View.GONE);
        }
        nativeShowed = false;
    }


    /**
     * Hook for subclasses to clear their native layout; called from onStop.
     */
    public void hideNative(){

    }


    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the activity is finishing; otherwise the native view is cleared only when
        // CMSMain.shouldRemoveNativeAd returns true.
        if (!isFinishing()) {
            if (CMSMain.shouldRemoveNativeAd()) {
                hideNative();

            }
        }
    }


    /**
     * Fills nativeItemRoot with the ad for the cms_native action, styled by Constants keys built
     * from prefix; for example, prefix nativeScreenScreen reads nativeScreenScreenBgdColor,
     * nativeScreenScreenTitleColor, nativeScreenScreenCtaBgdColor and so on. Colour values get a
     * leading # before parsing, so they must be hex colours written without it. With no ad the
     * root is set GONE, and a null root does nothing.
     */
    public void refreshNativeAd(final View nativeItemRoot, String prefix) {
        if (nativeItemRoot != null) {

            // Hidden while the content is rebuilt; only onLoadingComplete makes it visible again.
            nativeItemRoot.setVisibility(View.INVISIBLE);

            CMSAd nativeAd = CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native));

            if (nativeAd != null) {

                // The layout must contain these child views; most of them are used below without a
                // null check.
                final LinearLayout llNativeItemRoot = (LinearLayout) nativeItemRoot.findViewById(R.id.llNativeItemRoot);

                final CMSAutoResizeTextView txtNativeAdTitle = (CMSAutoResizeTextView) nativeItemRoot.findViewById(R.id.txtNativeAdTitle);
                final ImageView imgNativeAd = (ImageView) nativeItemRoot.findViewById(R.id.imgNativeAd);
                final RelativeLayout rlMustViewHolder = (RelativeLayout) nativeItemRoot.findViewById(R.id.rlMustViewHolder);

                final CMSAutoResizeTextView txtNativeAdButtonTitle = (CMSAutoResizeTextView) nativeItemRoot.findViewById(R.id.txtNativeAdButtonTitle);

                final ProgressBar pgLoading = (ProgressBar) nativeItemRoot.findViewById(R.id.pgLoading);

                // The background and title colours come from the prefix+BgdColor and
                // prefix+TitleColor keys.
                nativeItemRoot.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix + "BgdColor")));

                //setting data for native listing

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));
                txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix + "TitleColor")));


                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                // Corners are rounded only when the CtaRadius value is YES in any case; the
                // eight-value array gives the same x and y radius of 5dp to all four corners.
                if (Constants.getInstance().getValue(prefix + "CtaRadius").equalsIgnoreCase("YES")) {
                    float radious = ImageHelper.convertDpToPixel(5, this);
                    gd.setCornerRadii(new float[]{radious, radious, radious, radious,
                            radious, radious, radious, radious});
                }

                gd.setColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix + "CtaBgdColor")));

                if(Constants.getInstance().getValue(prefix + "CtaStroke").equalsIgnoreCase("YES")) {
                    // The stroke is drawn only when CtaStroke is YES; its width is 3dp converted
                    // to pixels and truncated to an int.
                    int strokeWidth = (int) ImageHelper.convertDpToPixel(3, this);
                    gd.setStroke(strokeWidth, Color.parseColor("#" + Constants.getInstance().getValue(prefix + "CtaStrokeColor")));
                }

                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix + "CtaTextColor")));
                txtNativeAdButtonTitle.setBackgroundDrawable(gd);

                // The content stays hidden and the spinner shows until the image has loaded.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pgLoading.setVisibility(View.VISIBLE);

                String imageLink = nativeAd.splashHorizontalLink();
                // Loading is asynchronous, so this method goes on to register the views while the
                // root is still invisible. On failure or cancel no view is changed, so the root
                // stays invisible and the spinner stays shown.
                ImageLoader.getInstance().displayImage(imageLink, imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pgLoading.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        if (pgLoading != null && llNativeItemRoot != null) {

                            pgLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);

                            nativeItemRoot.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // The title, call-to-action text and image are passed to
                // registerViewForInteraction together with the root view.
                List<View> mViews = new ArrayList<View>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);
                nativeAd.registerViewForInteraction(this, nativeItemRoot, mViews);

                // mustIncludeView may return null; the holder is emptied first so a view from an
                // earlier refresh is not kept beside the new one.
                View v = nativeAd.mustIncludeView(this);

                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                    rlMustViewHolder.removeAllViews();
                }
                if (v != null) {
                    rlMustViewHolder.addView(v);
                }

                // The ad's ID is reported as used only after the ad has been bound to the views.
                CMSMain.nativeAdUsed(this, nativeAd.getAdID());

            } else {
                nativeItemRoot.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Starts a request without a listener, so results reach subclasses only through
     * onRequestedPermission and onDeniedPermission. message must not be null, since equals is
     * called on it. If the permission is already granted, onRequestedPermission runs at once and
     * no prompt appears.
     */
    public void checkPermission(String permission, int permissionCode, String message) {
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.messageSettings = getString(R.string.permission_camera_save_settings);
        // Clears any listener left by an earlier five-argument call, so it is not notified about
        // this request.
        this.permissionListener = null;

        if(this.message.equals("")) {
            this.message = getString(R.string.permission_camera_rationale);
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        } else {
            onRequestedPermission(permission, permissionCode);
        }
    }

    /**
     * Like the overload above, but it also notifies permissionListener. messageSettings is shown
     * once the system stops prompting. An empty messageSettings falls back to the settings text.
     */
    public void checkPermission(String permission, int permissionCode, String message, final String messageSettings, IPermissionInterface permissionListener) {
        this.permissionListener = permissionListener;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.messageSettings = messageSettings;

        // Neither message nor messageSettings may be null, since equals is called on both.
        if(this.message.equals("")) {
            this.message = getString(R.string.permission_camera_rationale);
        }
        if(this.messageSettings.equals("")) {
            this.messageSettings =  getString(R.string.permission_camera_save_settings);
        }

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
        } else {
            onRequestedPermission(permission, permissionCode);
            if (this.permissionListener != null) {
                this.permissionListener.permissionAllowed();
            }
        }
    }

    /**
     * Only grantResults[0] is read, matching the single permission each request asks for; an empty
     * result array is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A result for any request code other than the latest stored one is dropped.
                if(requestCode == permissionCode) {
                    onRequestedPermission(permission, permissionCode);
                    if(permissionListener != null ) {
                        permissionListener.permissionAllowed();
                    }
                }
            }  else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if(requestCode == permissionCode) {
                    // True when the system will still prompt, so the dialog offers to ask again;
                    // false when it will not, so the other branch offers the settings screen
                    // instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Asks again with the same code, so the answer comes back through
                                // this method.
                                ActivityCompat.requestPermissions(MasterFragmentActivity.this, new String[]{permission}, permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Denial reaches the subclass and the listener only when the user
                                // presses No or Cancel.
                                onDeniedPermission(permission, permissionCode);
                                if (permissionListener != null) {
                                    permissionListener.permissionDenied();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(messageSettings);
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The settings screen is started for a result with the permission
                                // code, so onActivityResult checks the permission again when the
                                // user returns.
                                startActivityForResult(intent, permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, permissionCode);
                                if (permissionListener != null) {
                                    permissionListener.permissionDenied();
                                }
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On return, onRequestedPermission and the listener fire only if the tracked permission is
        // now granted. Otherwise nothing fires.
        if(requestCode == permissionCode && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onRequestedPermission(permission, permissionCode);
            if (permissionListener != null) {
                permissionListener.permissionAllowed();
            }
        }
    }

    /**
     * Hook run whenever the tracked permission is found granted: at check time, after the prompt,
     * or on return from settings.
     */
    protected void onRequestedPermission(String permission, int permissionCode) {

    }

    /**
     * Hook run when the user declines either denial dialog.
     */
    protected void onDeniedPermission(String permission, int permissionCode) {

    }

    //----------------        Permission END ----------------------------


    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        // Both the available and the unavailable start-interstitial callbacks notify
        // LoadingManager and then call KPNMain.INSTANCE.start, so it runs whichever way the start
        // ad resolves.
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
        // The last argument is true only when the Constants value showLoadingAfterCMSRestart
        // equals YES in any case.
        LoadingManager.getInstance().cmsStarted(this, this.getString(R.string.cms_app_start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

}
