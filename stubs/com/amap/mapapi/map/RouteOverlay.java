// Stand-in for the AMap SDK, which no registry serves: the layer that shows a route. It draws
// nothing, and its start and end markers cannot be dragged, so the handler is never called.
package com.amap.mapapi.map;

import android.app.Activity;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.route.Route;

public class RouteOverlay extends Overlay {

	private final Route route;
	private RouteMessageHandler handler;

	public RouteOverlay(Activity activity, Route route) {
		this.route = route;
	}

	public void registerRouteMessage(RouteMessageHandler handler) {
		this.handler = handler;
	}

	public void addToMap(MapView mapView) {
		mapView.getOverlays().add(this);
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
	}

	public void restoreOverlay(MapView mapView) {
		// nothing was dragged, so nothing to put back
	}

	public GeoPoint getStartPos() {
		return route.getStartPos();
	}

	public GeoPoint getEndPos() {
		return route.getTargetPos();
	}
}
