/*
 * Shows a place on a web map page. The place name and position come from query parameters of the
 * intent's data URI. The name sets the title, and the position is appended to a fixed map query
 * base that the web view loads. A custom WebViewClient keeps clicked links in the web view and
 * drives the progress bar. Without a data URI the screen closes through cancelAvtivity.
 */
package com.lorvenia.activity.mapview;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvenia.activity.base.BaseWebViewActivity;
import com.welvotro.R;

public class MapWebViewActivity extends BaseWebViewActivity {
  /**
   * Callers fill the two placeholders, place name and then position, to build the URI that
   * onCreate reads.
   */
  public final static String INTENT_URI="lorvenia://MapWebView?place_name=%s&position=%s";
  private static final String INTENT_PLACE_NAME="place_name";
  private static final String INTENT_POSITION="position";
  private static final String mapurl_base="http://maps.google.cn/maps?q=+";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Uri uri=getIntent().getData();
	if(uri != null){
		String place_name=uri.getQueryParameter(INTENT_PLACE_NAME);
		String position=uri.getQueryParameter(INTENT_POSITION);
		setWebViewTitle(place_name+"的位置");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingText.setText(R.string.web_view_load_done);
				progressBar.setProgress(progressBar.getMax());
				progressBar.setAnimation(AnimationUtils.loadAnimation(MapWebViewActivity.this, R.anim.fade_out));
				loadingText.setAnimation(AnimationUtils.loadAnimation(MapWebViewActivity.this, R.anim.fade_out));
				loadingText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
		     }

			@Override
			public void onLoadResource(WebView view, String url) {
				// Each loaded resource adds 10 to the progress bar, so 6 resources give 60.
				// onPageFinished then sets it to its maximum and hides it.
				progressBar.incrementProgressBy(10);
				super.onLoadResource(view, url);
			}
		});
		String MAP_URL=mapurl_base+position;
		webView.loadUrl(MAP_URL);
	}else{
		cancelAvtivity();
	}
  }
}
