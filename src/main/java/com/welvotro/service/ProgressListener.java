package com.welvotro.service;

public interface ProgressListener
{
    public abstract void onProgress(long downloaded, long total);

    public abstract void onStateChanged(int state);

    public abstract void onFileDone(String filePath, boolean alreadyDownloaded);
}
