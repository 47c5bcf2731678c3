/*
 * Sends a balance transfer. On creation the activity fetches the transfer channels and shows each
 * entry's id, name and over in the spinner; selecting one stores its id in rtype. The send button
 * checks that account and amount are filled, signs name, rtype, account and money, posts them and
 * shows the server's msg. init must run before getDataToSpinner, because it loads name from the
 * application map and the background request signs and sends that value.
 */
package com.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transfer extends Activity {
	private Spinner spinner;
	private EditText editText1, editText2;
	private Button button;
	private String md5;
	/**
	 * rtype is set only by SpinnerSelect, so it keeps its last selected channel id between sends.
	 */
	private String name, rtype, account, money;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		init();

		getDataToSpinner();

		// The listener is attached while the channel request is still running; the spinner has no
		// items until onPostExecute sets its adapter.
		spinner.setOnItemSelectedListener(new SpinnerSelect());
	}

	@SuppressWarnings("unchecked")
	public void getDataToSpinner() {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				// The channel list request is signed over name alone.
				String md5 = IdCreater.crypt16(name);
				map.put("name", name);
				map.put("md5", md5);
				try {
					return HttpSubmitHelper.post(
							"https://m.payment.example/app/life_tranInit.asp", map,
							"utf-8");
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
				// A failed post yields null and leaves the spinner empty with no message; a
				// JSONException likewise sets no adapter.
				if (result != null) {
					System.out.println(">>>>>>" + result);
					try {
						JSONArray array = new JSONArray(result);
						JSONObject obj = null;
						List<HashMap<String, String>> listmap = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// The generic keys text1 to text3 match the item layout, and
							// SpinnerSelect reads text1 back as the channel id.
							map.put("text1", obj.getString("id"));
							map.put("text2", obj.getString("name"));
							map.put("text3", obj.getString("over"));
							listmap.add((HashMap<String, String>) map);
						}
						SimpleAdapter adapter = new SimpleAdapter(Transfer.this,
								listmap, R.layout.text3_list_item, new String[] {
										"text1", "text2", "text3" }, new int[] {
										R.id.text1, R.id.text2, R.id.text3 });
						spinner.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	// 初始化组件
	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText("余额转账");
		name = (String) MyApplication.getMyApp().gethMap()
				.get("name");
		spinner = (Spinner) findViewById(R.id.sp_tran);
		editText1 = (EditText) findViewById(R.id.edit1_tran);
		editText2 = (EditText) findViewById(R.id.edit2_tran);
		button = (Button) findViewById(R.id.btn_tran);
		// 金额最多保留两位小数
		editText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				// Trims the amount to two decimals: for "12.345", posDot is 2 and three digits
				// follow, so index 5 is deleted, giving "12.34". The deletion re-enters this
				// watcher, so a longer pasted tail is cut one character per pass; only the first
				// dot is considered.
				int posDot = temp.indexOf(".");
				if (posDot < 0)
					return;
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				account = editText1.getText().toString();
				money = editText2.getText().toString();
				// Only emptiness is checked here; the decimal limit comes from the watcher above.
				if (account.equals("") || money.equals("")) {
					Toast.makeText(Transfer.this, "收款账户或金额不能为空~",
							Toast.LENGTH_LONG).show();
				} else {
					new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... params) {
							// The signature input is the four strings concatenated in parameter
							// order; for name "bob", rtype "2", account "100" and money "5.5" it
							// is "bob21005.5".
							md5 = IdCreater.crypt16(name + rtype + account
									+ money);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("rtype", rtype);
							map.put("account", account);
							map.put("money", money);
							map.put("md5", md5);
							try {
								return HttpSubmitHelper.post(
										"https://m.payment.example/app/life_tranSave.asp",
										map, "utf-8");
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
							if (result != null) {
								try {
									// The reply is expected to be a JSON object whose msg is shown
									// as is; a reply that does not parse or has no msg is only
									// logged.
									JSONObject obj = new JSONObject(result);
									Toast.makeText(Transfer.this,
											obj.getString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(Transfer.this, "返回信息为空！",
										Toast.LENGTH_LONG).show();
							}
						}
					}.execute();

				}
			}
		});
	}

	public void back(View view) {
		finish();

	}

	class SpinnerSelect implements AdapterView.OnItemSelectedListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Spinner listView = (Spinner) parent;
			HashMap<String, Object> data = (HashMap<String, Object>) listView
					.getItemAtPosition(position);
			// A null item leaves rtype unchanged and shows a toast instead.
			if (data != null) {
				String itemId = data.get("text1").toString();
				rtype = itemId;
			} else {
				System.out.println("data有值");
				Toast.makeText(Transfer.this, "通道为空", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
