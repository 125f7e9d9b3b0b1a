package com.lorvenia.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.welvotro.R;

/**
 * Marks one point on the map with the red marker.
 */
public class MySimpleOverlay extends Overlay {

	private GeoPoint point;
	private Drawable marker;

	public MySimpleOverlay(GeoPoint point, Context context) {
		this.point = point;
		marker = context.getResources().getDrawable(R.drawable.da_marker_red);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (!shadow) {
			Point p = mapView.getProjection().toPixels(point, null);
			// The marker's tip, its bottom centre, sits on the point.
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			marker.draw(canvas);
		}
	}
}
