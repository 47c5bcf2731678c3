/*
 * Shows a page named by intent extras: title goes to the header, and webpath is loaded in the
 * WebView with JavaScript on. Setting a plain WebViewClient keeps link navigation inside this
 * WebView instead of handing it to another app.
 */
package com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telrenex.ksb.R;

/**
 * 网页画面：标题为 intent 的 "title"，WebView 打开 "webpath"。
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("webpath"));
	}

	public void back(View view) {
		finish();
	}
}
