/*
 * Shows a paged list of the current user's records fetched from a server, and opens a detail
 * screen for a tapped row. init reads the user name from the application-wide map, builds one
 * request map holding name, page and md5, and fetches page 1. The previous and next buttons change
 * that same map and fetch again. Each fetch runs in an AsyncTask whose response is a JSON array:
 * element 0 carries nflag and the remaining elements become list rows. nflag from the last
 * response is kept in a field and gates the next-page button, while the previous-page button is
 * gated only by page being above 1.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费明细.
 */
public class Consumption extends Activity implements View.OnClickListener {

	private ListView listView;
	private Button button1;
	private Button button2;
	private Button button3;
	private String name;
	private String md5;
	/**
	 * Current page number, starting at 1; it is also concatenated into the md5 value, so the two
	 * must change together.
	 */
	private int page;
	/**
	 * nflag from the most recent response; it is null until the first response is parsed, so the
	 * next button refuses to advance before then.
	 */
	private String nflag;
	private static String urlstr = "https://m.payservice.example/app/life_detailList.asp";
	/**
	 * Request parameters shared across page changes; onClick overwrites page and md5 in place
	 * before each new fetch.
	 */
	private HashMap<String, String> map;
	private ScaleAnimation sa;
	private LayoutAnimationController lac;
	private LoadProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumption_list);
		init();
	}

	public void init() {
		final TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("消费明细");
		listView = (ListView) findViewById(R.id.listview_consumption_list);
		button1 = (Button) findViewById(R.id.btn_up);
		button2 = (Button) findViewById(R.id.btn_next);
		button3 = (Button) findViewById(R.id.btn_this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClick());
		name = (String) MyApplication.getMyApp().gethMap().get("name");
		page = 1;// 默认从第一页开始
		// md5 is derived from name followed by the page number, so each page has its own value;
		// the server receives it alongside both.
		md5 = IdCreater.crypt16(name + page);

		map = new HashMap<String, String>();
		map.put("name", name);
		map.put("page", String.valueOf(page));
		map.put("md5", md5);
		dialog = new LoadProgressDialog(this);

		// Scales rows on the Y axis only, from height 0 to full, and is used as each row's entry
		// animation with a 0.1 delay fraction between rows.
		sa = new ScaleAnimation(1, 1, 0, 1);
		sa.setDuration(300);
		lac = new LayoutAnimationController(sa, 0.1f);

		getDataList(urlstr, map);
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
	 * 获取数据列表
	 */
	private void getDataList(String url, HashMap<String, String> map) {

		// Params are url then map; doInBackground casts params[1] back to a map, so the argument
		// order in execute matters.
		new AsyncTask<Object, Void, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(Object... params) {
				
				// Any failure leaves result null, which onPostExecute treats like an empty
				// response and reports as no data.
				String result = null;
				try {
					result = HttpSubmitHelper.post(params[0].toString(),
							(Map<String, String>) params[1], "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// 解析数据并添加到列表内
				if (result != null && !result.equals("")) {
					try {
						System.out.println(">>>>" + result);
						JSONArray jArray = new JSONArray(result);
						// Element 0 is a status object; for example, an array of three elements
						// yields nflag from the first and two rows from the other two.
						nflag = jArray.getJSONObject(0).getString("nflag");
						// Only the exact string True counts; any other value shows the no-data
						// toast and leaves the current list unchanged.
						if (nflag.equals("True")) {
							List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
							// Starts at 1 to skip the status element; sid goes to text1, which the
							// item click later reads as the detail id.
							for (int i = 1; i < jArray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject obj = jArray.getJSONObject(i);
								map.put("text1", obj.getString("sid"));
								map.put("text2", obj.getString("type"));
								map.put("text3", obj.getString("income"));
								map.put("text4", obj.getString("pay"));
								listmap.add(map);
							}

							SimpleAdapter adapter = new SimpleAdapter(
									Consumption.this, listmap,
									R.layout.text4_list_item, new String[] {
											"text1", "text2", "text3", "text4" },
									new int[] { R.id.text1, R.id.text2,
											R.id.text3, R.id.text4 });
							listView.setAdapter(adapter);
							dialog.dismiss();
							listView.setLayoutAnimation(lac);
						} else {
							dialog.dismiss();
							Toast.makeText(Consumption.this, "暂无数据！",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
					}
				} else {
					dialog.dismiss();
					Toast.makeText(Consumption.this, "暂无数据！",
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute(url, map);
	}

	/**
	 * 跳转到对应的数据详情
	 * 
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListView listView = (ListView) parent;
			@SuppressWarnings("unchecked")
			HashMap<String, Object> data = (HashMap<String, Object>) listView
					.getItemAtPosition(position);
			// data is null when the position has no item; otherwise text1 holds the row's sid.
			if (data != null) {
				String itemSid = data.get("text1").toString();
				Intent intent = new Intent(Consumption.this,
						ConsumptionInfo.class);
				intent.putExtra("sid", itemSid);
				startActivity(intent);
			} else {
				Toast.makeText(Consumption.this, "暂无列表数据！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 翻页按钮的点击事件.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_up:
			// Page 1 is the floor; the page number shown on button3 is updated before the request
			// returns.
			if (page > 1) {// 判断当前的页数
				page--;
				md5 = IdCreater.crypt16(name + page);
				map.put("page", String.valueOf(page));
				map.put("md5", md5);
				button3.setText(String.valueOf(page));
				getDataList(urlstr, map);
			} else {
				Toast.makeText(Consumption.this, "已经是第一页了!", Toast.LENGTH_LONG)
						.show();
			}

			break;
		case R.id.btn_next:
			// Advancing depends only on the previous response's nflag; if the new page then comes
			// back without True, page stays incremented and nflag blocks further advances, though
			// previous still works.
			if ("True".equals(nflag)) {
				page++;
				md5 = IdCreater.crypt16(name + page);
				map.put("page", String.valueOf(page));
				map.put("md5", md5);
				button3.setText(String.valueOf(page));
				getDataList(urlstr, map);
			} else {
				Toast.makeText(Consumption.this, "已经是最后一页了!", Toast.LENGTH_LONG)
						.show();
			}
			break;

		default:
			break;
		}
	}
}
