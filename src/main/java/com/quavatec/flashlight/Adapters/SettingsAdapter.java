/*
 * Builds the twelve rows of a settings list, each one tied to a key in the private "Settings"
 * shared preferences. getView picks a layout by position and inflates a new row. It stores that
 * row's widgets in fields and then calls the matching setter, which reads those fields to fill in
 * the text, load the saved value and attach a listener that writes changes back. Because every
 * getView call overwrites the widget fields, a setter only acts on the row inflated just before it
 * in the same call. Position 5 is a sponsored native ad slot rather than a setting, and two text
 * rows open external pages through view intents.
 */
package com.quavatec.flashlight.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavatec.flashlight.R;
import com.quavatec.flashlight.Settings;
import com.quavatec.flashlight.UIApplication;
import com.quavatec.flashlight.helpers.Constants;
import com.quavatec.flashlight.helpers.ImageHelper;
import com.quavatec.flashlight.helpers.NativeAdTitleFormat;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Widgets of the most recently inflated row of each kind; the next row of the same kind
     * replaces them, so they are valid only within the getView call that set them.
     */
    private TextView text_text, text_descriptions;
    private TextView checkbox_text, checkbox_description;
    private TextView spinner_text1, spinner_description1;
    private TextView spinner_text2, spinner_description2;
    private TextView seekbar_text, seekbar_description;
    private CheckBox checkBox;
    private Spinner spinner1, spinner2;
    private SeekBar seekBar;
    /**
     * Titles and descriptions indexed 0 to 10: positions 0 to 4 use the same index, and positions
     * 6 to 11 use position minus one because the ad occupies position 5.
     */
    String[] optionsText, optionsDescription;
    private SharedPreferences settingsValues;
    private SharedPreferences.Editor editor;
    /**
     * Seek bar progress in the range 0 to 30, updated by the change listener and saved as progress
     * plus 10 when a drag ends.
     */
    int progress = 0;
    /**
     * Alpha applied to controls whose sensor is absent, marking them as disabled.
     */
    Float opacity = 0.2f;
    /**
     * Sensor presence, read once in init; it decides whether the proximity and shake related rows
     * accept input.
     */
    private Boolean hasProximity, hasAccelerometer;
    private Activity context;
    /**
     * Container of the latest text row, which receives the click handler for positions 0 and 1.
     */
    private LinearLayout linearLayout;

    public SettingsAdapter(Activity activity) {
        context = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = activity.getResources();
        optionsText = res.getStringArray(R.array.options);
        optionsDescription = res.getStringArray(R.array.description);
        init();
    }

    private void init() {
        PackageManager pm = context.getPackageManager();
        hasProximity = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        hasAccelerometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

        // Same file and mode that getView reopens on every call, so both always refer to the same
        // stored values.
        settingsValues = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = settingsValues.edit();
    }

    @Override
    public int getCount() {
        // Fixed at twelve rows: two links, six checkboxes, one ad slot, two spinners and one seek
        // bar; getView handles exactly positions 0 to 11.
        return 12;
    }

    @Override
    public Object getItem(int position) {
        // No model objects back the list, so the item and its id are simply the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the position 5 slot. With natives turned off for "nativeOptions" it returns an empty
     * RelativeLayout, and with no ad available it returns the inflated row set to GONE. Otherwise
     * it styles the row from Constants values, keeps the content hidden behind a progress bar
     * until the image loads, registers the clickable views and reports the ad as used.
     */
    private View setNativeRegion(ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.item_native, parent, false);
        View itemView = rowView;

        if (UIApplication.checkForNative("nativeOptions")) {

            final CMSAd cmsAd = CMSMain.getNativeAdForActionID(context, context.getString(R.string.cms_native));

            if (cmsAd != null) {

                final LinearLayout llNativeItemRoot = (LinearLayout) rowView.findViewById(R.id.llNativeItemRoot);
                final CMSAutoResizeTextView txtNativeAdTitle = (CMSAutoResizeTextView) rowView.findViewById(R.id.txtNativeAdTitle);
                final ImageView imgNativeAd = (ImageView) rowView.findViewById(R.id.imgNativeAd);
                RelativeLayout rlMustViewHolder = (RelativeLayout) rowView.findViewById(R.id.rlMustViewHolder);
                final CMSAutoResizeTextView txtNativeAdButtonTitle = (CMSAutoResizeTextView) rowView.findViewById(R.id.txtNativeAdButtonTitle);
                final ProgressBar pgLoading = (ProgressBar) rowView.findViewById(R.id.pgLoading);

                // Constants hold colour digits without the leading hash, so "#" is prepended;
                // Color.parseColor throws IllegalArgumentException on text it cannot parse.
                rowView.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue(
                        "nativeOptionsBgdColor")));

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(cmsAd.getName()));

                txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(
                        "nativeOptionsTitleColor")));

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                // Only the text YES, in any letter case, rounds the call-to-action corners to 5dp;
                // any other value keeps square corners.
                if (Constants.getInstance().getValue("nativeOptionsCtaRadius").equalsIgnoreCase(
                        "YES")) {

                    float radius = ImageHelper.convertDpToPixel(5, context);

                    // Eight values, an x and y radius for each of the four corners, all equal.
                    shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});

                }

                shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue(
                        "nativeOptionsCtaBgdColor")));

                if (Constants.getInstance().getValue("nativeOptionsCtaStroke").equalsIgnoreCase(
                        "YES")) {

                    // The 3dp stroke width is converted to pixels and truncated to a whole number.
                    int strokeWidth = (int) ImageHelper.convertDpToPixel(3.0f, context);

                    shape.setStroke(strokeWidth, Color.parseColor("#" + Constants.getInstance().getValue("nativeOptionsCtaStrokeColor")));

                }

                txtNativeAdButtonTitle.setText(cmsAd.getCallToAction());

                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(
                        "nativeOptionsCtaTextColor")));

                txtNativeAdButtonTitle.setBackgroundDrawable(shape);

                // Content stays invisible with the spinner showing until onLoadingComplete reveals
                // it; the failure and cancel callbacks change nothing, so in those cases the row
                // keeps its spinner and hidden content.
                llNativeItemRoot.setVisibility(View.INVISIBLE);

                pgLoading.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(cmsAd.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {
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
                            itemView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // Only the title, the button and the image respond to ad clicks; the rest of the
                // row is passed as the container.
                List<View> mViews = new ArrayList<View>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);
                cmsAd.registerViewForInteraction(context, rowView, mViews);

                View mustView = cmsAd.mustIncludeView(context);

                // Clears any earlier child from the holder so that only this ad's required view is
                // shown.
                if (rlMustViewHolder != null && (rlMustViewHolder.getChildCount() > 0)) {
                    rlMustViewHolder.removeAllViews();
                }

                if (mustView != null) {
                    rlMustViewHolder.addView(mustView);
                }

                // Reports the ad as used after it has been bound.
                CMSMain.nativeAdUsed(context, cmsAd.getAdID());

                // The layout params type depends on the parent given to inflate. The height is a
                // quarter of UIApplication.WIDTH, truncated, times 2.8, truncated again; for
                // example, a WIDTH of 1080 gives 270 and then 756 px. Params of any other type are
                // left as inflated.
                if(rowView.getLayoutParams() instanceof FrameLayout.LayoutParams)  {

                    FrameLayout.LayoutParams nativeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((int) (UIApplication.WIDTH / 4f)) * 2.8));

                    rowView.setLayoutParams(nativeParams);

                }  else if(rowView.getLayoutParams() instanceof  AbsListView.LayoutParams) {

                    AbsListView.LayoutParams nativeParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((int) (UIApplication.WIDTH / 4f)) * 2.8));

                    rowView.setLayoutParams(nativeParams);

                }

            } else {
                rowView.setVisibility(View.GONE);
            }

            return rowView;
        } else {

            // An empty view keeps position 5 filled when natives are off for this screen.
            return rowView = new RelativeLayout(context);

        }
    }

    /**
     * Used for positions 0 and 1; stores the container and both texts for showDeveloperApps or
     * showLicence.
     */
    private View setFirstRegion(ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.row_text_settings, parent, false);
        linearLayout = (LinearLayout) rowView.findViewById(R.id.text_list);
        text_text = (TextView) rowView.findViewById(R.id.row_text_text);
        text_descriptions = (TextView) rowView.findViewById(R.id.row_text_descriptions);
        return rowView;
    }

    /**
     * Used for the six checkbox rows; stores the box and its two texts for the checkbox setters.
     */
    private View setSecondRegion(ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.row_checkbox_settings, null);
        checkBox = (CheckBox) rowView.findViewById(R.id.row_checkbox);
        checkbox_text = (TextView) rowView.findViewById(R.id.row_text_text);
        checkbox_description = (TextView) rowView.findViewById(R.id.row_text_descriptions);
        return rowView;
    }

    /**
     * Position 9 gets its own set of spinner fields, so its setter never touches the position 10
     * spinner.
     */
    private View setThirdRegion() {
        View rowView = layoutInflater.inflate(R.layout.row_spinner_settings, null);
        spinner1 = (Spinner) rowView.findViewById(R.id.row_spinner);
        spinner_text1 = (TextView) rowView.findViewById(R.id.row_text_text);
        spinner_description1 = (TextView) rowView.findViewById(R.id.row_text_descriptions);
        return rowView;
    }

    /**
     * Position 10, the second spinner row, stored in fields separate from spinner1.
     */
    private View setThirdRegion2() {
        View rowView = layoutInflater.inflate(R.layout.row_spinner_settings, null);
        spinner2 = (Spinner) rowView.findViewById(R.id.row_spinner);
        spinner_text2 = (TextView) rowView.findViewById(R.id.row_text_text);
        spinner_description2 = (TextView) rowView.findViewById(R.id.row_text_descriptions);
        return rowView;
    }

    private View setLastRegion() {
        View rowView = layoutInflater.inflate(R.layout.row_seekbar_settings, null);
        seekBar = (SeekBar) rowView.findViewById(R.id.row_seekbar);
        seekbar_text = (TextView) rowView.findViewById(R.id.row_text_text);
        seekbar_description = (TextView) rowView.findViewById(R.id.row_text_descriptions);
        // A range of 0 to 30 gives stored speeds of 10 to 40; with nothing saved, the default of
        // 30 shows as progress 20.
        seekBar.setMax(30);
        // The stored shake speed is the seek bar progress plus 10
        int ShakeSpeed = settingsValues.getInt("ShakeSpeed", 30) - 10;
        seekBar.setProgress(ShakeSpeed);
        // Seeds the field so that a drag ending without any change still saves the value shown.
        progress = ShakeSpeed;
        return rowView;
    }

    /**
     * Position 0: shows option 0 on a grey background, and a click opens the store search.
     */
    private void showDeveloperApps() {
        text_text.setText(optionsText[0]);
        text_descriptions.setText(optionsDescription[0]);
        linearLayout.setBackgroundColor(Color.parseColor("#767779"));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreapp();
            }
        });
    }

    /**
     * Position 1: shows option 1, and a click opens the privacy policy page.
     */
    private void showLicence() {
        text_text.setText(optionsText[1]);
        text_descriptions.setText(optionsDescription[1]);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicy();
            }
        });
    }

    /**
     * Position 2. With a proximity sensor it shows the saved Proximity flag (true when unset) and
     * saves each click at once with apply. Without one it greys out the texts, unchecks and locks
     * the box, and leaves the stored value untouched.
     */
    public void setProximity() {
        if (hasProximity) {
            checkBox.setChecked(settingsValues.getBoolean("Proximity", true));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.remove("Proximity");
                    editor.putBoolean("Proximity", ((CheckBox) v).isChecked());
                    editor.apply();
                }
            });
        } else {
            checkbox_description.setTextColor(context.getResources().getColor(R.color.settings_description_color_disable));
            checkbox_text.setTextColor(context.getResources().getColor(R.color.settings_text_color_disable));
            checkBox.setChecked(false);
            checkBox.setClickable(false);
            checkBox.setAlpha(opacity);
        }
        checkbox_text.setText(optionsText[2]);
        checkbox_description.setText(optionsDescription[2]);
    }

    /**
     * Position 3: the same pattern as setProximity, using the Shake key and gated on the
     * accelerometer.
     */
    private void setAccelerometer() {
        if (hasAccelerometer) {
            checkBox.setChecked(settingsValues.getBoolean("Shake", true));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.remove("Shake");
                    editor.putBoolean("Shake", ((CheckBox) v).isChecked());
                    editor.apply();
                }
            });
        } else {
            checkbox_description.setTextColor(context.getResources().getColor(R.color.settings_description_color_disable));
            checkbox_text.setTextColor(context.getResources().getColor(R.color.settings_text_color_disable));
            checkBox.setChecked(false);
            checkBox.setClickable(false);
            checkBox.setAlpha(opacity);
        }
        checkbox_text.setText(optionsText[3]);
        checkbox_description.setText(optionsDescription[3]);
    }

    /**
     * Position 4: no sensor check, and the flag defaults to true when it has never been saved.
     */
    private void setBatteryLevel() {
        checkBox.setChecked(settingsValues.getBoolean("BatteryLevel", true));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.remove("BatteryLevel");
                editor.putBoolean("BatteryLevel", ((CheckBox) v).isChecked());
                editor.apply();
            }
        });
        checkbox_text.setText(optionsText[4]);
        checkbox_description.setText(optionsDescription[4]);
    }

    /**
     * Position 6, which reads option index 5 because the ad takes position 5.
     */
    private void setBatteryTemperature() {
        checkBox.setChecked(settingsValues.getBoolean("BatteryTemperature", true));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.remove("BatteryTemperature");
                editor.putBoolean("BatteryTemperature", ((CheckBox) v).isChecked());
                editor.apply();
            }
        });
        checkbox_text.setText(optionsText[5]);
        checkbox_description.setText(optionsDescription[5]);
    }

    /**
     * Position 7: unlike the other flags, this one defaults to false.
     */
    private void setAlwaysShowTutorial() {
        checkBox.setChecked(settingsValues.getBoolean("AlwaysShowTutorial", false));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.remove("AlwaysShowTutorial");
                editor.putBoolean("AlwaysShowTutorial", ((CheckBox) v).isChecked());
                editor.apply();
            }
        });
        checkbox_text.setText(optionsText[6]);
        checkbox_description.setText(optionsDescription[6]);
    }

    /**
     * Position 8, option index 7; defaults to true.
     */
    private void setKeepScreenOnOff() {
        checkBox.setChecked(settingsValues.getBoolean("KeepScreenOn", true));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.remove("KeepScreenOn");
                editor.putBoolean("KeepScreenOn", ((CheckBox) v).isChecked());
                editor.apply();
            }
        });
        checkbox_text.setText(optionsText[7]);
        checkbox_description.setText(optionsDescription[7]);
    }

    /**
     * Position 9. The selection index, not the millisecond value, is stored under Delay; the
     * default index 3 shows 2000.
     */
    private void setProximitySensorDelay() {
        Integer[] intArray = new Integer[]{500, 1000, 1500, 2000, 2500, 3000};
        ArrayAdapter<Integer> adapter1 = new ArrayAdapter<>(context, R.layout.simple_spinner_item, R.id.lists, intArray);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setSelection(settingsValues.getInt("Delay", 3));
        // Writes the shown value to DelayValue on every bind, so it matches the selection even
        // before the user picks anything.
        editor.putString("DelayValue", spinner1.getSelectedItem().toString());
        editor.apply();
        // Without a sensor no listener is attached, so the forced selection of 0 below is shown
        // but never saved, and the stored index stays as it was.
        if (hasProximity) {
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The context must be a Settings activity when a selection arrives; selections
                    // while it is finishing are ignored. Both keys are then saved with a
                    // synchronous commit.
                    if (!((Settings) context).isFinishing()) {
                        editor.remove("Delay");
                        editor.remove("DelayValue");
                        editor.putInt("Delay", spinner1.getSelectedItemPosition());
                        editor.putString("DelayValue", spinner1.getSelectedItem().toString());
                        editor.commit();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            spinner_description1.setTextColor(context.getResources().getColor(R.color.settings_description_color_disable));
            spinner_text1.setTextColor(context.getResources().getColor(R.color.settings_text_color_disable));
            spinner1.setClickable(false);
            spinner1.setAlpha(opacity);
            spinner1.setSelection(0);
        }
        spinner_text1.setText(optionsText[8]);
        spinner_description1.setText(optionsDescription[8]);
    }

    /**
     * Position 10: the same scheme as setProximitySensorDelay, using the ShakePausa and
     * ShakePausaValue keys, default index 3 and gated on the accelerometer.
     */
    private void setTimeBetween() {
        Integer[] intArray = new Integer[]{500, 1000, 1500, 2000, 2500, 3000};
        ArrayAdapter<Integer> adapter2 = new ArrayAdapter<>(context, R.layout.simple_spinner_item, R.id.lists, intArray);
        adapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(settingsValues.getInt("ShakePausa", 3));
        editor.putString("ShakePausaValue", spinner2.getSelectedItem().toString());
        editor.apply();
        if (hasAccelerometer) {
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Same rule as the delay spinner: the cast requires a Settings activity, and
                    // nothing is written while it is finishing.
                    if (!((Settings) context).isFinishing()) {
                        editor.remove("ShakePausa");
                        editor.remove("ShakePausaValue");
                        editor.putInt("ShakePausa", spinner2.getSelectedItemPosition());
                        editor.putString("ShakePausaValue", spinner2.getSelectedItem().toString());
                        editor.commit();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            spinner_description2.setTextColor(context.getResources().getColor(R.color.settings_description_color_disable));
            spinner_text2.setTextColor(context.getResources().getColor(R.color.settings_text_color_disable));
            spinner2.setClickable(false);
            spinner2.setAlpha(opacity);
            spinner2.setSelection(0);
        }
        spinner_text2.setText(optionsText[9]);
        spinner_description2.setText(optionsDescription[9]);
    }

    /**
     * Position 11: progress is tracked on every change but saved only when a drag ends, so
     * intermediate positions are never stored.
     */
    private void setShakeIntensity() {
        if (hasAccelerometer) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValues, boolean fromUser) {
                    progress = progressValues;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    editor.remove("ShakeSpeed");
                    editor.putInt("ShakeSpeed", progress + 10);
                    editor.commit();
                }
            });
        } else {
            seekbar_description.setTextColor(context.getResources().getColor(R.color.settings_description_color_disable));
            seekbar_text.setTextColor(context.getResources().getColor(R.color.settings_text_color_disable));
            seekBar.setClickable(false);
            seekBar.setAlpha(opacity);
            // Without an accelerometer the bar shows 0, while the stored ShakeSpeed keeps its
            // previous value.
            seekBar.setProgress(0);
        }
        seekbar_text.setText(optionsText[10]);
        seekbar_description.setText(optionsDescription[10]);
    }

    /**
     * Reopens the preferences and a new editor on every call. convertView is never reused, because
     * the setters depend on the widget fields set by this call's inflation. The first chain
     * chooses the layout and the switch fills it, so both must agree for each position. Position 5
     * has no setter, since setNativeRegion fills its own row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        settingsValues = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = settingsValues.edit();
        View row = convertView;

        if (position >= 0 && position < 2) {
            row = setFirstRegion(parent);
        } else if (position > 1 && position < 9 && position != 5) {
            row = setSecondRegion(parent);
        } else if (position == 9) {
            row = setThirdRegion();
        } else if (position == 10) {
            row = setThirdRegion2();
        } else if (position == 11) {
            row = setLastRegion();
        } else if (position == 5) {
            row = setNativeRegion(parent);
        }

        switch (position) {
            case 0:
                showDeveloperApps();
                break;
            case 1:
                showLicence();
                break;
            case 2:
                setProximity();
                break;
            case 3:
                setAccelerometer();
                break;
            case 4:
                setBatteryLevel();
                break;
            case 5:
                break;
            case 6:
                setBatteryTemperature();
                break;
            case 7:
                setAlwaysShowTutorial();
                break;
            case 8:
                setKeepScreenOnOff();
                break;
            case 9:
                setProximitySensorDelay();
                break;
            case 10:
                setTimeBetween();
                break;
            case 11:
                setShakeIntensity();
                break;
        }

        return row;
    }

    /**
     * Opens a store search for the publisher named in the more_app string; startActivity throws
     * ActivityNotFoundException if no installed app handles market URIs.
     */
    public void moreapp() {
        Intent moreapp = new Intent(Intent.ACTION_VIEW);
        moreapp.setData(Uri.parse("market://search?q=pub:" + context.getString(R.string.more_app)));
        context.startActivity(moreapp);
    }

    /**
     * Opens the privacy policy address from resources in whatever app handles view intents for it.
     */
    public void privacyPolicy() {
        String url = context.getResources().getString(R.string.privacy_policy_link);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }
}
