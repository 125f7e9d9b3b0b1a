/*
 * Plays a voice clip from a URL or a local path and keeps a small status layout in step with it.
 * play cancels any earlier SoundPlayTask, and the new task turns the clip into a file in the
 * background, using a cached copy or downloading it first. onPostExecute hands that file to
 * startPlayAudio, which prepares the one shared MediaPlayer and starts it. Each stage posts a
 * LOADING, PLAYING, STOP or ERROR message carrying the task's FrameLayout, and processHandlerMsg
 * switches the spinner and icon to match. destory must come last, because it releases the player
 * that every later play reuses.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.FileUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 异步获取语音数据并播放
 */
public class MSXSoundPlayAsync implements OnErrorListener {
    
    private static final String TAG = MSXSoundPlayAsync.class.getSimpleName();
    /**
     * Values used as Message.what; processHandlerMsg switches on them, and any other value leaves
     * the layout unchanged.
     */
    private static final int LOADING_STATUS = 1;
    private static final int PLAYING_STATUS = 2;
    private static final int STOP_STATUS = 3;
    private static final int ERROR_STATUS = 4;
    
    /**
     * Built with the no-argument Handler constructor, so messages, including those sent from
     * doInBackground, are handled on the thread that created this object, and the view changes
     * happen there.
     */
    private IncomingHandler handler = new IncomingHandler(this);
    private Activity mActivity;
    private MediaPlayer mMediaPlayer;
    /**
     * The latest task; its displayView receives the playback status messages, and endPlayAudio
     * cancels it.
     */
    private SoundPlayTask curTask;
    
    /**
     * Holds only a weak reference, so queued messages do not keep the player object alive; once it
     * has been collected, messages are dropped.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<MSXSoundPlayAsync> mMSXSoundPlayAsyncRef;
        IncomingHandler(MSXSoundPlayAsync soundPlayAsync) {
            mMSXSoundPlayAsyncRef = new WeakReference<MSXSoundPlayAsync>(soundPlayAsync);
        }
        @Override
        public void handleMessage(Message msg) {
            MSXSoundPlayAsync soundPlayAsync = mMSXSoundPlayAsyncRef.get();
            if(soundPlayAsync != null) {
                soundPlayAsync.processHandlerMsg(msg);
            }
        }
    }
    
    private void processHandlerMsg(Message msg) {
        // The layout is only set once doInBackground has run, so a task stopped before that sends
        // a null obj and nothing is updated.
        FrameLayout layout = (FrameLayout)msg.obj;
        
        if(null == layout) 
            return;
        
        TextView diplayView = (TextView)layout.findViewById(R.id.sound_comment_view);
        ProgressBar loadingView = (ProgressBar)layout.findViewById(R.id.sound_comment_progress);
        
        // LOADING hides the icon and shows the spinner; PLAYING and STOP hide the spinner and show
        // the playing or play icon; ERROR also shows a toast before it restores the play icon.
        switch(msg.what) {
        case LOADING_STATUS:
            diplayView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            loadingView.setVisibility(View.VISIBLE);
            break;
        case PLAYING_STATUS:
            loadingView.setVisibility(View.GONE);
            diplayView.setCompoundDrawablesWithIntrinsicBounds(
                    null, 
                    null, 
                    this.mActivity.getResources().getDrawable(R.drawable.playing_lv3), 
                    null
            );
            break;
        case STOP_STATUS: 
            loadingView.setVisibility(View.GONE);
            diplayView.setCompoundDrawablesWithIntrinsicBounds(
                    null, 
                    null, 
                    this.mActivity.getResources().getDrawable(R.drawable.play_icon), 
                    null
            );
            break;
        case ERROR_STATUS:
            loadingView.setVisibility(View.GONE);
            Toast.makeText(mActivity, "播放失败", Toast.LENGTH_SHORT).show();
            diplayView.setCompoundDrawablesWithIntrinsicBounds(
                    null, 
                    null, 
                    this.mActivity.getResources().getDrawable(R.drawable.play_icon), 
                    null
            );
            break;
        }
    }
    
    public MSXSoundPlayAsync(Activity mActivity) {
        this.mActivity = mActivity;
        this.mMediaPlayer = new MediaPlayer();
    }
    
    /**
     * params[0] is a URL or a local path and params[1] is the FrameLayout for the status views.
     * Stopping first cancels the previous task and sends STOP_STATUS to its view, so its icon goes
     * back to play before the new task starts.
     */
    public void play(Object... params) {
        this.endPlayAudio();
        
        this.curTask = new SoundPlayTask();
        this.curTask.execute(params);
    }
    
