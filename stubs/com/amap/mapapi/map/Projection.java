// Stand-in for the AMap SDK, which no registry serves: turns a point into the plain MapView's
// pixels, around its center, at 256 pixels a world at zoom 0.
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double perE6 = 256.0 * (1 << mapView.zoom) / 360e6;
		int lat = mapView.center == null ? point.getLatitudeE6() : mapView.center.getLatitudeE6();
		int lng = mapView.center == null ? point.getLongitudeE6() : mapView.center.getLongitudeE6();
		out.x = mapView.getWidth() / 2 + (int) ((point.getLongitudeE6() - lng) * perE6);
		out.y = mapView.getHeight() / 2 - (int) ((point.getLatitudeE6() - lat) * perE6);
		return out;
	}
}
