package com.welvotro.service;

import android.content.Context;

import com.welvotro.util.JsonCollector;

final class ContextTagTask implements Runnable{
	  ContextTagTask(Context context, String tag){this.context=context;this.tag=tag;}

	  @Override
	  public final void run(){
		  ServiceInterface.sendReport(this.context,this.tag,4,JsonCollector.collect(this.context),null);
	  }
	  
	  final Context context;
	  final String tag;
}
