/*
 * Loads and shows one recharge record's detail, identified by the sid extra that MobileList puts
 * in the Intent. init must run before getDataInfo because it sets id, name and md5, which the
 * background task reads. The reply object is turned into eight label/value rows.
 */
package com.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoblieInfo extends Activity {

	private ListView listView;
	private String name;
	private String md5;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_info);
		init(); // 初始化组件
		getDataInfo("https://m.pay.example/app/life_mobileShow.asp"); // 查询数据
	}

	// 初始化组件
	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText("手机充值详情");
		listView = (ListView) findViewById(R.id.records_info_listView);
		id = getIntent().getStringExtra("sid"); // 上一个页面传来的值

		// 获取全局变量
		HashMap<String, Object> ma = MyApplication.getMyApp().gethMap();
		name = (String) ma.get("name");

		// 加密 （账号+sid）
		md5 = IdCreater.crypt16(name + id);

	}

	// 返回事件
	public void back(View view) {
		finish();
	}

	// 数据查询
	public void getDataInfo(String url) {

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("id", id);
				map.put("md5", md5);

				String data = null;

				try {
					// Every exception type ends the same way, with data left null.
					data = HttpSubmitHelper.post(params[0], map, "utf-8"); // 提交表单
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return data;
			}

			protected void onPostExecute(String result) {
				if (result != null&&!result.equals("")) {
					System.out.println("手机详情："+result);
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// A missing key throws JSONException before the adapter is set, so the
						// list stays empty and no toast is shown.
						String[] infovalue = { obj.getString("sid"),
								obj.getString("flag"), obj.getString("income"),
								obj.getString("rtype"),
								obj.getString("mobile"), obj.getString("fee"),
								obj.getString("over"), obj.getString("adate") };

						// Labels pair with infovalue by index, so the two arrays must keep the
						// same order and length; the loop is bounded by infokey.
						String[] infokey = { "订单ID", "支付状态", "充值金额", "充值方式",
								"充值手机号", "手续费", "实充金额", "充值时间" };

						List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < infokey.length; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("key", infokey[i]);
							map.put("value", infovalue[i]);

							listmap.add(map);

						}
						SimpleAdapter adapter = new SimpleAdapter(
								MoblieInfo.this, listmap,
								R.layout.record_info_list, new String[] { "key",
										"value" }, new int[] {
										R.id.info_key, R.id.info_value });
						listView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					

				} else {
					// Reached for a null reply, which comes from a failed post, or for an empty
					// reply.
					Toast.makeText(MoblieInfo.this, "没有详情！",
							Toast.LENGTH_LONG).show();
				}

			};

		}.execute(url);
	}

}
