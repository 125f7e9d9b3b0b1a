package com.welvotro.service;

import com.welvotro.card.PushMessage;

import java.util.List;
import java.util.Vector;

public final class WelvotroDownload {
	// the messages whose files are being downloaded
	public static final List<PushMessage> downloadTasks = new Vector<PushMessage>();
}
