/*
 * Shows a paged list of transfer records fetched from a server. init builds one shared request map
 * holding name, type filter, status filter, page and a crypt16 signature. The two spinners and the
 * previous/next buttons each change some of these values, re-sign the map and call getDataList.
 * getDataList posts the map on a background thread, reads the first JSON element's nflag to decide
 * whether a next page exists, and binds the remaining elements to the ListView. Tapping a row
 * opens TransferInfo with that row's sid.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

/*
 * 显示转账记录列表
 */
public class TransferList extends Activity implements View.OnClickListener {
	private ListView listView;
	private Animation anima;
	private Button button1;
	private Button button2;
	private Button button3;
	private Spinner spinner1;
	private Spinner spinner2;
	private LoadProgressDialog mProgressDlg;
	/**
	 * Request parameters sent on every fetch. init, both spinner listeners and onClick change this
	 * one map in place, so it always carries the latest filters and page.
	 */
	private Map<String, String> map;
	/**
	 * Set from each parsed response. onClick moves to the next page only when this equals "True",
	 * so it stays null and blocks paging until a response has been parsed.
	 */
	private String nflag;

	private String name;
	private String md5;
	/**
	 * Type and status filters, where -1 means all. Together with page they feed the signature.
	 */
	private int rtype;
	private int flag;
	private int page;

