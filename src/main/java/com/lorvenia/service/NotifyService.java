/*
 * Receives upload requests as intents, tags each with a random notification id and posts it as a
 * message to a handler. For the upload mode, the handler builds a MyNotification around the
 * picture and starts its server upload. start() relies on the handler and random source that
 * onCreate creates, and onCreate also initializes UploadDataHelper. The handler holds the service
 * only weakly, and onDestroy clears every notification the app has shown.
 */
package com.lorvenia.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.lorvenia.activity.upload.queue.UploadDataHelper;
import com.lorvenia.activity.upload.queue.UploadPicture;
import com.lorvenia.constval.ConstDevice;
import com.lorvenia.service.asynctask.MyNotification;

import java.lang.ref.WeakReference;
import java.util.Random;

public class NotifyService extends Service {
    private final static String TAG = NotifyService.class.getSimpleName();

    private final static String BUNDLE_NOTIFYID = "bundle_notify_id";
    private final static String BUNDLE_PIC_DATA = "bundle_pic";

    public final static String INTENT_MODE = "intent_mode";
    public final static String INTENT_PIC_DATA = "intent_pic";
    
    private IncomingHandler handler;
    private Random random;

    /**
     * Bound clients get a plain Binder whose onTransact only defers to the default handling, so
     * binding exposes no custom calls.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new IncomingHandler(this);
        random = new Random(System.currentTimeMillis());
        UploadDataHelper.init(this);
    }
    
    private void start(Intent intent) {
        // A null intent carries no picture, so the service stops itself; the platform delivers one
        // when it recreates a sticky service.
        if(intent == null) {
            stopSelf();
        } else {
            //启动上传队列
            int notifyId = random.nextInt(Integer.MAX_VALUE - 1);
            UploadPicture pic = (UploadPicture) intent.getSerializableExtra(INTENT_PIC_DATA);
            
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_NOTIFYID, notifyId);
            bundle.putSerializable(BUNDLE_PIC_DATA, pic);
            msg.setData(bundle);
            // A missing mode falls back to 0. The handler acts only on
            // ConstDevice.UPLOAD_FOOD_MODE and ignores any other value.
            msg.what = intent.getIntExtra(INTENT_MODE, 0);
            handler.sendMessage(msg);
        } 
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        start(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start(intent);        
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    static class IncomingHandler extends Handler {

        private final WeakReference<NotifyService> mServiceRef;

        IncomingHandler(NotifyService service) {
            mServiceRef = new WeakReference<NotifyService>(service);
        }

        @Override
        public void dispatchMessage(Message msg) {
            NotifyService service = mServiceRef.get();

            // A message that arrives after the service has been collected is dropped.
            if (service != null) {
                Bundle data = msg.getData();
                switch (msg.what) {
                case ConstDevice.UPLOAD_FOOD_MODE:
                    // 上传接口;
                    MyNotification notification = new MyNotification(
                            data.getInt(BUNDLE_NOTIFYID, 1), (UploadPicture) data.getSerializable(BUNDLE_PIC_DATA),
                            service);
                    notification.uploadServer();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
