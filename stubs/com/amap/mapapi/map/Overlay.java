// Stand-in for the AMap SDK, which no registry serves: a layer drawn over the map. It draws
// nothing itself; subclasses override draw.
package com.amap.mapapi.map;

import android.graphics.Canvas;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
