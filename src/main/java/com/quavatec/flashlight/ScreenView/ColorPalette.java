/*
 * Lets the user pick a colour from the colorArray resource in a four-column grid. After the first
 * twelve colours there is one full-width slot, which is swapped between a blank placeholder and a
 * native ad. onCreate builds the list and the adapter. showNativeAd and hideNative flip each
 * EmptyItem to a NativeAdItem and back, then refresh the adapter. ColorAdapter calls colorPicked
 * after saving a choice, which ends the activity; the span lookup reads the same mData list, so
 * both slot kinds fill a whole row.
 */
package com.quavatec.flashlight.ScreenView;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.quavatec.flashlight.Adapters.NativeAdapter.EmptyItem;
import com.quavatec.flashlight.Adapters.NativeAdapter.NativeAdItem;
import com.quavatec.flashlight.MasterActivity;
import com.quavatec.flashlight.R;
import com.quavatec.flashlight.UIApplication;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorPalette extends MasterActivity {
	
	ArrayList<Object> mData = new ArrayList<>();
    RecyclerView recyclerView;
    ColorAdapter colorAdapter;
    GridLayoutManager mGridLayoutManager;
    /**
     * Set while a delayed ad insertion is pending, so repeated showNativeAd calls inside the 250
     * ms window post only one insertion.
     */
    boolean nativeInListProgress=false;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_palette);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		SharedPreferences settingsValues = getSharedPreferences("Settings", MODE_PRIVATE);
        if (settingsValues.getBoolean("KeepScreenOn", true)){
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        String[] colors = this.getResources().getStringArray(R.array.colorArray);
        mData.addAll(Arrays.asList(colors));
        // With four columns, index 12 starts the fourth row, so the slot sits under three full
        // rows of colours. Example: 20 colours give 21 items, with the slot at index 12 and
        // colours 12..19 moved to indices 13..20. With 12 or fewer colours no slot is added.
        if(mData.size()>12){
            mData.add(12, new EmptyItem());
        }

        colorAdapter = new ColorAdapter(this, mData);
        mGridLayoutManager =  new GridLayoutManager(getApplicationContext(),4);
        // Must run after the layout manager is created, since setSpanSizeLookup does nothing while
        // mGridLayoutManager is null.
        setSpanSizeLookup();

        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(colorAdapter);
		setBackButtonId(getString(R.string.cms_back));
	}

    /**
     * Returns true as soon as any ad item is found, so showNativeAd never inserts a second ad.
     */
    private boolean nativeAddedInList(){
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof NativeAdItem) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showNativeAd(){
        super.showNativeAd();
        if(UIApplication.checkForNative("nativeColors") && !nativeAddedInList() && !nativeInListProgress){
            nativeInListProgress = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Replaces each placeholder in place; the list length is unchanged, so no
                    // colour changes position.
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i) instanceof EmptyItem) {
                            mData.set(i, new NativeAdItem());
                        }
                    }
                    if(colorAdapter != null)
                        colorAdapter.notifyDataSetChanged();

                    nativeInListProgress = false;
                }
            }, 250);
        }
    }


    @Override
    public void hideNative(){
        // Reverses showNativeAd; the restored placeholders still span a full row.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof NativeAdItem) {
                mData.set(i, new EmptyItem());
            }
        }
        if(colorAdapter != null)
            colorAdapter.notifyDataSetChanged();
    }

    private void setSpanSizeLookup(){
        if(mGridLayoutManager != null){
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A placeholder or ad takes all four spans, a whole row; each colour string
                    // takes one span.
                    if (mData.get(position) instanceof NativeAdItem || mData.get(position) instanceof EmptyItem) return 4;
                    return 1;
                }
            });
        }
    }

    public void colorPicked() {
        finish();
    }

    /**
     * True when the device reports no hardware back key or no hardware home key; only then does
     * onWindowFocusChanged hide the system bars.
     */
    public boolean isNavigationBarAvailable(){
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (!hasBackKey || !hasHomeKey) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sticky immersive flags hide the status and navigation bars and let the layout extend
        // under them; they are set each time the window gains focus.
        if(hasFocus && isNavigationBarAvailable()){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void nativeDidClick(String placementId) {
        super.nativeDidClick(placementId);
        // Rebinds every cell after an ad click.
        if(colorAdapter!= null){
            colorAdapter.notifyDataSetChanged();
        }
    }
}
