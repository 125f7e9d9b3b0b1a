/*
 * Handles a dialog button press by passing the pushed message to the service layer, cancelling its
 * notification, then dismissing the dialog and finishing the activity.
 */
package com.welvotro.ui;

import android.content.DialogInterface;

import com.welvotro.api.NotificationHelper;
import com.welvotro.card.PushMessage;
import com.welvotro.service.ServiceInterface;

final class ConfirmExitClickListener implements DialogInterface.OnClickListener {
    final WelvotroActivity activity;
    final PushMessage item;

    ConfirmExitClickListener(WelvotroActivity activity, PushMessage item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        ServiceInterface.handleMessage(activity, item);
        // Cancels by the activity's itemId with type 0, and does so before finish() is called.
        NotificationHelper.cancelByKeyAndType(activity, activity.itemId, 0);
        dialog.dismiss();
        activity.finish();
    }
}