    /**
     * Called from onPostExecute on the main thread, and prepare blocks until the local file is
     * ready. reset comes first so the shared player is idle again whatever the previous clip left
     * behind, which setDataSource needs. Each of the four caught exceptions becomes an ERROR
     * message on the current task's view instead of propagating.
     */
    private void startPlayAudio(File curAudioFile, OnCompletionListener listener) {
        try {
            this.mMediaPlayer.reset();
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer.setOnCompletionListener(listener);
            this.mMediaPlayer.setOnErrorListener(this);
            this.mMediaPlayer.setDataSource(curAudioFile.getAbsolutePath());
            this.mMediaPlayer.setLooping(false);
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.start();
            Message msg = this.handler.obtainMessage(PLAYING_STATUS, this.curTask.displayView);
            this.handler.sendMessage(msg);
        } catch (IllegalArgumentException iae) {
            Message msg = this.handler.obtainMessage(ERROR_STATUS, this.curTask.displayView);
            this.handler.sendMessage(msg);
            MSX.print(TAG, "startPlayAudio: " + iae.toString());
        } catch (SecurityException se) {
            Message msg = this.handler.obtainMessage(ERROR_STATUS, this.curTask.displayView);
            this.handler.sendMessage(msg);
            MSX.print(TAG, "startPlayAudio: " + se.toString());
        } catch (IllegalStateException ise) {
            Message msg = this.handler.obtainMessage(ERROR_STATUS, this.curTask.displayView);
            this.handler.sendMessage(msg);
            MSX.print(TAG, "startPlayAudio: " + ise.toString());
        } catch (IOException ioe) {
            Message msg = this.handler.obtainMessage(ERROR_STATUS, this.curTask.displayView);
            this.handler.sendMessage(msg);
            MSX.print(TAG, "startPlayAudio: " + ioe.toString());
        }
        
    }
    
    private void endPlayAudio() {
        if(null != this.curTask) {
            // A sound still loading is dropped, so it cannot start playing after this call.
            this.curTask.cancel(true);
            Message msg = this.handler.obtainMessage(STOP_STATUS, this.curTask.displayView);
            this.handler.sendMessage(msg);
        }
        
        try {
            // When the player's state does not allow isPlaying, it throws IllegalStateException,
            // and that is reported as an error on the current task's view.
            if(this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.stop();
            }
        } catch (IllegalStateException ise) {
            if(null != this.curTask) {
                Message msg = this.handler.obtainMessage(ERROR_STATUS, this.curTask.displayView);
                this.handler.sendMessage(msg);
            }
            MSX.print(TAG, "endPlayAudio: " + ise.toString());
        }
        
    }
    
    /**
     * Stops playback and releases the player; a released MediaPlayer cannot be reset, so play must
     * not be called after this.
     */
    public void destory() {
        this.endPlayAudio();
        
        this.mMediaPlayer.release();
    }

    /**
     * Returning false makes MediaPlayer call the completion listener as well, so the view gets
     * ERROR_STATUS and then STOP_STATUS from onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Message msg = this.handler.obtainMessage(ERROR_STATUS, this.curTask.displayView);
        this.handler.sendMessage(msg);
        return false;
    }
    
    /**
     * Resolves the params to a local audio file off the main thread and then plays it. It is also
     * the completion listener, so the STOP message goes to this task's own view.
     */
    private class SoundPlayTask extends AsyncTask<Object, Void, File> implements OnCompletionListener {
        
