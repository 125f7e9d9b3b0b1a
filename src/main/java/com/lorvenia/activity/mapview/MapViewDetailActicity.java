/*
 * Shows one location on a map. It reads integer latitude and longitude extras, centers the map on
 * them at zoom 15 and draws a marker overlay, or calls cancelAvtivity when either value is missing
 * or not positive.
 */
package com.lorvenia.activity.mapview;

import android.os.Bundle;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.lorvenia.activity.base.BaseMapActivity;
import com.lorvenia.ui.module.MySimpleOverlay;
import com.welvotro.R;

/**
 * 高德地图Api
 * 单点显示地图位置
 * MapController 控制地图界面
 */
public class MapViewDetailActicity extends BaseMapActivity {
 
	private MapView mMapView;
	private MapController mMapController;
	
	public static final String INTENT_DATA_CENTER_LAT="lat";
	public static final String INTENT_DATA_CENTER_LNG="lng";
	
	private GeoPoint point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_detail);
		
		// Missing extras default to 0, which fails the positive check below.
		int centerLat=getIntent().getIntExtra(INTENT_DATA_CENTER_LAT, 0);
		int centerLng=getIntent().getIntExtra(INTENT_DATA_CENTER_LNG, 0);
		
		if(centerLat > 0 && centerLng > 0){
			// initMapView must run first because it sets mMapController, which the next lines use.
			initMapView();
			point=new GeoPoint(centerLat, centerLng);
			mMapController.setCenter(point);
			//绘制一个标记的图层覆盖在地图上
			mMapView.getOverlays().add(new MySimpleOverlay(point, this));
		}else{
			cancelAvtivity();
		}
	}
	
	private void initMapView(){
		mMapView=(MapView)findViewById(R.id.mapview_detail_view);
		mMapView.setBuiltInZoomControls(true);
		mMapController=mMapView.getController();
		mMapController.setZoom(15);
	}

}
