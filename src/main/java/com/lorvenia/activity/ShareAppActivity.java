/*
 * Web screen built on BaseWebViewActivity that shows a share page in the inherited webView. Links
 * stay inside the view, except .apk links, which go to the system. The inherited progressBar and
 * loadingText show loading progress and are faded out and hidden when the page finishes.
 */
package com.lorvenia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvenia.activity.base.BaseWebViewActivity;
import com.welvotro.R;

public class ShareAppActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setWebViewTitle(R.string.index_nav_shareapp);
        webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links ending in ".apk" go to whatever app handles ACTION_VIEW; all others load
				// in this same WebView. Returning true means this method has handled every link
				// itself.
				if (url.endsWith(".apk")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Fills the bar to its maximum before the fade and hide, whatever count
				// onLoadResource reached.
				loadingText.setText(R.string.web_view_load_done);
				progressBar.setProgress(progressBar.getMax());
				progressBar.setAnimation(AnimationUtils.loadAnimation(
						ShareAppActivity.this, R.anim.fade_out));
				loadingText.setAnimation(AnimationUtils.loadAnimation(
						ShareAppActivity.this, R.anim.fade_out));

				loadingText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Each loaded resource adds 10; onPageFinished then jumps to the maximum.
				progressBar.incrementProgressBy(10);
				super.onLoadResource(view, url);
			}

        });
        // Loaded after the client is set, so the first page's events reach it.
        webView.loadUrl("https://yingyong.koudaibao.com/?token=YOUR_TOKEN");
	}
}
