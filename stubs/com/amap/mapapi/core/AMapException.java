// Stand-in for the AMap SDK, which no registry serves: the error its searches throw.
package com.amap.mapapi.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
