// Stand-in for the Baidu location SDK, which no registry serves: a result made from a platform
// fix. Loc type 61 is a GPS fix, 161 a network fix and 167 no fix at all.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

	private final Location fix;

	BDLocation(Location fix) {
		this.fix = fix;
	}

	public int getLocType() {
		if (fix == null) {
			return 167;
		}
		return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
	}

	public double getLatitude() {
		return fix == null ? 0 : fix.getLatitude();
	}

	public double getLongitude() {
		return fix == null ? 0 : fix.getLongitude();
	}

	/** A platform fix carries no address. */
	public String getAddrStr() {
		return null;
	}
}
