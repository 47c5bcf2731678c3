/*
 * Detail screen for one recharge record: init reads the record id from the "sid" intent extra and
 * the user's name and rname from the application map, and onCreate then starts an AsyncTask that
 * GETs the record as JSON. The task's onPostExecute fills nine values in the same order as the
 * infokey labels and shows each label/value pair as a row of a SimpleAdapter list. The progress
 * dialog opens in onPreExecute and is closed in onPostExecute whatever the outcome.
 */
package com.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsInfo extends Activity {

	private String id;
	private String name;
	private String rname;
	private HttpClient client;
	private LoadProgressDialog mProgressDlg;

	private String sid;
	private String flag;
	private String income;
	private String rtype;
	private String rates;
	private String over;
	private String adate;

	private ListView listView;

	/**
	 * Row labels; their order must match the order of values built into infovalue.
	 */
	private String[] infokey = { "订单ID", "充值状态", "用户名", "真实姓名", "充值金额", "充值方式", "费率", "实发金额", "充值时间" };
	String[] infovalue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_info);
		init();
		// The request carries name, id and a check value computed from name followed by id.
		getRecordInfoData("https://m.payapp.example/app/rechargeShow.asp?" + "name=" + name + "&id=" + id
				+ "&md5=" + IdCreater.crypt16((name + id)));
	}

	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText("充值列表详情");
		listView = (ListView) findViewById(R.id.records_info_listView);
		id = getIntent().getStringExtra("sid");
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		rname = (String) MyApplication.getMyApp().gethMap().get("rname");
		client = new DefaultHttpClient();
		mProgressDlg = new LoadProgressDialog(this);
	}

	/*
	 * 充值的列表数据
	 */
	public void getRecordInfoData(String strUrl) {
		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				mProgressDlg.show();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				System.out.println("url>>>>" + params[0]);
				HttpGet get = new HttpGet(params[0]);
				// Stays null when the request or the JSON parse fails, and onPostExecute then
				// returns without building the list.
				JSONObject jsonObject = null;
				try {
					HttpResponse res = client.execute(get);
					String string = EntityUtils.toString(res.getEntity());
					System.out.println(string);
					try {
						jsonObject = new JSONObject(string);
					} catch (JSONException e) {
						e.printStackTrace();
						mProgressDlg.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressDlg.dismiss();
				}
				return jsonObject;
			}

			@Override
			protected void onPostExecute(JSONObject result) {

				mProgressDlg.dismiss();
				if (result == null) {
					return;
				}
				try {
					sid = result.getString("sid");
					flag = result.getString("flag");
					income = result.getString("income");
					rtype = result.getString("rtype");
					rates = result.getString("rates");
					over = result.getString("over");
					adate = result.getString("adate");

					// name and rname come from the application map, not from the response; the
					// other seven values are read from the JSON.
					infovalue = new String[] { sid, flag, name, rname, income,
							rtype, rates, over, adate };

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If any getString fails, infovalue is not assigned on this run and the list is
				// not built.
				if (infovalue == null) {
					return;
				}

				List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < infokey.length; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("key", infokey[i]);
					map.put("value", infovalue[i]);
					listmap.add(map);
				}

				SimpleAdapter adapter = new SimpleAdapter(RecordsInfo.this,
						listmap, R.layout.record_info_list, new String[] {
								"key", "value" }, new int[] { R.id.info_key,
								R.id.info_value });
				listView.setAdapter(adapter);

			}
		}.execute(strUrl);
	}

	// 返回
	public void back(View view) {
		finish();
	}

}
