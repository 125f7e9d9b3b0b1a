package com.welvotro.service;

import com.welvotro.card.Message2;

import java.util.List;
import java.util.Vector;

public final class WelvotroDownload {
	// the messages whose files are being downloaded
	public static final List<Message2> downloadTasks = new Vector<Message2>();
}
