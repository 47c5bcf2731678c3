/*
 * Shows one public information entry as HTML in a WebView. The entry id arrives as the sid extra.
 * It is posted with the user name and their md5 value in a background task, and the content field
 * of the JSON reply is loaded into the page. Any failure or empty content falls back to a fixed
 * notice.
 */
package com.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HelpShow extends Activity {

	private WebView showtext;
	private LoadProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_show);
		init();
	}

	/**
	 * 初始化控件.
	 */
	private void init() {
		final TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("公共信息");
		showtext = (WebView) findViewById(R.id.text_help_show);
		mDialog = new LoadProgressDialog(this);

		String id = getIntent().getStringExtra("sid");
		String name = MyApplication.getMyApp().gethMap().get("name").toString();
		// The md5 argument is built from name followed by id.
		String md5 = IdCreater.crypt16(name + id);
		
		/* get WebSettings */
		WebSettings webSettings = showtext.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		showtext.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		getHelpData(name, id, md5);
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * 获取服务器数据.
	 * 
	 * @param name
	 *            用户名
	 * @param id
	 *            信息的id
	 * @param md5
	 *            名字和id的md5密文
	 */
	private void getHelpData(String name, String id, String md5) {

		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String content = null;
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", params[0]);
				map.put("id", params[1]);
				map.put("md5", params[2]);
				try {
					String json = HttpSubmitHelper
							.post("https://m.payservice.example/app/postShow.asp", map,
									"utf-8");
					// A response that is not a JSON object, or that lacks content, lands in the
					// catch and becomes the fallback text.
					JSONObject object = new JSONObject(json);
					content = object.getString("content");
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
					content = "暂无信息";
				}
				return content;
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed here for every outcome, including the fallback path.
				mDialog.dismiss();
				if (result != null && !result.equals("")) {
					// Loading with a base URL lets relative links and images in the HTML resolve
					// against that base.
					showtext.loadDataWithBaseURL("https://m.payservice.example/app/",
							result, "text/html", "utf-8", null);
				} else {
					showtext.loadDataWithBaseURL("https://m.payservice.example/app/",
							"暂无信息", "text/html", "utf-8", null);
				}
			}
		}.execute(name, id, md5);
	}

}
