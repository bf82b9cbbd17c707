package com.tellelin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.tellelin.android.R;

/**
 * An alert with a message and an OK button, shown as soon as it is made. With finishOnOk, OK also
 * finishes the activity.
 */
public class OkAlert {

    public OkAlert(final Activity activity, int messageResId, final boolean finishOnOk) {
        new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnOk) {
                        activity.finish();
                    }
                })
                .show();
    }
}
