/*
 * Shows a RecyclerView list of plain elements, native ad rows and empty rows, and picks each row's
 * kind from the class of the object at that position in mData. NativeHolder styles its views from
 * colour and flag settings read through Constants, then on each bind asks CMSMain for an ad. If an
 * ad is returned, it fills the views, shows a progress bar until the image arrives, registers the
 * clickable views and reports the ad as used. If no ad is returned, the row's slot is later
 * replaced by an EmptyItem, so the list redraws that position as a blank row.
 */
package com.quavatec.flashlight.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavatec.flashlight.R;
import com.quavatec.flashlight.UIApplication;
import com.quavatec.flashlight.helpers.Constants;
import com.quavatec.flashlight.helpers.ImageHelper;
import com.quavatec.flashlight.helpers.NativeAdTitleFormat;

import java.util.ArrayList;
import java.util.List;

public class NativeAdapter extends RecyclerView.Adapter<NativeAdapter.UniversalHolder> {

    /**
     * View-type codes returned by getItemViewType and dispatched on in onCreateViewHolder.
     */
    private final int ELEMENT = 0;

    private final int NATIVE = 1;

    private final int EMPTY = 2;

    /**
     * Marker class: putting an instance into mData makes that position a native ad row.
     */
    public static class NativeAdItem {

    }

    /**
     * Marker class for a blank row; it is also written into mData when no ad is available for a
     * slot.
     */
    public static class EmptyItem {

    }

    public Activity mActivity;

    public ArrayList<Object> mData;

    LayoutInflater mInflater;

    /**
     * A quarter of the screen width in pixels, truncated; 1080 gives 270, and 1081 also gives 270.
     */
    protected int width;

    /**
     * Every native row gets full width and a height of three times width, so 1080 pixels wide
     * gives an 810-pixel-tall ad row.
     */
    protected FrameLayout.LayoutParams nativeParams;


    public NativeAdapter(Activity context, ArrayList<Object> data) {
        mActivity = context;
        mData = data;
        mInflater = LayoutInflater.from(context);

        width = (int) (UIApplication.WIDTH / 4);

        nativeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width * 3);
    }

    public UniversalHolder createVH(ViewGroup parent) {
        return null;
    }

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // ELEMENT rows get whatever createVH returns, NATIVE rows inflate item_native, and EMPTY
        // rows get a bare RelativeLayout whose default setData does nothing.
        return viewType == ELEMENT ? createVH(parent) : viewType == NATIVE ? new NativeHolder(mInflater.inflate(R.layout.item_native, parent, false)) : new UniversalHolder(new RelativeLayout(mActivity));
    }


    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {

        holder.setData(position);
    }


    @Override
    public int getItemViewType(int position) {
        // NativeAdItem maps to NATIVE (1), EmptyItem to EMPTY (2), and any other object to ELEMENT
        // (0).
        return mData.get(position) instanceof NativeAdItem ? NATIVE : mData.get(position) instanceof EmptyItem ? EMPTY : ELEMENT;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        /**
         * Default bind does nothing; NativeHolder overrides it.
         */
        public void setData(int position) {

        }
    }


    class NativeHolder extends UniversalHolder {

        ImageView imgNativeAd;
        CMSAutoResizeTextView txtNativeAdButtonTitle;
        CMSAutoResizeTextView txtNativeAdTitle;
        RelativeLayout rlMustViewHolder;
        LinearLayout llNativeItemRoot;
        ProgressBar pbLoading;
        RelativeLayout rlNativeItemRootTest;

        public NativeHolder(View itemView) {
            super(itemView);
            imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
            txtNativeAdButtonTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
            txtNativeAdTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdTitle);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
            llNativeItemRoot = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);
            rlNativeItemRootTest = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRootTest);

            // Settings hold colours as hex digits without '#', so the prefix is added before
            // Color.parseColor.
            rlNativeItemRootTest.setBackgroundColor(Color.parseColor("#"+ Constants.getInstance().getValue("nativeColorsBgdColor")));
            txtNativeAdTitle.setTextColor(Color.parseColor("#"+ Constants.getInstance().getValue("nativeColorsTitleColor")));

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            if( Constants.getInstance().getValue("nativeColorsCtaRadius").equalsIgnoreCase("YES")) {
                float radii = ImageHelper.convertDpToPixel(5, mActivity);
                // GradientDrawable takes eight values, an x and y radius for each of the four
                // corners, so all corners get the same 5dp rounding.
                shape.setCornerRadii(new float[]{radii, radii, radii, radii, radii, radii, radii, radii});
            }
            shape.setColor(Color.parseColor("#"+ Constants.getInstance().getValue("nativeColorsCtaBgdColor")));

            if( Constants.getInstance().getValue("nativeColorsCtaStroke").equalsIgnoreCase("YES")) {

                // Converts 3dp to pixels and truncates to int, because setStroke takes whole
                // pixels.
                int strokeWidth = (int) ImageHelper.convertDpToPixel(3, mActivity);
                shape.setStroke(strokeWidth, Color.parseColor("#" + Constants.getInstance().getValue("nativeColorsCtaStrokeColor")));
            }

            txtNativeAdButtonTitle.setTextColor(Color.parseColor("#"+ Constants.getInstance().getValue("nativeColorsCtaTextColor")));
            txtNativeAdButtonTitle.setBackgroundDrawable(shape);




            // Applies the shared full-width, three-quarter-screen-width-tall layout params.
            itemView.setLayoutParams(nativeParams);

        }

        @Override
        public void setData(final int position) {

            // Fetches a fresh ad on every bind, so a recycled holder is refilled with whatever ad
            // the CMS returns now.
            CMSAd nativeAd = CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native));

            if (nativeAd != null) {

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd.getName()));
                txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());

                // The ad content stays invisible behind the progress bar and becomes visible only
                // in onLoadingComplete.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pbLoading.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        pbLoading.setVisibility(View.VISIBLE);


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(pbLoading != null && llNativeItemRoot != null) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                // indicate where to put click listener
                List<View> mViews = new ArrayList<>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);

                // The title, button and image are passed as the views that receive the ad's click
                // handling, with llNativeItemRoot as the container.
                nativeAd.registerViewForInteraction(mActivity, llNativeItemRoot, mViews);

                View mustView = nativeAd.mustIncludeView(mActivity);

                 // Clears any view left from an earlier bind, so a recycled holder never stacks
                 // two must-include views.
                 if(rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                     rlMustViewHolder.removeAllViews();
                 }

                 if (mustView != null && rlMustViewHolder != null) {
                    rlMustViewHolder.addView(mustView);


                 }

                // Reports this ad's ID back to CMSMain once its views are filled and registered.
                CMSMain.nativeAdUsed(mActivity, nativeAd.getAdID());
            } else {
                // No ad for this slot: it is turned into a blank row.
                setEmptyItemAtPosition(position);
            }


        }
    }

    private void setEmptyItemAtPosition(final int position) {
        // Posted through a Handler instead of run directly, because RecyclerView rejects
        // notifyDataSetChanged while it is binding or laying out. The 10 ms delay moves the change
        // until after the current bind.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces the slot with an EmptyItem so getItemViewType now returns EMPTY for it.
                // The full refresh then rebinds it as a blank row.
                mData.set(position, new EmptyItem());
                notifyDataSetChanged();
            }
        }, 10);
    }



}