        /**
         * Set inside doInBackground, so it stays null until the task's background step has begun.
         */
        public FrameLayout displayView;
        
        @Override
        protected void onPostExecute(File result) {
            // A null result covers every failure in doInBackground: a non-200 status, a missing
            // entity or an exception during the download.
            if(null != result) {
                startPlayAudio(result, this);
            } else {
                Message msg = handler.obtainMessage(ERROR_STATUS, this.displayView);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Message msg = handler.obtainMessage(STOP_STATUS, this.displayView);
            handler.sendMessage(msg);
        }
        
        @Override
        protected File doInBackground(Object... params) {
            String soundUrl = String.valueOf(params[0]);
            MSX.print(TAG, "soundUrl: " + soundUrl);
            this.displayView = (FrameLayout)params[1];
            
            File cacheFile = null;
            
            // Paths starting with /mnt are taken as local files and used directly, with no
            // existence check and no caching.
            if(soundUrl.startsWith("/mnt")) { // 本地上传语音文件
                cacheFile = new File(soundUrl);
            } else {
                // 从缓存获取语音文件
                cacheFile = new File(FileUtil.getPersistInfoDir(mActivity), CommonUtil.splitFileName(soundUrl));
                
                // The download runs only when no cached file exists, and the spinner is shown
                // before the network request starts.
                if((null == cacheFile) || (!cacheFile.exists())) {
                    Message msg = handler.obtainMessage(LOADING_STATUS, this.displayView);
                    handler.sendMessage(msg);

                    HttpClient httpClient = AndroidHttpClient.newInstance("MSX_SOUND_LOADER");
                    HttpGet getRequest = new HttpGet(soundUrl);
                    
                    // stays null unless the download succeeds
                    cacheFile = null;
                    try {
                        HttpResponse response = httpClient.execute(getRequest);
                        
                        int statusCode = response.getStatusLine().getStatusCode();
                        MSX.print(TAG, "statusCode: " + statusCode);
                        
                        // Any status other than 200, for example 404, leaves cacheFile null, and
                        // the task then reports an error.
                        if(statusCode == HttpStatus.SC_OK) {
                            
                            HttpEntity httpEntity = response.getEntity();

                            if(null != httpEntity) {
                                InputStream inputStream = httpEntity.getContent();
                                
                                // The same cache path that was checked above, so the next play of
                                // this URL finds the file and skips the download.
                                cacheFile = new File(FileUtil.getPersistInfoDir(mActivity), CommonUtil.splitFileName(soundUrl));
                                cacheFile.createNewFile();
                                OutputStream outStream = new FileOutputStream(cacheFile);
                                
                                // Copies the body in 8192-byte chunks until read returns -1; the
                                // finally block closes the file even if a read or write fails.
                                byte[] buffer = new byte[8192];
                                int numBytes = 0;
                                
                                try {
                                    while((numBytes = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                        outStream.write(buffer, 0, numBytes);
                                    }
                                } finally {
                                    outStream.close();
                                }
                                inputStream.close();
                                httpEntity.consumeContent();
                            }
                        }
                        
                    } catch (ClientProtocolException e) {
                        cacheFile = null;
                        getRequest.abort();
                        MSX.print(TAG, "doInBackground: " + e.toString());
                    } catch (IOException e) {
                        // A download cut short leaves no file, or later plays would find it.
                        new File(FileUtil.getPersistInfoDir(mActivity), CommonUtil.splitFileName(soundUrl)).delete();
                        cacheFile = null;
                        getRequest.abort();
                        MSX.print(TAG, "doInBackground: " + e.toString());
                    } finally {
                        // Runs on every path, on success as well as after either exception, so the
                        // client is always closed.
                        if(httpClient instanceof AndroidHttpClient) {
                            ((AndroidHttpClient)httpClient).close();
                        }
                    }
                } 
            }
            
            // This is the local path, the existing cache file or the newly written file, or null
            // on failure.
            return cacheFile;
        }
    }
}
