package com.welvotro;

// Not an IOException: FileDownloader catches it after IOException.
public final class CancelledException extends Exception {
	public CancelledException(String message) {
		super(message);
	}
}
