/*
 * Records a short voice clip while a button is held. A long press starts the recorder on a new
 * temp .amr file, and updateMicStatus then polls the loudness every 100 ms through the handler to
 * resize a volume bar. Lifting the finger stops the recorder and either discards a clip under 2
 * seconds or posts afterFinishTask, while the handler cuts off and discards clips past 40 seconds.
 * Callers read the result through isEmpty, the file getters and getRecordSeconds, and call
 * releaseSource to free the recorder. curAudioFile and the start and end times are the state that
 * all these paths share.
 */
package com.lorvenia.activity.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.util.FileUtil;
import com.lorvenia.util.MSX;
import com.welvotro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class SoundRecordBase implements View.OnLongClickListener, View.OnTouchListener {
	private static final String TAG = SoundRecordBase.class.getSimpleName();
	
	/**
	 * MIME type of the AMR_NB files the recorder writes.
	 */
	public static final String CONTENT_TYPE = "audio/amr";
	public static final int DEFAULT_RECORDTIME = 5;// 录音秒数默认为5秒
	private View soundVolumnView;
	private FrameLayout soundDisplayLayout;
	private TextView soundCommentBtn;
	private Activity activity;

	private File curAudioFile;// 当前录音文件
	private long startRecordTime;// 录音开始时间
	private long endRecordTime;// 录音结束时间

	private MediaRecorder mMediaRecorder;

	private Runnable afterFinishTask;

	/**
	 * Reschedules itself through updateMicStatus until stopRecordAudio removes it.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		@Override
		public void run() {
			updateMicStatus();
		}
	};

	private void processHandleMsg(Message msg) {
		switch (msg.what) {
		case R.integer.sound_record_update_mic:
			// A start time of 0 marks a discarded clip, so late poll messages are ignored.
			if (startRecordTime > 0) {
				// E.g. 41000 ms elapsed gives 41, which is over 40, so the clip is stopped and
				// deleted; a later finger lift then sees no file and does nothing.
				int t = (int) (System.currentTimeMillis() - startRecordTime) / 1000;
				if (t > 40) {
					Toast.makeText(activity, "录音时间过长", Toast.LENGTH_SHORT).show();
					stopRecordAudio();
					startRecordTime = 0;
					endRecordTime = 0;
					curAudioFile.delete();
					curAudioFile = null;
				} else {
					// arg1 carries the loudness already scaled to 0–10.
					int volumn = msg.arg1;
					displayVolumn(volumn);
				}
			}
			break;
		}
	}

	/**
	 * Holds the recorder object only weakly, so pending messages do not keep it alive; messages
	 * that arrive after it is gone are dropped.
	 */
	static class IncomingHandler extends Handler {
		private final WeakReference<SoundRecordBase> mSoundRecordBaseRef;

		IncomingHandler(SoundRecordBase mSoundRecordBase) {
			mSoundRecordBaseRef = new WeakReference<SoundRecordBase>(mSoundRecordBase);
		}

		@Override
		public void handleMessage(Message msg) {
			SoundRecordBase mSoundRecordBase = mSoundRecordBaseRef.get();
			if (mSoundRecordBase != null) {
				mSoundRecordBase.processHandleMsg(msg);
			}
		}
	}

	/**
	 * Built in the field initializer, so it uses the looper of the thread that constructs this
	 * object.
	 */
	private IncomingHandler mHandler = new IncomingHandler(this);

	@Override
	public boolean onLongClick(View v) {
		startRecordAudio();
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Does nothing unless a recording is under way: no file exists after a plain tap or the
			// 40 s cut-off, and a kept recording already has its end time.
			if (!isEmpty() && endRecordTime < startRecordTime) {
				stopRecordAudio();
				// E.g. 1500 ms gives 1, so the clip is discarded; 2000 ms gives 2 and is kept.
				int t = (int) (System.currentTimeMillis() - startRecordTime) / 1000;
				if (t < 2) {// 录音时间过短
					Toast.makeText(activity, "录音时间过短", Toast.LENGTH_SHORT).show();
					startRecordTime = 0;
					endRecordTime = 0;
					curAudioFile.delete();
					curAudioFile = null;
				} else if (afterFinishTask != null) {//结束出发的任务
					// Posted rather than run at once, so the task runs after this touch callback
					// returns.
					mHandler.post(afterFinishTask);
				}
			}
		}
		// Returning false leaves the event to the button, which still needs it to detect the long
		// press.
		return false;
	}

	public SoundRecordBase(Activity activity, FrameLayout soundDisplayLayout, TextView soundCommentBtn,
			View soundVolumnView) {
		this.activity = activity;
		this.soundDisplayLayout = soundDisplayLayout;
		this.soundCommentBtn = soundCommentBtn;
		this.soundVolumnView = soundVolumnView;
		init();
	}

	private void init() {
		// Layout sizes are in pixels.
		soundDisplayLayout.getLayoutParams().width = 100;// 初始化宽度为100
		soundDisplayLayout.getLayoutParams().height = 100;// 初始化高度为100
		soundCommentBtn.setOnLongClickListener(this);// 长按该按钮开始录音
		soundCommentBtn.setOnTouchListener(this);
	}

	public boolean isEmpty() {
		// True before any recording, after a discard, and after a failed start deletes the file.
		return (curAudioFile == null || !curAudioFile.exists());
	}

	public InputStream getAudioFileInputStream() {
		// Returns null when the file cannot be opened; the caller must close the stream.
		InputStream is = null;
		try {
			is = new FileInputStream(curAudioFile);
		} catch (FileNotFoundException e) {
		}
		return is;
	}

	public File getAudioFile() {
		return curAudioFile;
	}

	public String getAudioFilename() {
		return curAudioFile.getName();
	}

	public long getRecordSeconds() {
		// 录音时长为0秒的使用默认的5秒
		return (endRecordTime - startRecordTime <= 0) ? DEFAULT_RECORDTIME : (endRecordTime - startRecordTime)
				/ 1000;
	}

	private void displayVolumn(int volumn) {
		int multiple = 4;
		int maxHeight = 34;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) soundVolumnView.getLayoutParams();
		layoutParams.bottomMargin = 46;
		layoutParams.leftMargin = 30;
		if (volumn == 0) {
			layoutParams.width = 0;
		} else {
			layoutParams.width = 38;
		}
		// Height is 4 px for each step, capped at 34: volume 5 gives 20, volume 9 gives 36, which
		// is cut to 34; volume 0 also sets the width to 0, hiding the bar.
		if (volumn * multiple > maxHeight) {
			layoutParams.height = maxHeight;
		} else {
			layoutParams.height = volumn * multiple;
		}
		soundVolumnView.requestLayout();
	}

	/**
	 * 更新麦克状态
	 */
	private void updateMicStatus() {
		if (mMediaRecorder != null) {
			// getMaxAmplitude gives the peak since the last call, 0–32767, and the integer
			// arithmetic maps it to 0–10, e.g. 16000 gives 4.
			double vusize = (10 * mMediaRecorder.getMaxAmplitude()) / 32767;
			Message msg = mHandler.obtainMessage();
			msg.what = R.integer.sound_record_update_mic;
			msg.arg1 = (int) vusize;
			mHandler.sendMessage(msg);
			mHandler.postDelayed(mUpdateMicStatusTimer, 100);
		}
	}

	/**
	 * 震动
	 */
	private void onVibrator() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Falls back to the application context when the activity returns no vibrator.
		if (vibrator == null) {
			vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(100);
	}

	public void startRecordAudio() {
		// 震动
		onVibrator();
		displayVolumn(5);
		// The start time is taken before the recorder is set up, so setup time counts toward the
		// clip's length.
		startRecordTime = System.currentTimeMillis();
		
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		} else {
			// An existing recorder is reset and reused instead of being recreated.
			mMediaRecorder.reset();
		}
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		try {
			// Only one clip is kept at a time; the previous file is deleted first.
			if (curAudioFile != null && curAudioFile.exists()) {
				curAudioFile.delete();
			}
			curAudioFile = File.createTempFile("msx", ".amr", FileUtil.getPersistInfoDir(activity));
			mMediaRecorder.setAudioChannels(1);// 设置只录制单声道
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(curAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();

			// Starts the polling loop that drives the volume bar and the 40 s cut-off.
			updateMicStatus();
		} catch (IOException e) {
			MSX.print("recordAudio", e.toString());
			// No recording was started, so no file is kept for the release to take as one.
			if (curAudioFile != null) {
				curAudioFile.delete();
			}
		}
	}

	public void stopRecordAudio() {
		if (mMediaRecorder != null) {
			// Setting the end time also marks the recording as finished, so a later finger lift
			// does not stop it again.
			endRecordTime = System.currentTimeMillis();
			try {
				mMediaRecorder.stop();
			} catch(RuntimeException e) {// also thrown when stop comes before any audio data
				MSX.print(TAG, "stopRecordAudio: " + e.toString());
			}
			// Ends the polling loop, then hides the bar.
			mHandler.removeCallbacks(mUpdateMicStatusTimer);
			displayVolumn(0);
		}
	}

	public void releaseSource() {
		if (mMediaRecorder != null) {
			// After this, the next start creates a new recorder.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
	
	public void setAfterFinishTask(Runnable afterFinishTask) {
		// The task is posted on the handler after each kept recording.
		this.afterFinishTask = afterFinishTask;
	}
}
