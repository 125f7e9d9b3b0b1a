/*
 * Sends one picture to the server and turns the outcome into the success or failure callback of
 * the transaction it wraps. Before forwarding, its own callbacks record an analytics event on
 * failure and bump the current user's picture count on success, so callers see both outcomes
 * through the same interface. A missing image file, or a FileNotFoundException while building the
 * request parameters, also ends in the failure callback.
 */
package com.lorvenia.service.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.index.IndexMainContent;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Discount;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/***
 * 类说明:上传图片至服务器的任务
 */
public class UploadServerTask implements Runnable,
        UploadTransactionInterface {
    private final static String TAG = UploadServerTask.class.getSimpleName();

    private Context context;
    private UploadTransactionInterface transaction;
    private UploadPicture pic;
    private ProfileConstant profile;

    public UploadServerTask(Context context, UploadTransactionInterface transaction,
            UploadPicture pic) {
        this.context=context;
        this.transaction = transaction;
        this.pic = pic;
        profile=ProfileConstant.getInstance(context);
    }

    @Override
    public void run() {
        MSXJsonHttpResponseHandler responseHandler = new MSXJsonHttpResponseHandler(
                context) {
            @Override
            protected void onMSXSuccess(JSONObject response) {
                // The result field is parsed as a Discount and passed on even when null;
                // MyNotification checks it before showing a discount notice.
                String result = response
                        .optString("result");
                Gson gson = new Gson();
                Discount discount = gson.fromJson(result,
                        Discount.class);
                UploadServerTask.this.onServerSuccessCallback(discount);

                // 图片上传成功后删除图片地理位置;
                profile.setPhotoLat(0.0f);
                profile.setPhotoLng(0.0f);
            }

            @Override
            protected void onMSXFailure(
                    JSONObject response) {
                UploadServerTask.this.onServerFailureCallback();

            }

            @Override
            protected void onMSXError() {
                UploadServerTask.this.onServerFailureCallback();
            }
        };
        File file = new File(pic.getPicture_image());
        if (file.exists()) {
            try{
                HTTPREQ.SHARE_UPLOAD.execute("", pic.getRequestParams(ProfileConstant.getInstance(context)),
                        responseHandler);  
            }
            catch(FileNotFoundException e){
                UploadServerTask.this.onServerFailureCallback();
            }
        } else {
            // A missing image file is reported to the user and handled like a server failure, so
            // the picture goes back through the failure path.
            Toast.makeText(context, "图片已被删除", Toast.LENGTH_SHORT).show();
            UploadServerTask.this.onServerFailureCallback();
        }
    }

    @Override
    public void onServerFailureCallback() {
        MobclickAgent.onEvent(context, TAG + "_Upload_Failure");
        transaction.onServerFailureCallback();
    }

    @Override
    public void onServerSuccessCallback(Discount discount) {
        if (IndexMainContent.currentUserbase != null) {
            IndexMainContent.currentUserbase.add_picture_count();
        }
        transaction.onServerSuccessCallback(discount);
    }
}
