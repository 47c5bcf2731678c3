/*
 * Handles a withdrawal request. onCreate posts name and crypt16(name) to load the available
 * channels, each with id, name, over, wmin and wmax, and binds the same rows to a list and to the
 * channel spinner, then shows the rprompt text from the application map. On submit, the values of
 * the selected spinner row check the typed amount before getMyMoney posts name, rtype, money and
 * their crypt16 signature. mHandler shows or cancels the progress dialog around that post. A
 * "True" flag in the reply restarts the activity, so the channel balances are reloaded.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MToast;
import com.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashUI extends Activity implements View.OnClickListener {
	private String name;// 用户名
	private ListView listView;
	private TextView textView;
	private EditText editText;
	private Spinner spinner;
	private Button btn1;
	private Button btn2;
	private LoadProgressDialog mProgressDlg;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash);
		init();
		String urlString = "https://m.cashapp.example/app/withdraw.asp";
		// getCashData uses neither mProgressDlg nor mHandler, so those can be assigned after it
		// starts.
		getCashData(urlString);
		mProgressDlg = new LoadProgressDialog(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 cancels the dialog, and any other value shows it; getMyMoney sends 1
				// before posting and 0 when done.
				if (msg.what == 0) {
					mProgressDlg.cancel();
				} else {
					mProgressDlg.show();
				}
			}
		};
	}

	public void init() {
		TextView title_tv = (TextView) findViewById(R.id.tv_title);
		title_tv.setText("我要提现");
		listView = (ListView) findViewById(R.id.cash_listView);
		spinner = (Spinner) findViewById(R.id.cash_type_sp);
		textView = (TextView) findViewById(R.id.text_cash_rprompt);
		editText = (EditText) findViewById(R.id.cash_money);
		btn1 = (Button) findViewById(R.id.btn_submit_cash);
		btn2 = (Button) findViewById(R.id.btn_reset_cash);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		name = (String) MyApplication.getMyApp().gethMap().get("name");
	}

	public void back(View v) {
		finish();
	}

	public void getCashData(String strUrl) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				String name = (String) MyApplication.getMyApp().gethMap().get("name");
				String md5 = IdCreater.crypt16(name);
				map.put("name", name);
				map.put("md5", md5);
				String string = null;
				try {
					string = HttpSubmitHelper.post(params[0], map, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return string;
			}

			@Override
			protected void onPostExecute(String result) {

				try {
					// A null reply becomes "", which JSONArray rejects, so a failed request lands
					// in the catch and leaves both views empty.
					JSONArray jArray = new JSONArray(result == null ? "" : result);
					List<HashMap<String, String>> list_map = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject job = jArray.getJSONObject(i);
						HashMap<String, String> iteMap = new HashMap<String, String>();
						iteMap.put("id", job.getString("id"));
						iteMap.put("name", job.getString("name"));
						iteMap.put("over", job.getString("over"));
						iteMap.put("wmin", job.getString("wmin"));
						iteMap.put("wmax", job.getString("wmax"));
						list_map.add(iteMap);
					}
					String[] from = { "id", "name", "over", "wmin", "wmax" };
					int[] to = { R.id.cash_item_id, R.id.cash_item_name, R.id.cash_item_over, R.id.cash_item_wmin,
							R.id.cash_item_wmax };
					SimpleAdapter adapter = new SimpleAdapter(CashUI.this, list_map, R.layout.cash_item, from, to);
					// The same list_map with a different row layout; the spinner's items are these
					// HashMaps, which onClick reads back.
					SimpleAdapter adapter2 = new SimpleAdapter(CashUI.this, list_map, R.layout.cash_item_sp, from, to);
					listView.setAdapter(adapter);
					spinner.setAdapter(adapter2);
					// 取出说明并显示
					String rprompt = (String) MyApplication.getMyApp().gethMap().get("rprompt");
					// Removes each "&nbsp" substring as written, without a trailing semicolon, so
					// "a&nbsp;b" becomes "a;b".
					rprompt = rprompt.replace("&nbsp", "");
					textView.setText(rprompt);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

		task.execute(new String[] { strUrl });

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit_cash:
			// 限制金额最多两位小数
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable edt) {

					String temp = edt.toString();
					int posDot = temp.indexOf(".");
					if (posDot < 0)
						return;
					if (temp.length() - posDot - 1 > 2) {
						edt.delete(posDot + 3, posDot + 4);
					}
				}
			});
			// 从spinner中获取数据，读取数据然后赋值改变数据
			Map<?, ?> cashobj = (Map<?, ?>) spinner.getSelectedItem();
			if (cashobj == null) {
				return;
			}
			JSONObject array;
			try {
				// Wrapping the map lets getDouble parse the stored strings; a non-numeric value
				// throws JSONException, which is only logged.
				array = new JSONObject(cashobj);
				String rtypeString = array.getString("id");
				String nameString = array.getString("name");
				double overString = array.getDouble("over");
				double wminString = array.getDouble("wmin");
				double wmaxString = array.getDouble("wmax");
				String money = editText.getText().toString();
				// The checks run in order: empty, below wmin, above wmax, above the over balance.
				// An amount out of range is replaced by the limit it broke, so a second press
				// passes that check.
				if (money.equals("") || money == null) {
					Toast.makeText(CashUI.this, "请输入金额！", Toast.LENGTH_SHORT).show();
					return;
				} else if (Float.parseFloat(money) < wminString) {
					Toast.makeText(CashUI.this, "最小提现：" + wminString, Toast.LENGTH_SHORT).show();
					editText.setText(String.valueOf(wminString));
					return;
				} else if (Float.parseFloat(money) > wmaxString) {
					Toast.makeText(CashUI.this, "最大提现：" + wmaxString, Toast.LENGTH_SHORT).show();
					editText.setText(String.valueOf(wmaxString));
					return;
				} else if (Float.parseFloat(money) > overString) {
					Toast.makeText(CashUI.this, "通道：【" + nameString + "】" + "余额不足!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					String urlString = "https://m.cashapp.example/app/withdrawSave.asp";
					getMyMoney(urlString, name, rtypeString, money);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				Toast.makeText(CashUI.this, "请输入金额！", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_reset_cash:
			editText.setText("");
		}
	}

	public void getMyMoney(String url, String nameString, String rtypeString, String money) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				String string = null;
				// The hash input is name, rtype and money joined with nothing between them: "bob",
				// "3" and "100" give "bob3100".
				String md5 = IdCreater.crypt16(params[1] + params[2] + params[3]);
				map.put("name", params[1]);
				map.put("rtype", params[2]);
				map.put("money", params[3]);
				map.put("md5", md5);
				try {
					string = HttpSubmitHelper.post(params[0], map, "utf-8");
				} catch (java.lang.SecurityException e2) {
					e2.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return string;
			}

			@Override
			protected void onPostExecute(String result) {
				// Message 0 cancels the dialog first, whatever the outcome.
				mHandler.sendEmptyMessage(0);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result == null ? "" : result);
					// On success the activity restarts itself so the balances are fetched again.
					// The msg toast shows in both cases, but a missing flag or msg key skips it
					// through the catch.
					if (jsonObject.getString("flag").equals("True")) {
						Intent intent = new Intent(CashUI.this, CashUI.class);
						startActivity(intent);
						finish();
					}
					MToast.showToast(CashUI.this, jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
				mHandler.sendEmptyMessage(1);
			}
		};
		// Order matters: doInBackground reads the URL from params[0], then name, rtype and money
		// from params[1] to params[3].
		task.execute(new String[] { url, nameString, rtypeString, money });
	}

}
