package com.welvotro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpUtil {
	/**
	 * GETs the address's body.
	 * @param tries how many times to try
	 * @param timeout connect and read timeout, ms
	 * @param waitSeconds wait between tries
	 * @return the body, or null
	 */
	public static byte[] fetchBytes(String address, int tries, int timeout, int waitSeconds) {
		for (int i = 0; i < tries; i++) {
			if (i > 0) {
				try {
					Thread.sleep(waitSeconds * 1000L);
				} catch (InterruptedException e) {
					return null;
				}
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						continue;
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
					in.close();
					return out.toByteArray();
				} finally {
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
			}
		}
		return null;
	}

	/** Downloads the address to path on its own thread, then tells the callback. */
	public static void downloadFile(final String address, final String path, final DownloadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = fetchBytes(address, 1, 30000, 0);
				boolean saved = data != null && FileSaver.save(path, data, null);
				callback.onResult(saved, path);
			}
		}).start();
	}
}
