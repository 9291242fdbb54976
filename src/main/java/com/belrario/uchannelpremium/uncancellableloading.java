/*
 * Builds one modal dialog that holds only a ProgressBar. setCancelable(false) stops Back from
 * closing it, so only dismissDialog hides what startLoadingDialog shows.
 */
package com.belrario.uchannelpremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

public class uncancellableloading {

    private final AlertDialog dialog;

    public uncancellableloading(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
    }

    public void startLoadingDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
