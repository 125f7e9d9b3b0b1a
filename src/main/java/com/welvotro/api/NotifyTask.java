package com.welvotro.api;

import android.content.Context;

import com.welvotro.card.Message2;

// Dispatches the message on its own thread.
final class NotifyTask implements Runnable{
	final Context context;
	final Message2 message;
	NotifyTask(Context ctx,Message2 message){
		this.context = ctx;
		this.message = message;
	}
	@Override
	public final void run() {
		NotificationHelper.dispatchMessage(context,message);
	}
}
