/*
 * Lists the user's withdrawals one page at a time, with two spinners that filter by payment type
 * and status. The filter state (rtype, flag, page) lives in fields shared by the spinner listeners
 * and the previous/next buttons. Each change rebuilds a form body of name, rtype, flag, page and
 * an md5 from crypt16 over their concatenation, then calls getRecordsListData, which POSTs it and
 * rebinds the list. Element 0 of the reply's JSON array carries nflag, which controls the next
 * button; the other elements are rows. Tapping a row opens CashInfo with that row's sid.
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

import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.ListAnima;
import com.util.MyApplication;
import com.util.UtilsListToAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashList extends Activity implements android.view.View.OnClickListener {

	private Spinner spinner1, spinner2;
	private ListView listView;
	private Button button1, button2, button3;
	private String name;
	private int rtype, flag, page;
	/**
	 * Holds the nflag from the last reply. The next button only advances when this equals "True",
	 * so the starting value blocks paging forward until a reply sets it.
	 */
	private String nflag = "Flase";// 判断是否是最后一页
	private LoadProgressDialog mProgressDlg;
	/**
	 * Endpoint for every list request; only the form body changes between calls.
	 */
	private String urlString = "https://m.cashapp.example/app/withdrawList.asp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_list);
		init();
		// The selection listeners start requests that show this dialog.
		mProgressDlg = new LoadProgressDialog(this);

		/**
		 * 适配到下拉列表中
		 */
		// 充值方式
		final String[] ssPaylist = (String[]) MyApplication.getMyApp().gethMap().get("paylist");
		SimpleAdapter sa1 = UtilsListToAdapter.listToAdapter(this, ssPaylist);
		spinner1.setAdapter(sa1);
		// 交易类型
		final String[] ssWflagList = (String[]) MyApplication.getMyApp().gethMap().get("wflaylist");
		SimpleAdapter sa2 = UtilsListToAdapter.listToAdapter(this, ssWflagList);
		spinner2.setAdapter(sa2);
	}

	public void init() {
		TextView title_tv = (TextView) findViewById(R.id.tv_title);
		title_tv.setText("提现列表");
		spinner1 = (Spinner) findViewById(R.id.spinner_cash_list1);
		spinner2 = (Spinner) findViewById(R.id.spinner_cash_list2);
		listView = (ListView) findViewById(R.id.listview_cash_list);
		button1 = (Button) findViewById(R.id.btn_cash_list_up);
		button2 = (Button) findViewById(R.id.btn_cash_list_next);
		button3 = (Button) findViewById(R.id.btn_cash_list_this);
		spinner1.setOnItemSelectedListener(new ItemSelectedListener1());
		spinner2.setOnItemSelectedListener(new ItemSelectedListener2());
		listView.setOnItemClickListener(new ItemClickListener());
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		// With -1 for both filters and page 1, the first request covers every type and status.
		rtype = -1;// 充值方式，-1为全部
		flag = -1;// 状态，-1为全部
		page = 1;// 页数
		// button3 only shows the current page number and gets no click listener.
		button3.setText("第" + page + "页");
	}

	private class ItemSelectedListener1 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Spinner listView = (Spinner) parent;
			// The row's "key" must hold an integer string, or parseInt throws
			// NumberFormatException.
			HashMap<String, Object> hmap = (HashMap<String, Object>) listView.getItemAtPosition(position);
			String key = hmap.get("key").toString();
			rtype = Integer.parseInt(key);
			// A filter change resets to page 1, because the old page number may not exist under
			// the new filter.
			page = 1;
			// 产生校验码
			String md5 = IdCreater.crypt16(name + rtype + flag + page);
			String datas = "name=" + name + "&rtype=" + rtype + "&flag=" + flag + "&page=" + page + "&md5=" + md5;
			getRecordsListData(urlString, datas);
			button3.setText("第" + page + "页");
		}

		public void onNothingSelected(AdapterView<?> parent) {
			Toast.makeText(CashList.this, "Do Nothing!", Toast.LENGTH_LONG).show();
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView) parent;
			HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);
			// "sid" is one of the keys that onPostExecute puts in every row map.
			String itemSid = map.get("sid").toString();

			/** 跳转到详情界面 */
			Intent intent = new Intent(CashList.this, CashInfo.class);
			intent.putExtra("sid", itemSid);
			startActivity(intent);

		}
	}

	private class ItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Spinner listView = (Spinner) parent;// 获得listView,

			HashMap<String, Object> hmap = (HashMap<String, Object>) listView.getItemAtPosition(position);
			String key = hmap.get("key").toString();
			// Same as ItemSelectedListener1, except that this spinner sets flag and rtype is kept.
			flag = Integer.parseInt(key);
			page = 1;
			String md5 = IdCreater.crypt16(name + rtype + flag + page);
			String datas = "name=" + name + "&rtype=" + rtype + "&flag=" + flag + "&page=" + page + "&md5=" + md5;
			getRecordsListData(urlString, datas);
			button3.setText("第" + page + "页");
		}

		public void onNothingSelected(AdapterView<?> parent) {
			Toast.makeText(CashList.this, "Do Nothing!", Toast.LENGTH_LONG).show();
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		String md5, datas;
		switch (v.getId()) {
		case R.id.btn_cash_list_up:
			if (page > 1) {
				// page is decremented before hashing, so the md5 and the body both carry the new
				// page number.
				page--;
				md5 = IdCreater.crypt16(name + rtype + flag + page);
				datas = "name=" + name + "&rtype=" + rtype + "&flag=" + flag + "&page=" + page + "&md5=" + md5;
				getRecordsListData(urlString, datas);
				button3.setText("第" + page + "页");
			} else {
				Toast.makeText(CashList.this, "已经是第一页了！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_cash_list_next:
			// The next page is requested only when the last reply said there is one.
			if (nflag.equals("True")) {
				page++;
				md5 = IdCreater.crypt16(name + rtype + flag + page);
				datas = "name=" + name + "&rtype=" + rtype + "&flag=" + flag + "&page=" + page + "&md5=" + md5;
				getRecordsListData(urlString, datas);
				button3.setText("第" + page + "页");
			} else {
				Toast.makeText(CashList.this, "已经是最后一页了!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/** 连接服务器获取提现列表数据 */
	private void getRecordsListData(String strUrl, String datas) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			protected String doInBackground(String... params) {
				StringBuilder sb = null;
				String string = null;
				try {
					URL url = new URL(params[0]);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					// With setDoOutput and POST, the form body in params[1] is written as UTF-8
					// before the response is read.
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
					BufferedWriter bw = new BufferedWriter(osw);
					bw.write(params[1]);
					bw.flush();// 刷新缓存
					InputStream iStream = connection.getInputStream();
					InputStreamReader isr = new InputStreamReader(iStream, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					sb = new StringBuilder();
					// Lines are joined without separators, which a single JSON document can bear.
					// Any IO failure returns null instead.
					while ((string = br.readLine()) != null) {
						sb.append(string);
					}
					br.close();
					isr.close();
					iStream.close();
					return sb.toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			// 显示进度条
			@Override
			protected void onPreExecute() {
				mProgressDlg.show();
				super.onPreExecute();
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			protected void onPostExecute(String result) {

				// The list is built even on failure, so the adapter is always replaced. A null,
				// empty or malformed reply shows an empty list; a JSON error midway keeps the rows
				// parsed before it.
				List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();

				if (result != null) {
					if (!result.equals("")) {
						JSONArray jArray;
						try {
							jArray = new JSONArray(result);
							// Element 0 is paging metadata, not a record, so the row loop starts
							// at 1.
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
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				SimpleAdapter adapter = new SimpleAdapter(CashList.this, listmap, R.layout.records_list_item,
						new String[] { "sid", "income", "over", "adate" }, new int[] { R.id.sid, R.id.income,
								R.id.over, R.id.adate });
				// The layout animation is set before the adapter so the new rows animate in.
				listView.setLayoutAnimation(ListAnima.anima());
				listView.setAdapter(adapter);
				// The dialog is dismissed only here, after the adapter is set, on both success and
				// failure.
				mProgressDlg.dismiss();
			}

		};
		task.execute(new String[] { strUrl, datas });
	}
}
