/*
 * Recharge screen: the user enters an amount, picks a channel from the list in
 * pconst.getRecharges(), and on submit the amount is checked against that channel's rmin/rmax and
 * then posted to the merchant server by PostInfoTask. When the server reply's getBflag() is true,
 * onPostExecute routes by substrings of the channel's rname to GainRequestSnTask, TempusPayHelper
 * (ttpay), the PayService activity (pay19) or a WebActivity page (payWap). The fields sOrderId,
 * rtype, index and recharge are shared state set on submit and read by the task, the payment
 * launchers and onActivityResult. Results come back through onActivityResult or, for ttpay,
 * through callInfo and mHandler.
 */
package com.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tempus.tftpay.pluginlib.ITempusCallInfo;
import cn.tempus.tftpay.pluginlib.TempusPayHelper;

import com.pellavio.pay.GainRequestSnTask;
import com.entity.Recharge;
import com.entity.Response;
import com.google.gson.GsonBuilder;
import com.telrenex.HttpSubmitHelper;
import com.telrenex.LoadProgressDialog;
import com.telrenex.ksb.R;
import com.belnofen.nine.pay.plug.PayService;
import com.belnofen.nine.pay.plug.secure.MD5Utils;
import com.belnofen.nine.pay.plug.utils.Utils;
import com.util.Constant;
import com.util.IdCreater;
import com.util.MToast;
import com.util.MyApplication;
import com.util.SMSpinner;
import com.util.pconst;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PayForMeUI extends Activity implements View.OnClickListener, ITempusCallInfo {
	private TextView mPayId;
	private EditText mMoney;
	private SMSpinner mPayType;

	private LoadProgressDialog mDialog;// 友好的进度条
	private String name;// 用户名
	private String rtype;// 充值类型

	/**
	 * Regenerated in onStart, initData and on every submit, so each submission carries a fresh
	 * order number.
	 */
	private String sOrderId;

	private AlertDialog dialog;

	/** 充值方式的数据 */
	List<Recharge> recharges = null;

	/**
	 * Parallel arrays built from recharges in initData; position i in each array describes the
	 * same Recharge.
	 */
	private String[] listName = null;
	private String[] listRname = null;
	private String[] listId = null;
	private String[] listMerNo = null;
	/**
	 * Position of the chosen channel in recharges and the arrays above; stays -1 until a submit
	 * matches the spinner text, and is read later by the task, ttpay and onActivityResult.
	 */
	private int index = -1;// 选中的index

	@Override
	protected void onStart() {
		super.onStart();
		sOrderId = getOrderId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_for_me);
		initView();
		initData();

		// Touching the scroll area hides the soft keyboard; returning false when nothing has focus
		// lets the touch continue to the view.
		findViewById(R.id.pay_for_me_scroll).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus == null) {
					return false;
				}
				return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("我要充值");
		// Reads the user name from the application map; the toString call requires that map to
		// hold a "name" entry.
		name = MyApplication.getMyApp().gethMap().get("name").toString();
		mPayId = (TextView) findViewById(R.id.textView7);
		mMoney = (EditText) findViewById(R.id.textView5);
		mPayType = (SMSpinner) findViewById(R.id.textView9);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		mDialog = new LoadProgressDialog(this);
	}

	private void initData() {
		recharges = pconst.getRecharges();

		// Fills the order-number label immediately; onStart then replaces sOrderId with a newer
		// value, which onClick shows again on submit.
		sOrderId = getOrderId();
		mPayId.setText(sOrderId);

		if (recharges != null) {
			listName = new String[recharges.size()];
			listRname = new String[recharges.size()];
			listId = new String[recharges.size()];
			listMerNo = new String[recharges.size()];

			for (int i = 0; i < recharges.size(); i++) {
				listName[i] = recharges.get(i).name;
				listRname[i] = recharges.get(i).rname;
				listId[i] = recharges.get(i).id;
				listMerNo[i] = recharges.get(i).merNo;
			}
		}

		// The spinner is filled and the first channel preselected only when at least one channel
		// exists, so with no channels the submit falls through to the "choose a channel" message.
		if (listName != null && listName.length > 0) {
			mPayType.setItems(listName);
			// 设置默认支付类型
			mPayType.setText(listName[0]);
		}
	}

	// /取得订单号
	private String getOrderId() {
		// Builds a 20-character order number: the 14-digit yyyyMMddHHmmss time followed by six
		// random digits, each (int)(Math.random()*10), which is 0 to 9.
		String strRandom = "";
		while (strRandom.length() < 6) {
			strRandom += (int) (Math.random() * 10);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date()) + strRandom;
	}

	// 回调

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are told apart by requestCode; the last branch instead tests the rname of the
		// channel selected at submit time, so it depends on index already being set.
		if (data == null) {
			MToast.showToast(PayForMeUI.this, "支付提交数据返回为空");
		} else {
			String msg = "";
			/**
			 * 19支付
			 * **/
			if (requestCode == Constant.REQUEST_CODE_19PAY) {
				Log.i("PayForMeUI19：", "requestCode=" + requestCode
						+ "resultCode=" + resultCode);
				super.onActivityResult(requestCode, resultCode, data);
				String orderno = data.getStringExtra("orderno");
				String amount = data.getStringExtra("amount");
				String errCode = data.getStringExtra("errCode");
				String errDesc = data.getStringExtra("errDesc");

				String resultDesc = "orderno=" + orderno + ";amount=" + amount
						+ ";errcode=" + errCode + ";errdesc=" + errDesc;
				Log.i("PayForMeUI", "订单成功：" + resultDesc);
				msg = errDesc;
			}
			else if (requestCode == Constant.REQUEST_CODE_CBAPAY) {
				Toast.makeText(PayForMeUI.this, "支付成功！", Toast.LENGTH_SHORT)
						.show();
				String payData = data.getStringExtra("payData");
				String sign = data.getStringExtra("sign");
			}
			/**
			 * 宝付支付
			 */
			else if (index >= 0 && listRname[index].indexOf("宝付") >= 0) {
				Log.i("PayForMeUIboofoo：", "requestCode=" + requestCode
						+ "resultCode=" + resultCode);
				String str = data.getExtras().getString("pay_result");
				if (str.equalsIgnoreCase("success")) {
					msg = "支付成功";
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "支付已被取消";
				}
			}
			// A message is shown only when a branch set one; for an unrecognised pay_result it
			// stays empty and nothing is shown.
			if (!TextUtils.isEmpty(msg)) {
				MToast.showToast(this, msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			sOrderId = getOrderId();
			mPayId.setText(sOrderId);
			// 判断是否符合条件则继续提交

			String money = mMoney.getText().toString(); // 充值金额

			if (TextUtils.isEmpty(money)) {
				mMoney.setError("请先输入充值金额");
				return;
			} else if (!Pattern.matches("^\\d{1,9}([.]\\d{1,2})?$", money)) {
				mMoney.setError("请先输入正确的金额，最多2位小数");
				return;
			}

			// 判断充值类型
			for (int i = 0; recharges != null && i < recharges.size(); i++) {
				if (mPayType.getText().toString().equals(listName[i])) {
					Log.i("支付方式：", mPayType.getText().toString());
					rtype = listId[i];
					index = i;
				}
			}
			Log.i("PayForMeUI选的位置：", index + "-----index");
			if (index >= 0) {
				float minMoney = Float.valueOf(recharges.get(index).rmin);
				float maxMoney = Float.valueOf(recharges.get(index).rmax);

				Log.i("PayForMeUI", money + "----money");
				// Pads the amount to two decimals before the range check and the post: "12"
				// becomes "12.00", "12.5" (".5" has length 2) becomes "12.50", "12.50" is left as
				// is.
				if (money.lastIndexOf(".") < 0)
					money += ".00";
				else if (money.lastIndexOf(".") >= 0
						&& money.substring(money.lastIndexOf("."),
								money.length()).length() == 2)
					money += "0";

				if (Float.valueOf(money) >= minMoney
						&& Float.valueOf(money) <= maxMoney)
					pay(money);
				else {
					MToast.showToast(this, "充值金额必须在" + minMoney + "-" + maxMoney
							+ "之间");
					return;
				}
			} else {
				MToast.showToast(this, "请选择支付通道,如果没有支付通道,请联系管理员!");
				return;
			}

			break;
		case R.id.btn_reset:
			mMoney.setText("");
			break;
		}
	}

	public void back(View view) {
		finish();
	}

	/** 发送订单 */

	class PostInfoTask extends AsyncTask<String, Void, Response> {
		/**
		 * Normalised amount kept from execute so onPostExecute can pass it to the chosen payment
		 * path.
		 */
		private String money;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected Response doInBackground(String... money) {
			this.money = money[0];
			/* 生成校验字段 */
			String md5 = IdCreater.crypt16(name + rtype + this.money + sOrderId);
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			params.put("rtype", rtype);
			params.put("money", this.money);
			params.put("orderno", sOrderId);
			params.put("md5", md5);

			Response response;
			try {
				String result = HttpSubmitHelper.post("https://m.payapp.example/app/rechargeSave.asp",
						params, "utf-8");
				System.out.println("提交给商户服务器返回的信息为：" + result);
				response = new GsonBuilder()
				// 不转换没有 @Expose 注解的字段
						.excludeFieldsWithoutExposeAnnotation()
						// 输出null
						.serializeNulls().create()
						// 将Json格式字符串转为Java对象
						.fromJson(result, Response.class);
			} catch (Exception e) {
				// On any failure a Response carrying only the exception message is returned, so
				// onPostExecute shows it through the getBflag() false branch.
				response = new Response();
				response.msg = "" + e.getMessage();
				mDialog.dismiss();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			mDialog.dismiss();
			super.onPostExecute(result);
			// recharge has to be assigned before the routing below, because pay19 reads the
			// merchant name, number, key and notify URL from it.
			recharge = recharges.get(index);
			if (result.getBflag()) {// 发送成功
				System.out.println("支付成功listRname[index]："+listRname[index]);
				/**
				 * 宝付支付
				 */
				 if (listRname[index].indexOf("宝付") >= 0)
				{
					new GainRequestSnTask(PayForMeUI.this,recharge).execute(this.money, sOrderId);
				} else if (listRname[index].indexOf("腾付通") >= 0) {
					ttpay("merChantPaytype=1");
					/**
					 * 19支付
					 */
				}else if(listRname[index].indexOf("19Pay")>=0){
					pay19(this.money);
					/**
					 * 传统充值方式
					 */
				} else {// 走原来的充值方式
					payWap(this.money);
				}
			} else {// 发生失败原因，显示
				MToast.showToast(PayForMeUI.this, "提示：" + result.getMsg());
				return;
			}
		}
	}

	void pay(String money) {
		new PostInfoTask().execute(money);
	}

	public void ttpay(String param) {
		TempusPayHelper th = new TempusPayHelper(this);
		// Merchant number comes from the selected channel; when it equals the literal compared
		// below, an extra test parameter is appended, starting from an empty string if param is
		// null.
		String merId = listMerNo[index];
		// 测试商户号时追加测试参数
		if (merId.equals("YOUR_MERCHANT_ID")) {
			if (param == null) {
				param = "";
			}
			param += "&merChantTest=0";
		}
		th.applyPay(merId, sOrderId, param, null, this);
	}

	@Override
	public void callInfo(int code, String msg, String param) {
		// Passes the result code and message to mHandler, which shows the Toasts from the main
		// thread it was created on.
		mHandler.obtainMessage(code, msg).sendToTarget();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog field if one exists before reporting; codes other than those
			// listed are ignored.
			if (dialog != null) {
				dialog.dismiss();
			}
			String result;
			switch (msg.what) {

			case 0:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "支付成功：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "订单状态异常：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "订单已支付：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "无网络：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "网络异常：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "强制升级失败：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				result = (String) msg.obj;
				Toast.makeText(PayForMeUI.this, "支付失败：" + result,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};
	private Recharge recharge;// 选择的充值渠道

	/**
	 * 19支付
	 */

	void pay19(String money) {
		// Sends the merchant data, order number, amount and a check string from
		// MD5Utils.getSecureStr(merNo, merKey) to PayService; the result comes back in
		// onActivityResult under REQUEST_CODE_19PAY.
		Intent inte = new Intent();
		inte.putExtra("merchantname", recharge.merName);

		inte.putExtra("merchantid", recharge.merNo);
		inte.putExtra("merchantkey", recharge.merKey);
		inte.putExtra("cmd", "PayService.CMD_PAY");

		// The user id sent is a fixed prefix followed by the "id" value from the application map.
		inte.putExtra("merchantuserid",
				"150801000002"
						+ (String) MyApplication.getMyApp().gethMap().get("id"));

		inte.putExtra("orderno", sOrderId);
		inte.putExtra("amount", money);
		inte.putExtra(
				"identitycode",
				MD5Utils.getSecureStr(recharge.merNo, recharge.merKey));
		inte.putExtra("goodname", "1");
		inte.putExtra("shopname", "2");
		String time = Utils.getTime();
		inte.putExtra("appreqdate", time);
		inte.putExtra("notifyurlforpay", recharge.autourl);// 服务端返回数据的地址

		inte.putExtra("orderdesc", "3");// 订单描述
		inte.putExtra("channel", "");// 渠道
		inte.putExtra("cardtype", "2");
		inte.putExtra("goodtype", "1");

		inte.setClass(PayForMeUI.this, PayService.class);// 跳转到支付界面

		Log.i("PayForMeUI", sOrderId);

		startActivityForResult(inte, Constant.REQUEST_CODE_19PAY);
	}
	/**
	 * h5支付
	 */
	void payWap(String money) {
		/* 生成校验字段 */
		String md5 = IdCreater.crypt16(name + rtype + money + sOrderId);
		// The query string is concatenated without URL encoding, so name and the other values are
		// sent as they are.
		String urlString = "https://m.payapp.example/app/rechargeWap.asp?" + "name=" + name + "&rtype="
				+ rtype + "&money=" + money + "&orderno=" + sOrderId + "&md5="
				+ md5;
		Log.i("提交的充值url:", urlString);

		Intent intent = new Intent(PayForMeUI.this, WebActivity.class);
		intent.putExtra("webpath", urlString);
		intent.putExtra("title", "快捷支付");
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("money", money);
		bundle.putString("sOrderId", sOrderId);
		intent.putExtras(bundle);
		// This screen finishes before the web page starts, so returning from the page does not
		// come back here.
		finish();
		startActivity(intent);
	}
}
