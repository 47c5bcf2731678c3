/*
 * Runs a two-page sign-up form. Page one takes a phone number, a serial or referrer number and a
 * password; nextPage checks them locally, then checkPhoneAndSnumber asks the server and, only when
 * it answers flag "True", swaps to page two. Page two takes bank and personal details; regPost
 * checks them and regPostData posts them together with the page-one values still held in the
 * fields. The agreement text is fetched separately by showAgreeText. Every request runs in an
 * AsyncTask, shares one progress dialog and carries an md5 parameter built by IdCreater.crypt16
 * from the values it sends.
 */
package com.telrenex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.ksb.R;
import com.util.DlgNotice;
import com.util.IdCreater;
import com.util.MyApplication;
import com.util.SMSpinner;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener {

	/**
	 * Set by nextPage and read again by both background requests, so regPostData sends the
	 * page-one values that were last checked by the server.
	 */
	private String name, snumber, password; // 手机号，推荐人序列号，密码
	/**
	 * Set by regPost just before regPostData runs; the background task reads them and joins them
	 * into the request signature.
	 */
	private String bank_name, branches, subbranch, bank_number, fname, no, qq,
			province, city; // 银行、支行、开户行、卡号、开户名、身份证、QQ、省份、城市
	private EditText et_name, et_snumber, et_password, et_password2; // 手机号，推荐人编号，密码
	private Button btn_next_page; // 下一步
	private View reg_first_page, reg_second_page; // 第一页，第二页

	private SMSpinner sp_bank_name; // 银行名称、开户行
	private EditText et_branches, et_subbranch, et_bank_number, et_fname, et_no, et_qq, // 支行名称，开户行名，银行卡号，开户名、身份证、qq
			et_province, et_city; // 省份,城市
	private CheckBox cb_agree; // 同意协议按钮
	private TextView tv_agree; // 同意协议
	private Button btn_reg_submit; // 注册

	/**
	 * One dialog shared by all three requests: each task shows it in onPreExecute and dismisses it
	 * in onPostExecute.
	 */
	private LoadProgressDialog mDialog; // 进度框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);

		// 触摸页面时隐藏软键盘
		findViewById(R.id.reg_scrollView).setOnTouchListener(new OnToListener());

		init();
	}

	/**
	 * 初始化
	 */
	public void init() {

		((TextView) findViewById(R.id.tv_title)).setText("注册");

		// The app-wide map chooses the hint: "0" gives the referrer hint, "1" the serial hint, and
		// any other value keeps the hint from the layout.
		String snumberNo = MyApplication.getMyApp().gethMap().get("snumberNo")
				.toString(); // 决定序列号输入框的提示文字：0推荐人,1序列号
		String banklist = MyApplication.getMyApp().gethMap().get("banklist")
				.toString();

		System.out.println("银行列表：" + banklist);

		et_name = (EditText) findViewById(R.id.et_name);
		et_snumber = (EditText) findViewById(R.id.et_snumber);
		if (snumberNo.equals("0")) {
			et_snumber.setHint("推荐人");
		} else if (snumberNo.equals("1")) {
			et_snumber.setHint("序列号");
		}
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		btn_next_page = (Button) findViewById(R.id.btn_next_page);

		reg_first_page = findViewById(R.id.reg_first_page);
		reg_second_page = findViewById(R.id.reg_second_page);

		sp_bank_name = (SMSpinner) findViewById(R.id.sp_bank_name);
		// The bank list arrives as one comma-separated string, so "A,B,C" becomes three spinner
		// items.
		sp_bank_name.setItems(banklist.split(","));
		et_branches = (EditText) findViewById(R.id.et_branches);
		et_subbranch = (EditText) findViewById(R.id.et_subbranch);
		et_bank_number = (EditText) findViewById(R.id.et_bank_number);
		et_fname = (EditText) findViewById(R.id.et_fname);
		et_no = (EditText) findViewById(R.id.et_no);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_province = (EditText) findViewById(R.id.et_province);
		et_city = (EditText) findViewById(R.id.et_city);

		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		btn_reg_submit = (Button) findViewById(R.id.btn_reg_submit);

		mDialog = new LoadProgressDialog(this);

		// Only these three views are routed through onClick; back is not registered here.
		btn_next_page.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		btn_reg_submit.setOnClickListener(this);
	}

	// 返回
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_page: // 下一步
			nextPage();
			break;
		case R.id.tv_agree: // 查看协议
			showAgreeText();
			break;
		case R.id.btn_reg_submit: // 注册
			regPost();
			break;
		}
	}

	/**
	 * 点击下一步时触发事件
	 */
	private void nextPage() {
		// Checks run in order and only the first failure is shown, so an empty phone number
		// reports that error even if the passwords also differ.
		name = et_name.getText().toString();
		snumber = et_snumber.getText().toString();
		password = et_password.getText().toString();
		// The confirmation is kept local because it is only compared with password and never sent.
		String password2 = et_password2.getText().toString();

		if (TextUtils.isEmpty(name)) {
			showToast("请输入手机号！");
		} else if (!isMobile(name)) {
			showToast("请输入正确的手机号！");
		} else if (TextUtils.isEmpty(snumber)) {
			showToast("请输入序列号！");
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码！");
		} else if (!password.equals(password2)) {
			showToast("两次输入的密码不一致！");
		} else {
			/**
			 * 注册验证第一步
			 */
			checkPhoneAndSnumber();
		}
	}

	/**
	 * 注册验证第一步
	 */
	private void checkPhoneAndSnumber() {
		// Posts the phone and serial number and expects JSON with "flag" and "msg"; a null or
		// empty reply or a parse failure shows the same generic error toast.
		AsyncTask<String, Void, String> client = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("snumber", snumber);
					// The signature covers the phone number followed by the serial number, the
					// same two values sent as parameters.
					map.put("md5", IdCreater.crypt16(name + snumber));
					result = HttpSubmitHelper.post(
							"https://m.regapp.example/app/regChk.asp", map, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				// The result is null when the post threw inside doInBackground.
				if (result != null && !result.equals("")) {
					Log.i("注册验证第一步", result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws if either key is missing, which falls into the catch
						// below and shows the generic error.
						String flag = jsonObject.getString("flag");
						String msg = jsonObject.getString("msg");

						// The comparison is case-sensitive, so "true" is treated as a failure and
						// its msg is shown.
						if (flag.equals("True")) {
							// This is the only place page two becomes visible, so regPost can only
							// run after the server accepted page one.
							reg_first_page.setVisibility(View.GONE);
							reg_second_page.setVisibility(View.VISIBLE);
						} else {
							showToast(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("返回信息有误");
					}
				} else {
					showToast("返回信息有误");
				}
			}
		};
		client.execute();
	}

	/**
	 * 查看协议
	 */
	private void showAgreeText() {
		// Posts a fixed id with its signature and shows the raw response in a DlgNotice; the reply
		// is not parsed as JSON, and an empty or null one shows "查无协议".
		AsyncTask<String, Void, String> client = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", "86");
					map.put("md5", IdCreater.crypt16("86"));
					result = HttpSubmitHelper.post(
							"https://m.regapp.example/app/postShow.asp", map, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				if (result != null && !result.equals("")) {
					try {
						DlgNotice dlg = new DlgNotice(RegActivity.this, "通知",
								result);
						dlg.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("查无协议");
				}
			}
		};
		client.execute();
	}

	/**
	 * 注册信息提交
	 */
	private void regPost() {
		// branches and subbranch are read but never checked, so they may be empty strings and are
		// still sent.
		bank_name = sp_bank_name.getText().toString();
		branches = et_branches.getText().toString();
		subbranch = et_subbranch.getText().toString();
		bank_number = et_bank_number.getText().toString();
		fname = et_fname.getText().toString();
		no = et_no.getText().toString();
		qq = et_qq.getText().toString();
		province = et_province.getText().toString();
		city = et_city.getText().toString();

		if (TextUtils.isEmpty(bank_name)) {
			showToast("请选择开户行");
		} else if (TextUtils.isEmpty(bank_number)) {
			showToast("请填写银行卡号");
		} else if (bank_number.length() != 16 && bank_number.length() != 19) {
			showToast("请填写正确的银行卡号");
		} else if (TextUtils.isEmpty(fname)) {
			showToast("请填写用户名");
		} else if (TextUtils.isEmpty(no)) {
			showToast("请填写身份证");
		} else if (TextUtils.isEmpty(qq)) {
			showToast("请填写QQ号");
		} else if (TextUtils.isEmpty(province)) {
			showToast("请填写省份");
		} else if (TextUtils.isEmpty(city)) {
			showToast("请填写城市");
		} else {
			/** 发送数据 */
			regPostData();
		}
	}

	/**
	 * 提交注册信息
	 */
	private void regPostData() {
		// Sends page-two fields under the names the server form uses, plus name, password and
		// snumber from page one.
		AsyncTask<String, Void, String> client = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, String> map = new HashMap<String, String>();

					// The signature joins values in this fixed order, which differs from the order
					// the map is filled; changing this order changes the md5, while the HashMap
					// order has no effect.
					StringBuffer buffer = new StringBuffer();
					buffer.append(name).append(fname).append(password)
							.append(no).append(qq).append(bank_name)
							.append(branches).append(subbranch)
							.append(bank_number).append(province)
							.append(city).append(snumber);

					map.put("name", name);
					map.put("fname", fname);
					map.put("pass", password);
					map.put("no", no);
					map.put("qq", qq);
					map.put("bank1", bank_name);
					map.put("branches1", branches);
					map.put("subbranch1", subbranch);
					map.put("bankCard1", bank_number);
					map.put("province1", province);
					map.put("city1", city);
					map.put("snumber", snumber);
					map.put("md5", IdCreater.crypt16(buffer.toString()));
					result = HttpSubmitHelper.post(
							"https://m.regapp.example/app/regSave1.asp", map, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				mDialog.dismiss();
				if (result != null && !result.equals("")) {
					try {
						Log.i("注册返回的信息：", result);
						JSONObject jsonObject = new JSONObject(result);
						String flag = jsonObject.getString("flag");
						String msg = jsonObject.getString("msg");

						// Both outcomes only show the server message; the activity stays open
						// either way.
						if (flag.equals("True")) {
							showToast(msg);
						} else {
							showToast(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("返回信息有误");
					}
				} else {
					showToast("返回信息有误");
				}
			}
		};
		client.execute();
	}

	/**
	 * 验证手机号码
	 */
	public static boolean isMobile(String paramString) {
		// Matches exactly 11 digits that start with 1 and whose second digit is 3–9: "13812345678"
		// passes, "12812345678" fails on the second digit, and ten digits fail the length.
		return Pattern.compile("^[1][3-9][0-9]{9}$").matcher(paramString)
				.matches();
	}

	/*
	 * 触摸页面时隐藏软键盘
	 */
	protected class OnToListener implements View.OnTouchListener {
		/**
		 * Returns false when nothing has focus so the scroll view still handles the touch;
		 * otherwise it returns what hideSoftInputFromWindow reports, and a true result consumes
		 * the touch.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View focus = RegActivity.this.getCurrentFocus();
			if (focus == null) {
				return false;
			}
			// 隐藏软键盘
			return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// Toast
	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
