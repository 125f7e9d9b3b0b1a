/*
 * Runnable that showNotification starts on a fresh thread so that dispatchMessage's blocking
 * downloads stay off the service's main thread.
 */
package com.welvotro.api;

import android.content.Context;

import com.welvotro.card.PushMessage;

// Dispatches the message on its own thread.
final class NotifyTask implements Runnable{
	final Context context;
	final PushMessage message;
	NotifyTask(Context ctx,PushMessage message){
		this.context = ctx;
		this.message = message;
	}
	@Override
	public final void run() {
		NotificationHelper.dispatchMessage(context,message);
	}
}
