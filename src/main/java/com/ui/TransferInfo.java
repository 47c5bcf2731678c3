/*
 * Shows the details of one transfer identified by the sid extra of the launching Intent. init
 * reads that id and the user name and signs name followed by id, and onCreate then posts both to
 * the detail URL. The reply is one JSON object whose eight fields are shown as label and value
 * rows.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferInfo extends Activity {

	private ListView listView;
	private String name, id, md5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.records_info);
		init();
		getDataInfo("https://m.payment.example/app/life_tranShow.asp");
	}

	// 初始化组件
	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText("消费明细详情");
		listView = (ListView) findViewById(R.id.records_info_listView);
		// The caller must pass the record id under the extra key sid.
		id = getIntent().getStringExtra("sid");
		name = (String) MyApplication.getMyApp().gethMap()
				.get("name");
		// Signed before any request is made; for name "bob" and id "42" the input is "bob42".
		md5 = IdCreater.crypt16(name + id);
	}

	public void back(View view) {
		finish();

	}

	@SuppressWarnings("unchecked")
	public void getDataInfo(String url) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("id", id);
				map.put("md5", md5);
				try {
					return HttpSubmitHelper.post(params[0], map, "utf-8");
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null reply from a failed post and an empty reply both end in the no-details
				// toast.
				if (result != null && !result.equals("")) {
					System.out.println("消费详情：" + result);
					try {
						JSONObject obj = new JSONObject(result);
						// Every field is required; a missing one throws JSONException, and then no
						// rows are shown at all.
						String[] infovalue = { obj.getString("sid"),
								obj.getString("flag"), obj.getString("account"),
								obj.getString("income"), obj.getString("rtype"),
								obj.getString("fee"), obj.getString("over"),
								obj.getString("adate") };
						// Labels pair with infovalue by index, so both arrays must keep the same
						// length and order; adding a field means adding to both.
						String[] infokey = { "订单ID", "转账状态", "收款账户", "转账金额",
								"转账方式", "手续费", "到账时间", "转账时间" };
						List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < infokey.length; i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", infokey[i]);
							map.put("value", infovalue[i]);
							listmap.add((HashMap<String, String>) map);
						}

						SimpleAdapter adapter = new SimpleAdapter(
								TransferInfo.this, listmap,
								R.layout.record_info_list, new String[] {
										"key", "value" }, new int[] {
										R.id.info_key, R.id.info_value });
						listView.setAdapter(adapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(TransferInfo.this, "没有详情！",
							Toast.LENGTH_LONG).show();
				}

			}
		}.execute(url);
	}
}
