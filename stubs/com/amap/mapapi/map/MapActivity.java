// Stand-in for the AMap SDK, which no registry serves: the activity that hosts a MapView. The
// stand-in MapView needs nothing from it, so it is a plain Activity.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
