/*
 * Activity showing the app's settings in a ListView filled by SettingsAdapter; it sets the
 * back-button ID to cms_back, and clearing the native ad refreshes the list.
 */
package com.quavatec.flashlight;

import android.os.Bundle;
import android.widget.ListView;

import com.quavatec.flashlight.Adapters.SettingsAdapter;

public class Settings extends MasterActivity {

    SettingsAdapter settingsAdapter;
    ListView settingsListView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();

        setBackButtonId(getString(R.string.cms_back));
    }

    public void init() {
        settingsListView = (ListView) findViewById(R.id.switch_list);
        settingsAdapter = new SettingsAdapter(this);

        settingsListView.setAdapter(settingsAdapter);
    }


    public void onBackPressed() {
        super.onBackPressed();
    }


    public void hideNative() {

        super.hideNative();

        // notifyDataSetChanged makes the list bind its rows again from the adapter.
        settingsAdapter.notifyDataSetChanged();
    }


}
