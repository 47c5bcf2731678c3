/*
 * Lists help topics fetched from the server and opens the selected one in HelpShow. init derives
 * the md5 value from the user name alone, starts the background request and registers the item
 * click listener. The reply is a JSON array whose id and name fields become key and value entries,
 * which are handed to UtilsListToAdapter. A tap reads the key of the clicked entry and passes it
 * as the sid extra, which HelpShow uses as the entry id.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MToast;
import com.util.MyApplication;
import com.util.UtilsListToAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpUI extends Activity {

	private ListView listView;
	private LoadProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		init();
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("使用帮助");
		listView = (ListView) findViewById(R.id.list_help);
		mDialog = new LoadProgressDialog(this);

		String name = MyApplication.getMyApp().gethMap().get("name").toString();
		String md5 = IdCreater.crypt16(name);
		// The listener is set after the request starts, but onPostExecute also runs on the main
		// thread, so no rows can appear before this method returns.
		getHelpList(name, md5);

		/**
		 * 添加监听使用帮助的内容
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) listView
						.getItemAtPosition(position);
				System.out.println("-----" + data);
				// key holds the topic's id from the server, not its display name.
				String itemSid = data.get("key").toString();

				Intent intent = new Intent(HelpUI.this, HelpShow.class);
				intent.putExtra("sid", itemSid);
				startActivity(intent);
			}
		});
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
	 * 获取帮助信息列表
	 */
	private void getHelpList(String name, String md5) {

		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// Stays null if the post throws, which onPostExecute reports as no information.
				String json = null;
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", params[0]);
				map.put("md5", params[1]);
				try {
					json = HttpSubmitHelper.post(
							"https://m.payservice.example/app/postList.asp", map,
							"utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				if (result != null && !result.equals("")) {
					try {
						JSONArray array = new JSONArray(result);
						List<Map<String, String>> data = new ArrayList<Map<String, String>>();
						// Each element needs both id and name; a missing field aborts parsing and
						// shows the no-data toast instead of a partial list.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String key = object.getString("id");
							String value = object.getString("name");
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", key);
							map.put("value", value);
							data.add(map);
						}
						SimpleAdapter adapter = UtilsListToAdapter
								.listmapToAdapter(HelpUI.this, data);
						listView.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
						MToast.showToast(HelpUI.this, "暂无信息!");
					}
				} else {
					MToast.showToast(HelpUI.this, "暂无信息!");
				}
			}
		}.execute(name, md5);
	}

}
