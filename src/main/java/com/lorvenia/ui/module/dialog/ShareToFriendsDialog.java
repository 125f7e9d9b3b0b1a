/*
 * Shows a titled list of caller-supplied share targets and passes every tap directly to the click
 * handler given at construction. The handler receives the index into the array passed to
 * showDialog.
 */
package com.lorvenia.ui.module.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.welvotro.R;

public class ShareToFriendsDialog {
	
	private Activity mActivity;
	private DialogInterface.OnClickListener clickhandler;
	
	public ShareToFriendsDialog(Activity mActivity, DialogInterface.OnClickListener clickhandler) {
		this.mActivity = mActivity;
		this.clickhandler = clickhandler;
	}
	
	public void showDialog(String[] choices) {
		Context dialogContext = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.share_friends_title));
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		// With -1 nothing starts selected. A single-choice list does not dismiss itself on a tap,
		// so closing the dialog is left to clickhandler.
		builder.setSingleChoiceItems(adapter, -1, clickhandler);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
}
