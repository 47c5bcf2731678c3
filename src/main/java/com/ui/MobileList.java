/*
 * Shows the current user's mobile recharge records. On creation it reads the user name and two
 * option arrays from the application-wide map, fills both spinners, and posts a first-page query
 * with rtype and flag set to -1. The query runs in an AsyncTask whose onPostExecute parses the
 * JSON reply into row maps and binds them to the list view. Tapping a row passes that row's sid to
 * MoblieInfo, which loads the detail.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;
import com.util.UtilsListToAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileList extends Activity {

	private Spinner spinner1, spinner2;
	private ListView listView;
	private String urlpath= "https://m.pay.example/app/life_mobileList.asp"; // 网络路径
	private String name;
	private String md5;
	private int rtype;
	private int flag;
	/**
	 * Paging flag copied from the first element of each reply.
	 */
	private String nflag;
	private int page;
	/**
	 * Shown in onPreExecute and dismissed once the reply has been handled, so it covers the whole
	 * request.
	 */
	private LoadProgressDialog mProgressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_list);
		init(); // 初始化组件
	}

	// 初始化组件
	public void init() {

		((TextView) findViewById(R.id.tv_title)).setText("手机充值列表");

		listView = (ListView) findViewById(R.id.listview_life_list); // 查询结果

		spinner1 = (Spinner) findViewById(R.id.spinner_life_list1);
		spinner2 = (Spinner) findViewById(R.id.spinner_life_list2);

		mProgressDlg = new LoadProgressDialog(this); // 加载中。。。提示框
		listView.setOnItemClickListener(new MoblieOnItemClick()); // listview点击事件

	
		// 获取全局变量
		HashMap<String, Object> ma = MyApplication.getMyApp().gethMap();
		name = (String) ma.get("name");

		String[] paylist = (String[]) ma.get("paylist");
		String[] lflaglist = (String[]) ma.get("lflaglist");

		SimpleAdapter sa1 = UtilsListToAdapter.listToAdapter(this, paylist);
		SimpleAdapter sa2 = UtilsListToAdapter.listToAdapter(this, lflaglist);
		
		spinner1.setAdapter(sa1);
		spinner2.setAdapter(sa2);

		// 创建md5
		rtype = -1; // 充值类型
		flag = -1; // 查询方式
		page = 1; // 第一页
		// Must be built after rtype, flag and page are set, since it covers their current values
		// as a plain concatenation: name "u1" with -1, -1 and 1 gives the input "u1-1-11".
		md5 = IdCreater.crypt16(name+rtype+flag+page); // 账号+rtype+flag+page

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("rtype", String.valueOf(rtype));
		map.put("flag", String.valueOf(flag));
		map.put("page", String.valueOf(page));
		map.put("md5", md5);

		// Posts the four values plus md5 as form fields; the list stays empty until the reply
		// arrives.
		getDataList(urlpath, map); // 获取列表
	}

	// 获取列表数据
	public void getDataList(String url, HashMap<String, String> map) {

		// The arguments are passed through execute as (url, map), so doInBackground reads
		// params[0] as the URL and casts params[1] back to the map.
		new AsyncTask<Object, Void, String>() {

			@Override
			protected void onPreExecute() {
				mProgressDlg.show(); // 加载框显示
			}

			@Override
			protected String doInBackground(Object... params) {
				String data = null;

				try {
					// Any failure, network or otherwise, is swallowed and leaves data null, which
					// onPostExecute treats like an empty reply.
					data = HttpSubmitHelper.post(params[0].toString(),
							(Map) params[1], "utf-8"); // 提交表单
				} catch (Exception e) {
					e.printStackTrace();
				}

				return data;
			}

			protected void onPostExecute(String result) {
				List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
				if (result != null && !result.equals("")) {
					try {
						System.out.println(result);
						JSONArray jArray = new JSONArray(result); // json解析
						// Element 0 is a header carrying nflag; records start at index 1, so an
						// array of length 1 yields an empty list.
						nflag = jArray.getJSONObject(0).getString("nflag"); // json解析
																			// 分页标志

						for (int i = 1; i < jArray.length(); i++) {
							JSONObject myjObject = jArray.getJSONObject(i);// 取JSON
																			// 数组中的一条记录

							String sid = myjObject.getString("sid");
							// Each record must have sid, mobile and over; a missing key throws
							// JSONException, which ends the loop with the rows read so far kept in
							// listmap.
							String income = myjObject.getString("mobile");
							String over = myjObject.getString("over");

							HashMap<String, String> hmap = new HashMap<String, String>();

							hmap.put("sid", sid);
							hmap.put("mobile", income);
							hmap.put("over", over);

							listmap.add(hmap);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						mProgressDlg.dismiss(); // 加载框消失
					}

				}

				// Bound even when the reply was null, empty or malformed, so the list is always
				// replaced; the key order here matches the three text view IDs position by
				// position.
				SimpleAdapter adapter = new SimpleAdapter(MobileList.this,
						listmap, R.layout.mobile_list_item, // listItem的XML实现
						new String[] { "sid", "mobile", "over" }, // key
						new int[] { R.id.text1_life, R.id.text2_life,
								R.id.text3_life }); // key的对应Id
				listView.setAdapter(adapter);
				mProgressDlg.dismiss(); // 加载框消失
			};

		}.execute(url, map);

	}

	
	// 返回事件
	public void back(View view) {
		finish();
	}

	// listview的点击事件
	class MoblieOnItemClick implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			ListView listView = (ListView) parent;
			// Items are the HashMaps built in onPostExecute, so the sid stored there is what
			// MoblieInfo receives under the same extra name.
			String itemSid = ((HashMap<String, Object>) listView
					.getItemAtPosition(position)).get("sid").toString();

			Intent intent = new Intent(MobileList.this, MoblieInfo.class);
			intent.putExtra("sid", itemSid);
			startActivity(intent);
		}

	}

}
