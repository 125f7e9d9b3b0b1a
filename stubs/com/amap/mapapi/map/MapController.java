// Stand-in for the AMap SDK, which no registry serves: moves its MapView's center and zoom.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Centers the map on the middle of the box around the points; the zoom is kept. */
	public void setFitView(ArrayList<GeoPoint> points) {
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLng = Math.min(minLng, p.getLongitudeE6());
			maxLng = Math.max(maxLng, p.getLongitudeE6());
		}
		setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
	}
}
