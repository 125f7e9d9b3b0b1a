// Stand-in for the Baidu location SDK, which no registry serves: request options. Only whether to
// use GPS matters to the platform fix; the rest belong to Baidu's own server.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setProdName(String prodName) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setAddrType(String addrType) {
	}
}
