package com.welvotro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvotro.card.PushMessage;

// Opened by a tap on a notification: asks whether to open the message's target.
public class WelvotroActivity extends Activity {
    // extra holding the PushMessage (StorageUtils.createIntent)
    public static final String EXTRA_ITEM = "com.welvotro.android.ITEM";

    String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushMessage item = (PushMessage) getIntent().getSerializableExtra(EXTRA_ITEM);
        if (item == null) {
            finish();
            return;
        }
        itemId = item.messageId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(item.htmlContent)
                .setNegativeButton(android.R.string.cancel, new FinishActivityClickListener(this))
                .setCancelable(false);
        if (TextUtils.isEmpty(item.buttonText)) {
            builder.setPositiveButton(android.R.string.ok, new ConfirmExitClickListener(this, item));
        } else {
            builder.setPositiveButton(item.buttonText, new ConfirmExitClickListener(this, item));
        }
        builder.show();
    }
}
