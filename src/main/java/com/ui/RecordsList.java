/*
 * Shows a paged list of records fetched from the server, filtered by two spinners whose options
 * come from the application-wide map. Every request uses the shared field map. init fills its keys
 * name, rtype, flag, page and md5, and the paging buttons and spinner listeners then overwrite
 * single entries before calling getRecordsListData. That method posts the map off the main thread,
 * parses a JSON array whose first element carries nflag and whose other elements are rows, and
 * rebinds the ListView. Tapping a row opens RecordsInfo with that row's sid.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.ListAnima;
import com.util.MyApplication;
import com.util.UtilsListToAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsList extends Activity implements View.OnClickListener {

	private ListView listView;
	private Button button1, button2, button3;
	private Spinner spinner1, spinner2;
	private String name;
	/**
	 * page starts at 1 and goes back to 1 whenever a filter changes; rtype and flag hold the
	 * integer keys of the two spinner selections, with -1 before any selection.
	 */
	private int page, rtype, flag;
	private String md5; // md5签名
	/**
	 * Holds the nflag string from the latest parsed reply; only the exact value "True" lets the
	 * next-page button advance, so forward paging is refused until a reply has set it.
	 */
	private String nflag;
	private String urlString = "https://m.payment.example/app/rechargeList.asp";
	/**
	 * Request parameters reused for every fetch; handlers overwrite only the entries that change,
	 * so the other filters keep their last values.
	 */
	private Map<String, String> map;
	private LoadProgressDialog mProgressDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.records_list);
		init();
		mProgressDlg = new LoadProgressDialog(this);

	}

	// 初始化各组件
	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText("充值列表");
		listView = (ListView) findViewById(R.id.records_list_listView);

		button1 = (Button) findViewById(R.id.btn_records_list_up);
		button2 = (Button) findViewById(R.id.btn_records_list_next);
		// button3 gets no click listener; it only labels the current page number.
		button3 = (Button) findViewById(R.id.btn_records_list_this);
		spinner1 = (Spinner) findViewById(R.id.spPaylist1);
		spinner2 = (Spinner) findViewById(R.id.spRflagList2);
		listView.setOnItemClickListener(new ItemClickListener());
		spinner1.setOnItemSelectedListener(new ItemSelectedListener1());
		spinner2.setOnItemSelectedListener(new ItemSelectedListener2());

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		// The spinner options are read as String arrays from the application map, so "paylist" and
		// "rflaglist" must be stored there before this activity is created.
		String[] ssPaylist = (String[]) MyApplication.getMyApp()
				.gethMap().get("paylist");
		String[] ssRflagList = (String[]) MyApplication.getMyApp()
				.gethMap().get("rflaglist");
		SimpleAdapter sa1 = UtilsListToAdapter.listToAdapter(this, ssPaylist);
		SimpleAdapter sa2 = UtilsListToAdapter.listToAdapter(this, ssRflagList);
		spinner1.setAdapter(sa1);
		spinner2.setAdapter(sa2);
		// 设置登录时传入的数据和请求
		name = (String) MyApplication.getMyApp().gethMap()
				.get("name");
		rtype = -1;
		flag = -1;
		page = 1;
		// The signature covers the four values concatenated in this order; for name "bob", rtype
		// -1, flag -1 and page 1 the input is "bob-1-11", so any change to rtype, flag or page
		// needs a new md5 over the same values.
		md5 = IdCreater.crypt16(name + rtype + flag + page);
		// init sends no request; the list is filled only when a listener below calls
		// getRecordsListData.
		map = new HashMap<String, String>();
		map.put("name", name);
		map.put("rtype", String.valueOf(rtype));
		map.put("flag", String.valueOf(flag));
		map.put("page", String.valueOf(page));
		map.put("md5", md5);
	}

	public void back(View view) {
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上一页
		case R.id.btn_records_list_up:
			// Page numbers below 1 are never requested; on page 1 the user only gets a toast.
			if (page > 1) {
				page--;
				String md5 = IdCreater.crypt16(name + rtype + flag + page);
				map.put("page", String.valueOf(page));
				map.put("md5", md5);
				getRecordsListData(urlString, map);
				button3.setText("第" + page + "页");
			} else
				Toast.makeText(RecordsList.this, "已经是第一页了！",
						Toast.LENGTH_SHORT).show();
			break;
		// 下一页
		case R.id.btn_records_list_next:
			// Forward paging relies on the server's nflag from the last reply, not on a page count
			// kept here.
			if ("True".equals(nflag)) {
				page++;
				String md5 = IdCreater.crypt16(name + rtype + flag + page);
				map.put("page", String.valueOf(page));
				map.put("md5", md5);
				getRecordsListData(urlString, map);
				button3.setText("第" + page + "页");
			} else
				Toast.makeText(RecordsList.this, "已经是最后一页了!",
						Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * onPreExecute shows the dialog and onPostExecute dismisses it; when the post throws,
	 * doInBackground returns null, which is treated like an empty reply, so a no-data toast
	 * appears and an empty adapter clears the list.
	 */
	public void getRecordsListData(String strUrl, Map<String, String> datas) {
		new AsyncTask<Object, Void, String>() {

			@Override
			protected void onPreExecute() {
				mProgressDlg.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Object... params) {
				String s = null;
				try {
					s = HttpSubmitHelper.post(params[0].toString(),
							(Map<String, String>) params[1], "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return s;
			}

			protected void onPostExecute(String result) {
				List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
				try {
					if (result != null && !result.equals("")) {
						JSONArray jArray = new JSONArray(result);
						// 第一个元素标记是否还有下一页
						JSONObject nflagJson = jArray.getJSONObject(0);
						nflag = nflagJson.getString("nflag");

						for (int i = 1; i < jArray.length(); i++) {
							JSONObject myjObject = jArray.getJSONObject(i);
							String sid = myjObject.getString("sid");
							String income = myjObject.getString("income");
							String over = myjObject.getString("over");
							String adate = myjObject.getString("adate");

							HashMap<String, String> hmap = new HashMap<String, String>();
							hmap.put("sid", sid);
							hmap.put("income", income);
							hmap.put("over", over);
							hmap.put("adate", adate);
							listmap.add(hmap);
						}

					} else
						Toast.makeText(RecordsList.this, "暂无数据！",
								Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					// A malformed reply stops parsing, but rows added before the error are still
					// bound below.
					mProgressDlg.dismiss();
					e.printStackTrace();
				}

				SimpleAdapter adapter = new SimpleAdapter(RecordsList.this,
						listmap, R.layout.records_list_item, new String[] {
								"sid", "income", "over", "adate" }, new int[] {
								R.id.sid, R.id.income, R.id.over, R.id.adate });
				listView.setLayoutAnimation(ListAnima.anima());
				listView.setAdapter(adapter);
				mProgressDlg.dismiss();

			}
		}.execute(strUrl, datas);
	}

	// ListView点击事件监听
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is the row HashMap built in onPostExecute, so sid is the string stored
			// there.
			ListView listView = (ListView) parent;
			String itemSid = ((HashMap<String, Object>) listView
					.getItemAtPosition(position)).get("sid").toString();
			Intent intent = new Intent(RecordsList.this, RecordsInfo.class);
			intent.putExtra("sid", itemSid);
			startActivity(intent);
		}

	}

	// Spinner1点击事件监听
	private class ItemSelectedListener1 implements AdapterView.OnItemSelectedListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Spinner listView = (Spinner) parent;
			String key = ((HashMap<String, Object>) listView
					.getItemAtPosition(position)).get("key").toString();
			// The selected option's key must parse as an int; changing the type filter restarts at
			// page 1 and refetches at once.
			rtype = Integer.parseInt(key);
			page = 1;
			md5 = IdCreater.crypt16(name + rtype + flag + page);
			map.put("rtype", String.valueOf(rtype));
			map.put("page", String.valueOf(page));
			map.put("md5", md5);
			getRecordsListData(urlString, map);
			button3.setText("第" + page + "页");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Toast.makeText(RecordsList.this, "Do Nothing!", Toast.LENGTH_LONG)
					.show();

		}
	}

	// Spinner2点击事件监听
	private class ItemSelectedListener2 implements AdapterView.OnItemSelectedListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Spinner listView = (Spinner) parent;
			String key = ((HashMap<String, Object>) listView
					.getItemAtPosition(position)).get("key").toString();
			// Same as the type filter: the key must parse as an int, and the page resets to 1
			// before the refetch.
			flag = Integer.parseInt(key);
			page = 1;
			String md5 = IdCreater.crypt16(name + rtype + flag + page);
			map.put("flag", String.valueOf(flag));
			map.put("page", String.valueOf(page));
			map.put("md5", md5);
			button3.setText("第" + page + "页");
			getRecordsListData(urlString, map);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Toast.makeText(RecordsList.this, "Do Nothing!", Toast.LENGTH_LONG)
					.show();

		}
	}
}
