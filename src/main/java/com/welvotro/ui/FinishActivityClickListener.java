/*
 * Handles a dialog button press by only dismissing the dialog and finishing the held activity,
 * with no message handling or notification cancelling.
 */
package com.welvotro.ui;

import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final WelvotroActivity activity;

    FinishActivityClickListener(WelvotroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.finish();
    }
}
