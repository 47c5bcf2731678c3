/*
 * Shows the quick-payment user agreement in a full-screen WebView without a title bar, loading the
 * address held in Data.sign2url; the back icon finishes the activity.
 */
package com.belnofen.nine.pay.plug.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.serv.PluginApplication;
import com.belnofen.nine.pay.plug.utils.Utils;

public class Sign2UrlActivity extends Activity{
	private WebView webView1;

	private ImageView iv_backto;
	private LayoutInflater pLayoutInflater;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginApplication.getInstance().addActivity(this);
		// Both window settings must come before setContentView, which is why they precede
		// inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pLayoutInflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=pLayoutInflater.inflate(Utils.getLayout(this, "plug3_sign2url"), null);
		setContentView(v);
		int id=Utils.getId(this, "tv_title");
		title=(TextView)v.findViewById(id);
		// The title text is set in code, not taken from the layout.
		title.setText("快捷支付用户协议签约");
		iv_backto=(ImageView)v.findViewById(Utils.getId(this, "iv_backto"));
		iv_backto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclicked(v);
			}
		});
		webView1=(WebView)v.findViewById(Utils.getId(this, "webView1"));
		initWebView();
	}
	
	private void initWebView(){
		
		// Data.sign2url is read once, when the activity is created, so a later change to it does
		// not reload the page.
		webView1.loadUrl(Data.sign2url);
	}
	
	private void onclicked(View v){
		// Only a click whose id matches the back icon finishes the screen.
		if (iv_backto!=null&&v.getId()==iv_backto.getId()) {
			
			this.finish();
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
