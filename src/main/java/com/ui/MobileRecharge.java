/*
 * Collects a phone number and an amount, validates both on the UI thread, and posts a recharge
 * request in the background, showing the server's msg field as a toast. The amount comes from the
 * radio buttons, which overwrite the money field in onCheckedChanged, unless the user typed one,
 * in which case the typed value wins. init must run before the click listener is attached because
 * it binds button and the other views.
 */
package com.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrenex.HttpSubmitHelper;
import com.telrenex.ksb.R;
import com.util.IdCreater;
import com.util.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileRecharge extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	private String name;
	/**
	 * Preset amount: "100" from init, then 50, 100 or 500 as a radio button is checked; used only
	 * when the amount box is empty.
	 */
	private String money;
	private String mobile;
	private EditText editText1, editText2;
	private Button button;
	private RadioButton radiobutton0, radiobutton1, radiobutton2;
	private RadioGroup radiomain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_recharge);
		init(); // 初始化组件

		// 提交事件
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 格式判断，填了金额时按所填金额充值
				final String typed = editText2.getText().toString();
				// This local shadows the field, so the background task uses the value fixed at
				// click time; with the box empty and the 500 button checked it sends "500", and
				// with "80" typed it sends "80".
				final String money = typed.equals("") ? MobileRecharge.this.money : typed;
				mobile = editText1.getText().toString();
				if (mobile == null || mobile.equals("")) {
					Toast.makeText(MobileRecharge.this, "请输入手机号码",
							Toast.LENGTH_LONG).show();
				} else if (!isMobileNum(mobile)) {
					Toast.makeText(MobileRecharge.this, "手机号码不正确",
							Toast.LENGTH_LONG).show();
				} else if (money == null || money.equals("")) {
					Toast.makeText(MobileRecharge.this, "请输入充值金额！",
							Toast.LENGTH_LONG).show();
				} else if (!money.matches("\\d{1,3}") || Integer.parseInt(money) < 30 || Integer.parseInt(money) > 500) {
					Toast.makeText(MobileRecharge.this, "充值金额必须在30元到500元！",
							Toast.LENGTH_LONG).show();
				} else {
					// 加入任务队列
					new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... params) {
							// The signature input joins name, number and amount in that order,
							// e.g. "u1"+"13800000000"+"100"; the same three values are sent as
							// fields, so the two must stay in step.
							String md5 = IdCreater.crypt16(name + mobile
									+ money); // 创建md5 账号+手机号码+金额
							Map<String, String> map = new HashMap<String, String>(); // 封装数据
							map.put("name", name);
							map.put("mobile", mobile);
							map.put("money", money);
							map.put("md5", md5);

							String data = null;

							try {
								// params[0] is the URL given to execute; a failed post leaves data
								// null, which takes the empty-reply branch.
								data = HttpSubmitHelper.post(params[0], map,
										"utf-8"); // 提交表单
							} catch (Exception e) {
								e.printStackTrace();
							}

							return data;
						};

						protected void onPostExecute(String result) {
							if (result != null) {

								JSONObject obj;
								try {
									// A reply that is not a JSON object or lacks msg only prints
									// the stack trace, so the user sees no toast.
									obj = new JSONObject(result);
									Toast.makeText(
											MobileRecharge.this,
											obj.getString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(MobileRecharge.this,
										"返回数据为空！",
										Toast.LENGTH_LONG).show();
							}
						};

					}.execute("https://m.pay.example/app/life_mobileSave.asp");
				}

			}

		});

	}

	// 初始化组件
	public void init() {

		((TextView) findViewById(R.id.tv_title)).setText("手机充值");

		money = "100"; // 给初始值

		editText1 = (EditText) findViewById(R.id.edit_moblienum);
		editText2 = (EditText) findViewById(R.id.edit_money);
		button = (Button) findViewById(R.id.btn_submit_phone);
		radiobutton0 = (RadioButton) findViewById(R.id.radio_button0);
		radiobutton1 = (RadioButton) findViewById(R.id.radio_button1);
		radiobutton2 = (RadioButton) findViewById(R.id.radio_button2);
		radiomain = (RadioGroup) findViewById(R.id.radio_main);

		// 监听事件
		radiobutton0.setOnCheckedChangeListener(this);
		radiobutton1.setOnCheckedChangeListener(this);
		radiobutton2.setOnCheckedChangeListener(this);

		// 获取全局变量
		HashMap<String, Object> ma = MyApplication.getMyApp().gethMap();
		name = (String) ma.get("name");

	}

	// 返回事件
	public void back(View view) {
		finish();
	}

	// 单选事件
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also fires this listener; ignoring that call leaves money as set by
		// the newly checked button.
		if (isChecked) {
			switch (buttonView.getId()) {

			case R.id.radio_button0:

				Toast.makeText(MobileRecharge.this, radiobutton0.getText(),
						Toast.LENGTH_LONG).show();
				money = "50"; // 携带值
				break;
			case R.id.radio_button1:

				Toast.makeText(MobileRecharge.this, radiobutton1.getText(),
						Toast.LENGTH_LONG).show();
				money = "100"; // 携带值
				break;

			case R.id.radio_button2:

				Toast.makeText(MobileRecharge.this, radiobutton2.getText(),
						Toast.LENGTH_LONG).show();
				money = "500"; // 携带值
				break;

			}
		}
	}
	
    /**
     * 判断手机格式是否正确
     */
    public static boolean isMobileNum(String mobiles) {
    	
    	// Accepts exactly 11 digits starting 13x, 18x, or 15x other than 154 (the class also
    	// excludes ',' and non-digits); "15912345678" passes, while "15412345678" and "1381234567"
    	// fail.
    	Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
    	Matcher m = p.matcher(mobiles);
    	System.out.println(m.matches()+"---");
    	return m.matches();
	}

	
}
