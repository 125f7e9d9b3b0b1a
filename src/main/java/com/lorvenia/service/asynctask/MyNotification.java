/*
 * Drives one picture upload as the user sees it. It posts an in-progress notification, runs an
 * UploadServerTask that calls back into it, then replaces that notification with a success or
 * failure one under the same id. On success with a usable discount, it also posts a second
 * notification, under the next id, that opens the place detail screen. On failure, it hands the
 * picture to UploadDataHelper.addOne. The context supplies the strings, the notification manager
 * and the targets of the pending intents.
 */
package com.lorvenia.service.asynctask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvenia.activity.PlaceDetailActivity;
import com.lorvenia.activity.ProfileInfoActivity;
import com.lorvenia.activity.ProfileSettingActivity;
import com.lorvenia.activity.upload.queue.UploadDataHelper;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.enums.NOTIFY_STATE;
import com.lorvenia.pojo.Discount;
import com.welvotro.R;

public class MyNotification implements UploadTransactionInterface {
    private int notifyId;
    private UploadPicture pic;
    private Context context;

    public MyNotification(int notifyId, UploadPicture pic,Context context) {
        this.notifyId = notifyId;
        this.pic = pic;
        this.context=context;
    }

    public void uploadServer() {
        showNotification(NOTIFY_STATE.ING);
        UploadServerTask task = new UploadServerTask(context, this, pic);
        // Calling run() instead of start() executes the task synchronously on the current thread,
        // so the request is issued before uploadServer returns.
        new Thread(task).run();
    }

    /**
     * Joins a string resource with a suffix, for example the state's text followed by the food
     * name in parentheses.
     */
    private String getMessage(int resId, String desc) {
        StringBuffer sb = new StringBuffer();
        sb.append(context.getString(resId));
        sb.append(desc);
        return sb.toString();
    }

    public void showNotification(NOTIFY_STATE state) {
        showUploadNotification(state);
    }

    public void showNotification(NOTIFY_STATE state, Discount discount) {
        showUploadNotification(state);
        if (state == NOTIFY_STATE.SUCCESS) {
            showDiscountNotification(discount);
        }
    }

    private void showUploadNotification(NOTIFY_STATE state) {
        // Every state reuses notifyId, so each call replaces the previous upload notification
        // rather than stacking a new one.
        String desc = String.format("美食行(%s)", pic.getFood_name());
        Notification notification = new Notification(state.uploadDraw,
                getMessage(state.resId, desc), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
       
        PendingIntent contentIntent;
        // Only success plays the default sound and opens the profile screen with uid 0 in its data
        // URI. Taps on the in-progress and failure notices open the profile settings screen.
        if (state == NOTIFY_STATE.SUCCESS) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            Intent intent = new Intent(context, ProfileInfoActivity.class);
            intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s", 0)));
            contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, ProfileSettingActivity.class), 0);
        }
        notification.setLatestEventInfo(context,
                context.getString(R.string.notify_upload_title),
                getMessage(state.resId, desc), contentIntent);
        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(notifyId, notification);
    }

    /**
     * 
     * 功能描述:显示美食行通知
     * 
     */
    private void showDiscountNotification(Discount discount) {
        Notification notification = new Notification(
                android.R.drawable.stat_notify_more,
                context.getString(R.string.notify_discount),
                System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, PlaceDetailActivity.class);
        Bundle bundle = new Bundle();
        // The discount travels in a nested bundle under discount_bundle, and the place id is also
        // carried in the data URI.
        bundle.putSerializable("discount", discount);
        intent.putExtra("discount_bundle", bundle);
        String data = String.format(
                "lorvenia://PlaceDetail?place_id=%s",
                discount.getPlace_id());
        intent.setData(Uri.parse(data));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.welcom_msg_notify),
                context.getString(R.string.notify_discount), contentIntent);
        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under notifyId + 1 keeps the discount notice from replacing the success notice;
        // with notifyId 500, the two use ids 500 and 501.
        notifyManager.notify(notifyId + 1, notification);
    }

    /**
     * 
     * 功能描述:服务器返回失败时
     * 
     */
    @Override
    public void onServerFailureCallback() {
        showNotification(NOTIFY_STATE.FAILURE);
        UploadDataHelper.addOne(pic,context);

    }

    /**
     * 
     * 功能描述:服务器返回成功
     * 
     * @param discount
     */
    @Override
    public void onServerSuccessCallback(Discount discount) {
        // A discount with an empty or missing place name counts as no discount, so only the upload
        // success notice appears.
        if (discount != null && !TextUtils.isEmpty(discount.getPlace_name())) {
            showNotification(NOTIFY_STATE.SUCCESS, discount);
        } else {
            showNotification(NOTIFY_STATE.SUCCESS);
        }
    }
}
