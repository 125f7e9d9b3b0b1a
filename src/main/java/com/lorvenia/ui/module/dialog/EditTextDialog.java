/*
 * Wraps a one-field text input AlertDialog that is built lazily on the first create() call and
 * reused afterwards. Callers set the title and click listener, call create() to show it, read the
 * typed text through getCommentString(), and close it with remove().
 */
package com.lorvenia.ui.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvotro.R;

public class EditTextDialog {

	public EditText editText;
	protected Activity activity;
	protected AlertDialog dialog;
	protected String title;
	protected DialogInterface.OnClickListener actionClick;
	
	
	public void setTitle(String title) {
		this.title = title;
	}
    
	
	public void setActionClick(DialogInterface.OnClickListener actionClick) {
		this.actionClick = actionClick;
	}


	public EditTextDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns an empty string until create() has inflated the field.
	 */
	public String getCommentString() {
		return editText != null ? editText.getText().toString() : "";
	}
	
	public void setCommentString(String comment) {
		if (editText != null) {
			editText.setText(comment);
		}
	}
	/**
	 * The first call builds the dialog; later calls only clear the text and reshow it, so title or
	 * actionClick changes made after the first call have no effect.
	 */
	public void create() {
		if (dialog != null) {
			editText.setText("");
			dialog.show();
		} else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.dialog_add_comment, null);
			editText = (EditText) view.findViewById(R.id.edittext_add_comment);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(0);
			if (title!=null && title.length()>0) {
				builder.setTitle(title);
			}else{
				builder.setTitle(R.string.add_comment);
			}
			builder.setView(view);
			builder.setPositiveButton("取消", null);
			builder.setNegativeButton("发送", actionClick);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	public void remove() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
