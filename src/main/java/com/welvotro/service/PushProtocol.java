package com.welvotro.service;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push connection: a TCP socket named by an int handle (0 names none).
 * Frames both ways are a 4-byte big-endian length and that many bytes.
 */
public final class PushProtocol {
	private static final Map<Integer, Conn> conns = new ConcurrentHashMap<Integer, Conn>();
	private static final AtomicInteger lastHandle = new AtomicInteger();

	private static final class Conn {
		Socket socket;
		DataInputStream in;
		DataOutputStream out;
		String error;
	}

	public static int InitConn() {
		int h = lastHandle.incrementAndGet();
		conns.put(h, new Conn());
		return h;
	}

	/** Closes the connection; returns the handle to keep, 0. */
	public static int Close(int h) {
		Conn c = conns.remove(h);
		if (c != null && c.socket != null) {
			try {
				c.socket.close();
			} catch (IOException ignore) {
			}
		}
		return 0;
	}

	/** Connects; 0 when connected, -1 otherwise (GetEsg tells why). */
	public static int InitPush(int h, String host, int port) {
		Conn c = conns.get(h);
		if (c == null)
			return -1;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 30000);
			c.in = new DataInputStream(socket.getInputStream());
			c.out = new DataOutputStream(socket.getOutputStream());
			c.socket = socket;
			return 0;
		} catch (Exception e) {
			c.error = e.toString();
			return -1;
		}
	}

	/** Logs in: sends account id, version and key hash; returns the server's result code, 0 for success. */
	public static int LogPush(int h, long accountId, String keyHash, int version) {
		Conn c = conns.get(h);
		if (c == null || c.socket == null)
			return -1;
		try {
			byte[] key = keyHash.getBytes();
			c.out.writeInt(12 + key.length);
			c.out.writeLong(accountId);
			c.out.writeInt(version);
			c.out.write(key);
			c.out.flush();
			int len = c.in.readInt();
			int result = c.in.readInt();
			c.in.skipBytes(len - 4);
			if (result != 0)
				c.error = String.valueOf(result);
			return result;
		} catch (IOException e) {
			c.error = e.toString();
			return -1;
		}
	}

	/**
	 * Waits up to timeout seconds for a frame and copies it into buf.
	 * @return its length; -994 when none came (keep waiting); -1 when the connection is gone or the frame too long
	 */
	public static int RecvPush(int h, byte[] buf, int timeout) {
		Conn c = conns.get(h);
		if (c == null || c.socket == null)
			return -1;
		try {
			c.socket.setSoTimeout(timeout * 1000);
			int len = c.in.readInt();
			if (len > buf.length) {
				c.error = String.valueOf(len);
				return -1;
			}
			c.in.readFully(buf, 0, len);
			return len == 0 ? -994 : len;
		} catch (SocketTimeoutException e) {
			return -994;
		} catch (IOException e) {
			c.error = e.toString();
			return -1;
		}
	}

	/** The last error of the connection, or null. */
	public static String GetEsg(int h) {
		Conn c = conns.get(h);
		return c == null ? null : c.error;
	}
}
