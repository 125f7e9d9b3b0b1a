package com.welvotro.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DownloadHandler extends Handler
{

    final FileDownloader owner;
    private ProgressListener listener = null;

    public DownloadHandler(FileDownloader owner, Looper looper, ProgressListener listener)
    {
        super(looper);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (!this.owner.cancelled)
        {
            if (this.listener != null)
            {
                this.listener.onProgress(this.owner.downloadedBytes, this.owner.totalBytes);
            }
            this.owner.handler.sendEmptyMessageDelayed(0, 2000L);
        }
    }
}
