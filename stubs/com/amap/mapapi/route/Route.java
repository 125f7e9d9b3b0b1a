// Stand-in for the AMap SDK, which no registry serves: its route search is a web service, so
// here a route is the one straight leg between the two points, whatever the mode.
package com.amap.mapapi.route;

import android.content.Context;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;

import java.util.Collections;
import java.util.List;

public class Route {

	private final GeoPoint start;
	private final GeoPoint target;

	private Route(GeoPoint start, GeoPoint target) {
		this.start = start;
		this.target = target;
	}

	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) throws AMapException {
		return Collections.singletonList(new Route(fromAndTo.from, fromAndTo.to));
	}

	public GeoPoint getStartPos() {
		return start;
	}

	public GeoPoint getTargetPos() {
		return target;
	}

	public GeoPoint getLowerLeftPoint() {
		return new GeoPoint(Math.min(start.getLatitudeE6(), target.getLatitudeE6()),
				Math.min(start.getLongitudeE6(), target.getLongitudeE6()));
	}

	public GeoPoint getUpperRightPoint() {
		return new GeoPoint(Math.max(start.getLatitudeE6(), target.getLatitudeE6()),
				Math.max(start.getLongitudeE6(), target.getLongitudeE6()));
	}

	public static class FromAndTo {

		final GeoPoint from;
		final GeoPoint to;

		public FromAndTo(GeoPoint from, GeoPoint to) {
			this.from = from;
			this.to = to;
		}
	}
}
