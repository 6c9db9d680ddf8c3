package com.quavatec.flashlight;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message in a dialog that the user closes with OK.
 */
public class Alertdialog {

    private final Activity activity;

    public Alertdialog(Activity activity) {
        this.activity = activity;
    }

    public void showAlertdialog(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }
}