	// 转账记录地址
	private String urlString = "https://m.payapp.example/app/life_tranList.asp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list);
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_title)).setText("转账记录");
		listView = (ListView) findViewById(R.id.records_list_listView);
		anima = AnimationUtils.loadAnimation(this, R.anim.listview_anim);
		button1 = (Button) findViewById(R.id.btn_records_list_up);
		button2 = (Button) findViewById(R.id.btn_records_list_next);
		button3 = (Button) findViewById(R.id.btn_records_list_this);
		spinner1 = (Spinner) findViewById(R.id.spPaylist1);
		spinner2 = (Spinner) findViewById(R.id.spRflagList2);
		mProgressDlg = new LoadProgressDialog(this);

		// 注册下拉列表监听器与ListView点击事件
		listView.setOnItemClickListener(new ItemClickListener());
		spinner1.setOnItemSelectedListener(new ItemSelectedListener1());
		spinner2.setOnItemSelectedListener(new ItemSelectedListener2());
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		// 设置下拉列表数据
		String[] ssPaylist = (String[]) MyApplication.getMyApp().gethMap()
				.get("paylist");
		String[] ssLflagList = (String[]) MyApplication.getMyApp().gethMap()
				.get("lflaglist");
		SimpleAdapter sa1 = UtilsListToAdapter.listToAdapter(this, ssPaylist);
		SimpleAdapter sa2 = UtilsListToAdapter.listToAdapter(this, ssLflagList);
		spinner1.setAdapter(sa1);
		spinner2.setAdapter(sa2);

		// 设置初次访问时的参数
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		rtype = -1;// 查询所有类型
		flag = -1;// 查询所有状态
		page = 1;// 从第1页开始
		// The signature covers name, rtype, flag and page joined as a string. For example, name
		// "a" with -1, -1 and 1 gives crypt16("a-1-11"). Any change to one of these values must
		// recompute it and store it in map.
		md5 = IdCreater.crypt16(name + rtype + flag + page);
		// init never calls getDataList itself. Android reports the initial selection of each
		// spinner, and those listeners trigger the first load.
		map = new HashMap<>();
		map.put("name", name);
		map.put("rtype", String.valueOf(rtype));
		map.put("flag", String.valueOf(flag));
		map.put("page", String.valueOf(page));
		map.put("md5", md5);
	}

	// 后退
	public void back(View view) {
		finish();
	}

	/*
	 * 下拉列表选择后改变内容
	 */
	private class ItemSelectedListener1 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each spinner item is a map whose key entry holds the numeric filter code, which
			// parseInt turns into rtype.
			Spinner listView = (Spinner) arg0;
			HashMap<String, Object> selectedMap = (HashMap<String, Object>) listView
					.getItemAtPosition(arg2);
			String key = selectedMap.get("key").toString();
			rtype = Integer.parseInt(key);
			// Changing the type filter restarts paging at 1. The signature is recomputed only
			// after rtype and page are both updated, so it matches the values placed in map.
			page = 1;
			md5 = IdCreater.crypt16(name + rtype + flag + page);
			map.put("rtype", String.valueOf(rtype));
			map.put("page", String.valueOf(page));
			map.put("md5", md5);
			getDataList(urlString, map);
			button3.setText("第" + page + "页");
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Toast.makeText(TransferList.this, "Do Nothing!", Toast.LENGTH_LONG)
					.show();
		}
	}

	private class ItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Spinner listView = (Spinner) arg0;
			HashMap<String, Object> selectedMap = (HashMap<String, Object>) listView
					.getItemAtPosition(arg2);
			String key = selectedMap.get("key").toString();
			// Changing the status filter likewise resets page to 1 and re-signs the request before
			// fetching.
			flag = Integer.parseInt(key);
			page = 1;
			String md5 = IdCreater.crypt16(name + rtype + flag + page);
			map.put("flag", String.valueOf(flag));
			map.put("page", String.valueOf(page));
			map.put("md5", md5);
			button3.setText("第" + page + "页");
			getDataList(urlString, map);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Toast.makeText(TransferList.this, "Do Nothing!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/*
	 * 注册上一页跟下一页监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_records_list_up:
			// Previous page is refused on page 1, so page never drops below 1. Only page and md5
			// change here, and the filters already in map stay as they are.
			if (page > 1) {
				page--;
				String md5 = IdCreater.crypt16(name + rtype + flag + page);
				map.put("page", String.valueOf(page));
				map.put("md5", md5);
				getDataList(urlString, map);
				button3.setText("第" + page + "页");
			} else {
				Toast.makeText(TransferList.this, "已经是第一页了！",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_records_list_next:
			// 当nflag等于True时，表示下一页还有数据，此时才可以访问下一页
			if ("True".equals(nflag)) {
				// page and the label advance before the request is sent, not after the response
				// arrives.
				page++;
				String md5 = IdCreater.crypt16(name + rtype + flag + page);
				map.put("page", String.valueOf(page));
				map.put("md5", md5);
				getDataList(urlString, map);
				button3.setText("第" + page + "页");
			} else {
				Toast.makeText(TransferList.this, "已经是最后一页了!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 通过ListView填充数据
	private void getDataList(String strUrl, Map<String, String> map) {
		// Runs the POST off the UI thread. The url and map are passed as execute arguments and
		// read back by position in doInBackground, so the url must stay first.
		new AsyncTask<Object, Void, String>() {

			@Override
			protected void onPreExecute() {
				mProgressDlg.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Object... arg0) {
				// Any failure is only printed and leaves msg null, which onPostExecute treats as
				// no data.
				String msg = null;
				try {
					msg = HttpSubmitHelper.post(arg0[0].toString(),
							(Map<String, String>) arg0[1],
							"utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return msg;
			}

			protected void onPostExecute(String result) {
				// A null or empty body clears the list and shows a no-data toast. Every branch
				// dismisses the progress dialog.
				if (result != null && !result.equals("")) {
					System.out.println("---------" + result);
					JSONArray jArray;
					try {
						jArray = new JSONArray(result);
						// Element 0 is a header carrying only the nflag paging marker, and records
						// start at index 1. For example, [{nflag},{r1},{r2}] yields two rows.
						JSONObject printObject = jArray.getJSONObject(0);
						nflag = printObject.getString("nflag");
						List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
						// 以下代码主要为了解析JSON数据，从数据包的第二位开始解析
						for (int i = 1; i < jArray.length(); i++) {
							JSONObject myjObject = jArray.getJSONObject(i);
							String sid = myjObject.getString("sid");
							String income = myjObject.getString("account");
							String over = myjObject.getString("over");

							HashMap<String, String> hmap = new HashMap<>();
							hmap.put("sid", sid);
							hmap.put("account", income);
							hmap.put("over", over);

							listmap.add(hmap);
						}
						// The keys sid, account and over map in order to text1, text2 and text3 of
						// the row layout. ItemClickListener later reads sid back from these row
						// maps.
						SimpleAdapter adapter = new SimpleAdapter(
								TransferList.this, listmap,
								R.layout.text3_list_item, new String[] { "sid",
										"account", "over" }, new int[] {
										R.id.text1, R.id.text2, R.id.text3 });
						listView.setLayoutAnimation(ListAnima.anima());
						listView.setAdapter(adapter);
						mProgressDlg.dismiss();
					} catch (JSONException e) {
						mProgressDlg.dismiss();
						e.printStackTrace();
					}

				} else {
					listView.setAdapter(null);
					Toast.makeText(TransferList.this, "查无数据!", Toast.LENGTH_SHORT)
							.show();
					mProgressDlg.dismiss();
				}
			};
		}.execute(strUrl, map);
	}

	/*
	 * 点击条目后显示详情
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, // The AdapterView where
				// the click happened
				View arg1, // The view within the AdapterView that was clicked
				int arg2, // The position of the view in the adapter
				long arg3 // The row id of the item that was clicked
		) {
			// Get the selected item text from ListView
			ListView listView = (ListView) arg0;

			// Rows are the HashMaps built in getDataList, so each one has a sid entry.
			HashMap<String, Object> selectedMap = (HashMap<String, Object>) listView
					.getItemAtPosition(arg2);
			String itemSid = selectedMap.get("sid").toString();

			// 用Intent连接详情
			Intent intent = new Intent(TransferList.this, TransferInfo.class);
			// TransferInfo receives the record's sid as the "sid" extra.
			intent.putExtra("sid", itemSid);
			startActivity(intent);
		}
	}
}
