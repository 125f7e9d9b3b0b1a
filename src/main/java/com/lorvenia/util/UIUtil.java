/*
 * Static helpers for loading and "like" dialogs, toasts and activity-managed dialogs, plus
 * builders for level image URLs. The dialog helpers check whether the activity is finishing or has
 * no window, and swallow IllegalArgumentException, so callers can use them at any point in the
 * lifecycle. The toast helpers swallow NullPointerException, so a failed toast does nothing.
 * showCommonLoadingDialog returns its dialog without showing it.
 */
package com.lorvenia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenia.activity.IndexActivity;
import com.welvotro.R;

import org.json.JSONObject;

public class UIUtil {

	/**
	 * Builds the loading dialog but does not show it, so the caller must call show(). The back key
	 * closes the dialog and finishes the activity with RESULT_CANCELED, except in an
	 * IndexActivity.
	 */
	public static Dialog showCommonLoadingDialog(final Activity activity, String desc) {
		 final Dialog dialog_loading = new Dialog(activity, R.style.custom_dialog);
		 dialog_loading.setContentView(R.layout.index_loading_dialog);
		 dialog_loading.setCancelable(true);
		 dialog_loading.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false for IndexActivity or for other keys leaves the key to the
				// dialog's default handling, where back just cancels the dialog because it is
				// cancelable.
				if(keyCode == KeyEvent.KEYCODE_BACK && !(activity instanceof IndexActivity)) {
					MSX.print("showCommonLoadingDialog", "dialog dismiss");
					dialog.dismiss();
					activity.setResult(Activity.RESULT_CANCELED);
					activity.finish();
					return true;
				}
				return false;
			}
		});
		
		 // A null or empty desc keeps the message text the layout already has.
		 if(!TextUtils.isEmpty(desc)) {
			 TextView textView = (TextView) dialog_loading.findViewById(R.id.index_loading_dialog_msg);
			 textView.setText(desc);
		 }
		 return dialog_loading;
	 }
	
	
	 /**
	 * 网络请求发生异常
	 * @param context
	 */
	public static void showRequestError(Context context) {
		try {
			// A NullPointerException thrown while building or showing the toast is swallowed, so
			// the call does nothing.
			Toast.makeText(context, "网络请求发生异常", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
		}
	 }
	
	/**
	 * 显示controller返回的json数据中的msg字段
	 * @param context
	 * @param json  返回的json数据
	 */
	public static void showResponseMsg(Context context, JSONObject json) {
		try {
			// optString gives "" when "msg" is missing, so an empty toast is shown. A null json
			// throws a NullPointerException, which is swallowed below.
			String msg = json.optString("msg");
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
		}
		
	}
	
	/**
	 * Shows the checked or unchecked like state for about one second and then dismisses it.
	 * Nothing happens if the activity is already finishing.
	 */
	static public void showLikeDialog(final Activity activity, boolean isLike) {
		if (activity.isFinishing())
			return;

		final Dialog dialog = new Dialog(activity, R.style.custom_dialog);

		// The owner is set so the delayed runnable below can check whether that activity is
		// finishing.
		dialog.setOwnerActivity(activity);
		dialog.setContentView(R.layout.dialog_like);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		CheckedTextView like_dialog_checkview = (CheckedTextView) dialog.findViewById(R.id.like_dialog_checkview);
		like_dialog_checkview.setChecked(isLike);
		
		dialog.show();

		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Dismiss is skipped when the dialog has no window or its owner is finishing.
				if (dialog.getWindow() != null && !dialog.getOwnerActivity().isFinishing()) {
					dialog.dismiss();
				}
			}
		}, 1000);

	}

	
	
	public static void showMSXDialog(final Activity activity, int dialogId) {
		// Skipped when the activity has no window or is finishing. The IllegalArgumentException
		// that showDialog throws when onCreateDialog gives no dialog for the id is ignored.
		if (activity.getWindow() == null || activity.isFinishing())
			return;

		try {
			activity.showDialog(dialogId);
		} catch (IllegalArgumentException e) {

		}
	}

	/**
	 * Same as above, but the bundle is passed through to onCreateDialog and onPrepareDialog.
	 */
	public static void showMSXDialog(final Activity activity, int dialogId, Bundle bundle) {
		if (activity.getWindow() == null || activity.isFinishing())
			return;

		try {
			activity.showDialog(dialogId, bundle);
		} catch (IllegalArgumentException e) {

		}
	}

	public static void dismissMSXDialog(final Activity activity, int dialogId) {
		if (activity.getWindow() == null || activity.isFinishing())
			return;
		try {
			// dismissDialog throws IllegalArgumentException when no dialog was ever shown for the
			// id, and that case is ignored.
			activity.dismissDialog(dialogId);
		} catch (IllegalArgumentException e) {

		}
	}

	public static void showShortToast(Context activity, String showString) {
		try {
			Toast.makeText(activity, showString, Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
		}
		
	}
	
	 public static String getLevelbgUrl(int levelBgDraw) {
			String urlFormat = "http://images.example" + "/ulevel/level_%s_bg.png!android";
			// The number fills the %s, e.g. 3 gives a path ending
			// "/ulevel/level_3_bg.png!android".
			return String.format(urlFormat, levelBgDraw);
		}
	 
	 
	  public static String getLevelTitleUrl(int levelTitleDraw) {
			String urlFormat = "http://images.example" + "/ulevel/title_%s.png!android";
			// For example, 5 gives a path ending "/ulevel/title_5.png!android".
			return String.format(urlFormat, levelTitleDraw);
		}

}
