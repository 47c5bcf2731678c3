/*
 * Displays the detail of one record as label and value rows. The record id arrives as the sid
 * extra from the list screen. It is combined with the user name from the application map into an
 * md5 value, and all three are posted in a background task. The response is a plain
 * comma-separated string whose fields are paired by position with the infokey labels.
 */
package com.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消费明细详情.
 */
public class ConsumptionInfo extends Activity {
	private ListView listView;
	private String name;
	private String md5;
	/**
	 * Labels in the order the response fields are expected; the i-th comma-separated value is
	 * shown beside the i-th label.
	 */
	private String[] infokey = { "ID", "交易用户", "交易类型", "收入", "支出", "交易描述",
			"交易时间" };
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_info);
		init();
	}

	public void init() {
		final TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("消费明细列表详情");
		listView = (ListView) findViewById(R.id.records_info_listView);

		id = getIntent().getStringExtra("sid");
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		// The concatenation order is id then name, the reverse of the list screen's name then
		// page.
		md5 = IdCreater.crypt16(id + name);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("name", name);
		map.put("md5", md5);

		getData(map);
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
	 * 获取数据
	 */
	@SuppressWarnings("unchecked")
	public void getData(HashMap<String, String> map) {

		new AsyncTask<HashMap<String, String>, Void, String>() {

			@Override
			protected String doInBackground(HashMap<String, String>... params) {
				// Stays null on any exception, and a null or empty result leaves the list without
				// an adapter.
				String result = null;
				try {
					result = HttpSubmitHelper.post(
							"https://m.payservice.example/app/life_detailShow.asp",
							params[0], "utf-8");
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				// 解析数据并添加到列表内
				if (result != null && !result.equals("")) {
					System.out.println(result);
					String[] value = result.split(",");
					List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
					// Stops at whichever array is shorter: five values give five rows labelled ID
					// through 支出, while nine values give seven rows and the last two values are
					// dropped.
					for (int i = 0; i < value.length && i < infokey.length; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("key", infokey[i]);
						map.put("value", value[i]);
						listmap.add(map);
					}

					SimpleAdapter adapter = new SimpleAdapter(
							ConsumptionInfo.this, listmap,
							R.layout.record_info_list,
							new String[] { "key", "value" }, new int[] {
									R.id.info_key, R.id.info_value });
					listView.setAdapter(adapter);
				}
			}
		}.execute(map);
	}
}
