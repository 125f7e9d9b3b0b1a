/*
 * Plans and draws a route from the device's current position to an end point passed as integer
 * latitude and longitude extras. The first location fix posts a message that reads the start point
 * and starts a search. Each search runs Route.calculateRoute on its own thread and posts the
 * result back, tagged with a sequence number. processHandleMsg drops stale results, replaces the
 * old route overlay with the first returned route and fits the map to it. Tab taps and route drags
 * search again.
 */
package com.lorvenia.activity.mapview;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.RouteMessageHandler;
import com.amap.mapapi.map.RouteOverlay;
import com.amap.mapapi.route.Route;
import com.lorvenia.activity.base.BaseMapActivity;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MapViewRouteActivity extends BaseMapActivity implements RouteMessageHandler, View.OnClickListener{
    private MapView mMapView;
    private MapController mMapController;
    private MyLocationOverlay mLocationOverlay;
    private Button walkButton,drivingButton,transitButton;
    private RouteOverlay routeOverlay;
    public static final String END_POI_LNG="end_lng";
    public static final String END_POI_LAT="end_lat";
    public static final String END_POI_NAME="end_name";
    /**
     * Created in onCreate, so it delivers messages on the main thread, where searchCount and the
     * overlay are read and changed.
     */
    private IncomingHandler routeHandler;
    private GeoPoint endPoint,startPoint;
	private List<Route> routeResult;
	/** Counts the searches started, so only the newest one's answer is drawn. */
	private int searchCount;
	private TextView routeDescTextView;
	/**
	 * Route mode passed to Route.calculateRoute: the transit tab sets 0 and the driving tab sets
	 * 10.
	 */
	private int mode = 0;
	/**
	 * Runs for each message the handler passes on. Error messages carry no search number, so they
	 * are shown whichever search failed.
	 */
	private void processHandleMsg(Message msg){
		switch (msg.what) {
		case R.integer.route_search_error:
			UIUtil.dismissMSXDialog(this, R.id.route_line_dialog);
			UIUtil.showShortToast(MapViewRouteActivity.this, (String)msg.obj);
			break;
		case R.integer.route_search_result:
			// An older search's answer is dropped; the newest search draws its own.
			if (msg.arg1 != searchCount) {
				break;
			}
			UIUtil.dismissMSXDialog(this, R.id.route_line_dialog);
			// The search's routes, null when none was found. Only the first route is drawn.
			routeResult = (List<Route>) msg.obj;
			if(routeResult == null || routeResult.size()<=0){
				break;
			}
 			Route route = routeResult.get(0);
			if(route == null){
				break;
			}
			// Only one route overlay stays on the map. The old one is removed before the new one
			// is added and registered for drag events.
			if(routeOverlay != null){
				routeOverlay.removeFromMap(mMapView);
			}
			routeOverlay=new RouteOverlay(MapViewRouteActivity.this, route);
			routeOverlay.registerRouteMessage(MapViewRouteActivity.this);
			routeOverlay.addToMap(mMapView);
			// The route's lower-left and upper-right corners bound it, so fitting the view to
			// these two points shows the whole route.
			ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();
			pts.add(route.getLowerLeftPoint());
			pts.add(route.getUpperRightPoint());
			mMapView.getController().setFitView(pts);
            mMapView.invalidate(); 
			break;
		// Sent once from runOnFirstFix. The search starts only if a fix was obtained, and location
		// and compass are then turned off.
		case R.integer.route_first_loaction:
			UIUtil.dismissMSXDialog(this, R.id.position_loading_dialog);
			startPoint=mLocationOverlay.getMyLocation();
			if(startPoint != null && endPoint != null){
				searchRouteResult(startPoint, endPoint);
			}
            mLocationOverlay.disableMyLocation();
            mLocationOverlay.disableCompass();
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mapview_route_tab_transit:
			// Each tab updates both button images and, once both points are known, starts a new
			// search in the chosen mode.
			mode = 0;
			drivingButton.setBackgroundResource(R.drawable.mode_driving_off);
			transitButton.setBackgroundResource(R.drawable.mode_transit_on);
			if(startPoint != null && endPoint != null){
				searchRouteResult(startPoint, endPoint);
			}
			break;
		case R.id.mapview_route_tab_driving:
			mode = 10;
			drivingButton.setBackgroundResource(R.drawable.mode_driving_on);
			transitButton.setBackgroundResource(R.drawable.mode_transit_off);
			if(startPoint != null && endPoint != null){
				searchRouteResult(startPoint, endPoint);
			}
			break;
		case R.id.mapview_route_tab_walk:
			UIUtil.showShortToast(this, "暂不支持步行规划");
			break;
		default:
			break;
		}

	}
	@Override
	protected void onCreate(Bundle bundle) {		
		super.onCreate(bundle);
		setContentView(R.layout.mapview_route);
		// The handler must exist before runOnFirstFix below can post to it.
		routeHandler = new IncomingHandler(this);

		//获取地图控件引用
		mMapView=(MapView)findViewById(R.id.mapview_route_view);
		mMapView.setBuiltInZoomControls(true);
		mMapController=mMapView.getController();
		//初始化路线方式tab控件
		drivingButton=(Button)findViewById(R.id.mapview_route_tab_driving);
		transitButton=(Button)findViewById(R.id.mapview_route_tab_transit);
		walkButton=(Button)findViewById(R.id.mapview_route_tab_walk);
		
		//为路线方式的tab控件添加事件监听
		drivingButton.setOnClickListener(this);
		transitButton.setOnClickListener(this);
		walkButton.setOnClickListener(this);
		//获取起止地点文本框控件
		routeDescTextView=(TextView)findViewById(R.id.mapview_route_start_end_text);
		//为地图设置初始中心点
		int end_lat=getIntent().getIntExtra(END_POI_LAT,0);
		int end_lng=getIntent().getIntExtra(END_POI_LNG,0);
		// endPoint is built even from 0 extras; only the centering is skipped for values that are
		// not positive.
		endPoint=new GeoPoint(end_lat, end_lng);
		if(end_lat > 0 && end_lng > 0){
			mMapController.setCenter(endPoint);
		}
		routeDescTextView.setText(String.format("当前位置  到  %s", getIntent().getStringExtra(END_POI_NAME)));

		mMapController.setZoom(12); 
		//构造自定义定位
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		//首次定位成功后通知规划路线
		mLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				routeHandler.sendEmptyMessage(R.integer.route_first_loaction);
			}
		});
	}

    @Override
    protected void onPause() {
    	// Pausing closes the position dialog and stops location and compass updates; onResume
    	// turns them on again.
    	UIUtil.dismissMSXDialog(this, R.id.position_loading_dialog);
        //需要时关闭自定义定位
        mLocationOverlay.disableMyLocation();
        mLocationOverlay.disableCompass();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	// The first fix is handled only once, so after it the dialog would never close.
    	if (startPoint == null) {
    		UIUtil.showMSXDialog(this, R.id.position_loading_dialog);
    	}
        //需要时打开自定义定位
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();
        super.onResume();
    }

	/**
	 * Builds the two loading dialogs by id, each with its own message string; other ids go to the
	 * default implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog=null;
		switch (id) {
		case R.id.position_loading_dialog:
		    String msg =getString(R.string.index_user_position);
			dialog=UIUtil.showCommonLoadingDialog(this, msg);
			break;
		case R.id.route_line_dialog:
			String routeMsg=getString(R.string.common_route_line);
			dialog=UIUtil.showCommonLoadingDialog(this, routeMsg);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
    public void searchRouteResult(GeoPoint startPoint, GeoPoint endPoint) {
    	UIUtil.showMSXDialog(this, R.id.route_line_dialog);
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
		// For example, tapping driving and then transit starts searches 1 and 2. If search 1
		// answers last, its arg1 of 1 no longer equals searchCount 2, so it is dropped.
		final int search = ++searchCount;
		// Each search starts its own thread. A null result is sent too, so the dialog closes.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Route> result = Route.calculateRoute(MapViewRouteActivity.this, fromAndTo, mode);//AMapException
					// arg1 carries the search number that processHandleMsg compares with
					// searchCount.
					routeHandler.sendMessage(Message.obtain(routeHandler, R.integer.route_search_result, search, 0, result));
				} catch (AMapException e) {
					Message msg = new Message();
					msg.what = R.integer.route_search_error;
					msg.obj = e.getErrorMessage();
					 routeHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	@Override
	public void onDrag(MapView mapView, RouteOverlay overlay,
			int index, GeoPoint point) {
	}
	@Override
	public void onDragBegin(MapView mapView, RouteOverlay overlay,
			int index, GeoPoint point) {
	}
	/**
	 * The dragged overlay's new start and end become the search points. If that fails, the overlay
	 * is restored and the points are reset from routeOverlay through overlayToBack.
	 */
	@Override
	public void onDragEnd(MapView mapView, RouteOverlay overlay,
			int index, GeoPoint point) {
		try{
			startPoint = overlay.getStartPos();
			endPoint = overlay.getEndPos();
			searchRouteResult(startPoint, endPoint);
		}catch(IllegalArgumentException e){
			MapViewRouteActivity.this.routeOverlay.restoreOverlay(mMapView);
			overlayToBack(MapViewRouteActivity.this.routeOverlay, mMapView);
		} catch (Exception e) {
			overlay.restoreOverlay(mMapView);
			overlayToBack(MapViewRouteActivity.this.routeOverlay, mMapView);
		}
	}
	/**
	 * Resets the start and end points to those of the given overlay, so the next tab search uses
	 * the restored route.
	 */
	private void overlayToBack(RouteOverlay oldOv, MapView mapView){
		this.startPoint = oldOv.getStartPos();
		this.endPoint = oldOv.getEndPos();	
	}
	
	@Override
	public boolean onRouteEvent(MapView mapView, RouteOverlay overlay,
			int index, int routeEvent) {
		return false;
	}
	
	/**
	 * Holds the activity only weakly and ignores messages once the activity is gone or finishing,
	 * so a late search result does not reach a closed screen.
	 */
	static class IncomingHandler extends Handler {
		  private final WeakReference<MapViewRouteActivity> mActivityRef; 

		  IncomingHandler(MapViewRouteActivity activity) {
		    mActivityRef = new WeakReference<MapViewRouteActivity>(activity);
		  }
		  @Override
		  public void handleMessage(Message msg) {
			MapViewRouteActivity activity = mActivityRef.get();
		    if (activity != null && !activity.isFinishing()) {
		      activity.processHandleMsg(msg);
		    }
		  }
	}
	
	
}
