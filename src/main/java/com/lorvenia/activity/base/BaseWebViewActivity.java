package com.lorvenia.activity.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvotro.R;

/**
 * Shows a page in R.layout.webview under its own title. Subclasses set the WebViewClient, which
 * moves progressBar and hides progressBar and loadingText when the page is done.
 */
public class BaseWebViewActivity extends BaseActivity {

	protected WebView webView;
	protected ProgressBar progressBar;
	protected TextView loadingText;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		loadingText = (TextView) findViewById(R.id.webview_loading_msg);
		titleText = (TextView) findViewById(R.id.webview_title);
		// The map page needs scripts.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	protected void setWebViewTitle(int resid) {
		titleText.setText(resid);
	}

	protected void setWebViewTitle(String title) {
		titleText.setText(title);
	}
}
