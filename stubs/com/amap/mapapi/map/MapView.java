// Stand-in for the AMap SDK, which no registry serves: its map renderer. This view draws no map;
// it holds the center and zoom its MapController sets and hands its canvas to its overlays.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	GeoPoint center;
	int zoom;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		// no map tiles, so no zoom buttons
	}

	public void setDoubleClickZooming(boolean enabled) {
		// no map tiles, so no zooming
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
