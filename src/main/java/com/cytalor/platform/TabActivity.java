/*
 * Fills the screen with a WebView that loads the address passed in the intent's "url" extra, as
 * MyWindowManager's toolbar button does.
 */
package com.cytalor.platform;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class TabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
