/*
 * Runs the start of a payment: it takes the order from the launching intent, checks it, then goes
 * through a chain of server requests before it shows a payment page. Each request is sent with
 * NetThread, and its reply comes back as a Message to showRetHandler or to a one-off Handler,
 * whose branch decides the next request. The normal chain is merchant identity, then the location
 * switch, then the mobile-info key, then the plugin key (first fetch or check), then the supported
 * bank list, then the bound card list. All results are kept in the static fields of Data, so every
 * step reads what an earlier step wrote. The last step embeds PayWithBindActivity or
 * PayWithUnbindActivity inside this ActivityGroup.
 */
package com.belnofen.nine.pay.plug;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belnofen.nine.pay.plug.activities.BankSelectActivity;
import com.belnofen.nine.pay.plug.activities.PayWithBindActivity;
import com.belnofen.nine.pay.plug.activities.PayWithUnbindActivity;
import com.belnofen.nine.pay.plug.beans.BankInfo;
import com.belnofen.nine.pay.plug.beans.BindCardInfo;
import com.belnofen.nine.pay.plug.constant.CmdConst;
import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.secure.CipherUtil;
import com.belnofen.nine.pay.plug.secure.RSAHelper;
import com.belnofen.nine.pay.plug.serv.NetThread;
import com.belnofen.nine.pay.plug.serv.PluginApplication;
import com.belnofen.nine.pay.plug.serv.SignPack;
import com.belnofen.nine.pay.plug.utils.BankListUtils;
import com.belnofen.nine.pay.plug.utils.StringUtils;
import com.belnofen.nine.pay.plug.utils.Utils;
import com.belnofen.nine.pay.plug.view.NoticeMsgDialog;
import com.belnofen.nine.pay.plug.view.WaitDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayService extends ActivityGroup implements RadioGroup.OnCheckedChangeListener, android.view.View.OnClickListener {

	protected static final String TAG = "PayService";

	private static final String PAY = "PAY";

	private Toast toast;

	private WaitDialog waitDialog;

	private LinearLayout llPanel;

	/**
	 * Main reply dispatcher for the key-setup chain; msg.what carries the CmdConst command that
	 * was sent and msg.obj the raw reply string.
	 */
	private Handler showRetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Context ctx = PayService.this;

			// A reply that analyzeWithMd5 cannot turn into a map (it returns null) is handled as a
			// timeout before msg.what is looked at, so every command branch below can use strMap.
			Map<String, String> strMap = StringUtils.analyzeWithMd5((String) msg.obj, Data.test_key, "");
			if (strMap == null) {
				waitDialog.dismiss();
				dealServerTimeout();
				super.handleMessage(msg);
				return;
			}

			String strStatus = strMap.get("status");

			switch (msg.what) {

			case CmdConst.ERROR_TIME_OUT: {
				waitDialog.dismiss();
				dealServerTimeout();
				break;
			}			

			case CmdConst.CMD_SUBMIT_ORDER: {
				dealMxIdentity(ctx, strMap, strStatus);
				break;
			}

			case CmdConst.CMD_GET_SERVER_PUBLICKEY: {
				dealGetServerKey(ctx, strMap, strStatus);
				break;
			}

			case CmdConst.CMD_CHECK_MER_KEY: {
				dealInvalidateKey(ctx, strMap, strStatus);
				break;
			}

			case CmdConst.CMD_GET_3_PUBLICKEY: {
				// The private key is stored only when the status is OK; any other status leaves
				// Data.app3PrivateKey as it was.
				if (strStatus.equals(Data.STATUS_OK)) {
					Data.app3PrivateKey = strMap.get("private_key");
				}
				break;
			}

			case CmdConst.CMD_SEND_MOBILEINFO: {

				dealSendMobileInfo(ctx, strMap);
				break;
			}

			case CmdConst.CMD_GAIN_POSTION: {
				dealGetLocation(ctx, strStatus, strMap);
				break;
			}

			case CmdConst.CMD_GET_BIND_BANKS: {

				// Errors while building the card page are only printed, and the wait dialog is
				// closed either way, so the user is not left behind the spinner.
				try {
					dealBankCardList(strMap, strStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
				waitDialog.dismiss();
				break;
			}

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the CMD_SEND_MOBILEINFO reply: the "content" field is decrypted with Data.strTime
	 * and becomes Data.test_key, which later replies are checked with and later fields are
	 * decrypted with. initPluginKey runs even when "content" is missing, and any exception is only
	 * logged.
	 */
	private void dealSendMobileInfo(Context ctx, Map<String, String> strMap) {
		try {
			String strKey = strMap.get("content");
			if (strKey != null) {
				Data.test_key = CipherUtil.decryptData(strKey, Data.strTime);
			}
			initPluginKey(ctx);

		} catch (Exception e) {

			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Handles the merchant identity reply. Only STATUS_OK moves on, to getLatLongOn; every other
	 * status shows a dialog that cannot be cancelled, whose one button closes the wait dialog,
	 * finishes and exits the plugin with the server's errcode and errdesc.
	 */
	private void dealMxIdentity(Context ctx, Map<String, String> strMap,
			String strStatus) {
		// The fallbacks "1" and the network-failure text apply only when no map is passed.
		String errCode = strMap == null ? "1" : strMap.get("errcode");
		String errDesc = strMap == null ? "网络连接失败，请重试" : strMap
				.get("errdesc");

		if (strStatus.equals(Data.STATUS_OK)) {
			getLatLongOn();
		} else if (strStatus.equals(Data.STATUS_ERROR)) {

			new AlertDialog.Builder(this)
					.setTitle("验证启动插件权限失败")
					.setMessage("请退出进行检查（或网络异常）")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									waitDialog.dismiss();
									PayService.this.finish();
									PluginApplication.getInstance().exit(
											PayService.this, errCode, errDesc);
								}
							}).show().setCancelable(false);

		} else if (strStatus.equals("2")) {

			// Status "2" is told apart from other failures only by its message, which reports a
			// missing payment permission.
			new AlertDialog.Builder(this)
					.setTitle("验证启动插件权限失败")
					.setMessage("没有支付权限,请退出进行检查！")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									waitDialog.dismiss();
									PayService.this.finish();
									PluginApplication.getInstance().exit(
											PayService.this, errCode, errDesc);
								}
							}).show().setCancelable(false);

		} else {
			new AlertDialog.Builder(this)
					.setTitle("验证启动插件权限失败")
					.setMessage("请退出进行检查（或网络异常）")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									waitDialog.dismiss();
									PayService.this.finish();
									PluginApplication.getInstance().exit(
											PayService.this, errCode, errDesc);
								}
							}).show().setCancelable(false);
		}
	}

	/**
	 * Handles the CMD_CHECK_MER_KEY reply for keys that were loaded from local storage. STATUS_OK
	 * means the stored keys are still accepted, so the chain goes on to the bank list.
	 * STATUS_ERROR carries a new sid and an encrypted "sukey" that replace the stored ones. Any
	 * other status creates a new RSA key and starts the first-time key request again.
	 */
	private void dealInvalidateKey(Context ctx, Map<String, String> strMap,
			String strStatus) {
		String errCode = strMap == null ? "1" : strMap.get("errcode");
		String errDesc = strMap == null ? "网络连接失败，请重试" : strMap
				.get("errdesc");

		if (strStatus.equals(Data.STATUS_OK)) {
			dealGetBankList();

		} else if (strStatus.equals(Data.STATUS_ERROR)) {
			// The new sid is taken before sukey is checked, so Data.serverId changes even when the
			// dialog below ends the flow.
			Data.serverId = strMap.get("sid");

			try {
				String serverKey = strMap.get("sukey");
				if (serverKey == null) {
					Log.e(TAG, "Connect TimeOut!!!!");
					new AlertDialog.Builder(this)
							.setTitle("验证启动插件权限失败")
							.setMessage("请退出进行检查（或网络异常）")
							.setPositiveButton("退出",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											waitDialog.dismiss();
											PayService.this.finish();
											PluginApplication.getInstance()
													.exit(PayService.this,
															errCode, errDesc);
										}
									}).show().setCancelable(false);
					return;
				}

				// sukey arrives encrypted with Data.test_key, so that key has to be set by the
				// mobile-info step before this point.
				Data.server_public_key = CipherUtil.decryptData(
						strMap.get("sukey"), Data.test_key);
				dealGetBankList();

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				new AlertDialog.Builder(this)
						.setTitle("验证启动插件权限失败")
						.setMessage("请退出进行检查（或网络异常）")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										waitDialog.dismiss();
										PayService.this.finish();
										PluginApplication.getInstance().exit(
												PayService.this, errCode,
												errDesc);
									}
								}).show().setCancelable(false);
			}

			// These saves run after the try block on every STATUS_ERROR path that does not return
			// early, including the path that caught an exception.
			Utils.getOrSaveInXml(ctx, "sid", Data.serverId, true);
			Utils.getOrSaveInXml(ctx, "sukey", Data.server_public_key, true);

		} else {

			// A new RSA key pair is made before getServerPublicKey builds its request, which
			// suggests the request carries the new plugin key; dealGetServerKey later saves
			// Data.plugin_private_key and Data.plugin_public_key.
			RSAHelper.generateKey();
			new NetThread(CmdConst.CMD_GET_SERVER_PUBLICKEY, //
					SignPack.getServerPublicKey(), showRetHandler);
		}
	}

	/**
	 * Handles the first-time key reply. It decrypts plugin_id and sukey with Data.test_key, and it
	 * saves them together with sid and the plugin's own key pair through Utils.getOrSaveInXml. A
	 * stored plugin_id is what makes initPluginKey take the check path on later launches. The bank
	 * list is requested even when either field is missing; only a decrypt failure or a non-OK
	 * status ends in the timeout dialog.
	 */
	private void dealGetServerKey(Context ctx, Map<String, String> strMap,
			String strStatus) {
		if (strStatus.equals(Data.STATUS_OK)) {

			try {

				String strPluginId = strMap.get("plugin_id");
				String strSuKey = strMap.get("sukey");

				if (strPluginId != null && strSuKey != null) {
					Data.pluginId = CipherUtil.decryptData(strPluginId,
							Data.test_key);

					Data.serverId = strMap.get("sid");
					Data.server_public_key = CipherUtil.decryptData(strSuKey,
							Data.test_key);

					Utils.getOrSaveInXml(ctx, "sid", Data.serverId, true);
					Utils.getOrSaveInXml(ctx, "sukey", Data.server_public_key,
							true);
					Utils.getOrSaveInXml(ctx, "plugin_id", Data.pluginId, true);
					Utils.getOrSaveInXml(ctx, "private_key",
							Data.plugin_private_key, true);
					Utils.getOrSaveInXml(ctx, "plugin_public_key",
							Data.plugin_public_key, true);
				}

				dealGetBankList();

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				waitDialog.dismiss();
				dealServerTimeout();
			}

		} else {
			waitDialog.dismiss();
			dealServerTimeout();
		}
	}

	/**
	 * Shows the shared network error notice, whose OK button exits the plugin with code "1". The
	 * isFinishing check stops a dialog from being attached to an activity that is already closing.
	 */
	private void dealServerTimeout() {
		if (!isFinishing()) {
			final NoticeMsgDialog noticeMsgDialog = new NoticeMsgDialog(this,
					NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR, "错误", "网络异常,请稍后重试");
			noticeMsgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				public void onOK() {
					noticeMsgDialog.dismiss();
					PluginApplication.getInstance().exit(PayService.this, "1",
							"网络连接超时");
				}
			});
			noticeMsgDialog.show();
		}

	}

	/**
	 * Handles the CMD_GAIN_POSTION reply: "content", decrypted with Data.strTime, is the switch
	 * for location. Only the value "Y" (any case) posts a last-known-location read. initPlugin
	 * runs whatever the switch says. A non-OK status shows a notice that only finishes this
	 * activity and does not call the plugin exit.
	 */
	private void dealGetLocation(Context ctx, String strStatus,
			Map<String, String> strMap) {
		if (strStatus.equals(Data.STATUS_OK)) {
			try {
				Data.latlong_on = CipherUtil.decryptData(strMap.get("content"),
						Data.strTime);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}

			// If decryption throws, Data.latlong_on keeps its earlier value, and that value
			// decides this test.
			if (Data.latlong_on.equalsIgnoreCase("Y")) {
				getLocationHandler.post(mGetLocationResults);
			}

			initPlugin();

		} else {
			final NoticeMsgDialog noticeMsgDialog = new NoticeMsgDialog(ctx, NoticeMsgDialog.DIALOG_KIND_OK,
					NoticeMsgDialog.MSG_KIND_ERROR, "提示信息", "网络异常,请稍后重试");
			noticeMsgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				public void onOK() {
					noticeMsgDialog.dismiss();
					waitDialog.dismiss();
					PayService.this.finish();
				}
			});
			noticeMsgDialog.show();
		}
	}

	/**
	 * Reads the last fix from the best enabled provider that fits a fine-accuracy, low-power
	 * request. No location updates are asked for, so a device with no cached fix leaves
	 * Data.latitude and Data.longitude unchanged.
	 */
	private void getLocationInfo() {

		// Get a location provider
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setBearingRequired(false);

		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// With enabledOnly set to true, a device whose matching providers are all switched off
		// gets null here, and the read is skipped.
		String bestProvider = locationManager.getBestProvider(criteria, true);

		// Get the last known location

		Location loc = bestProvider == null ? null : locationManager
				.getLastKnownLocation(bestProvider);

		try {
			if (loc != null) {

				// The coordinates are stored as decimal strings, for example 31.2 and 121.5 become
				// "31.2" and "121.5".
				Data.latitude = loc.getLatitude() + "";
				Data.longitude = loc.getLongitude() + "";

			} else {

				Log.i(TAG, "location is null");
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	// Create runnable for posting
	final Handler getLocationHandler = new Handler();

	/**
	 * Posted to getLocationHandler, which was made on the main thread when the activity was built,
	 * so the location read runs later on that thread.
	 */
	final Runnable mGetLocationResults = new Runnable() {
		public void run() {

			getLocationInfo();
		}
	};

	/**
	 * Sets up the payment from the launching intent. The order is: reset the per-payment state in
	 * Data, copy the extras, check that they are all present, check their format, and then start
	 * the server chain behind a wait dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Data is static and outlives this activity, so the cards, banks and selections left by an
		// earlier payment are cleared first.
		Data.bindCardList.clear();
		Data.bankInfoList.clear();
		Data.currentBank = null;
		Data.currentCard = null;
		Data.oldCurrCard = null;

		Data.packageName = this.getPackageName();
		Data.CHECKCODE = "";
		Data.BANKBINDSERIALNUM = "";

		// Registering with PluginApplication lets its exit call close this activity together with
		// the others it tracks.
		PluginApplication.getInstance().addActivity(this);

		Intent inte = getIntent();
		if (inte == null) {
			finish();
		} else {

			llPanel = (LinearLayout) findViewById(Utils.getId(this, "panel_main"));

			// Every extra is copied into Data, where SignPack, the embedded pages and finish read
			// it; the intent is not passed down.
			Data.strOrderId = inte.getStringExtra("orderno");
			Data.strNotify = inte.getStringExtra("notifyurlforpay");
			Data.strOrderTime = inte.getStringExtra("appreqdate");
			Data.strMxName = inte.getStringExtra("merchantname");
			Data.strMxId = inte.getStringExtra("merchantid"); // 商户标识
			Data.strMxCmd = inte.getStringExtra("cmd");

			Data.strMxUserId = inte.getStringExtra("merchantuserid");
			Data.strAmount = inte.getStringExtra("amount");
			Data.strIdentityCode = inte.getStringExtra("identitycode");
			Data.strGoodName = inte.getStringExtra("goodname");
			Data.strShopName = inte.getStringExtra("shopname");
			Data.strMxName = inte.getStringExtra("merchantname");
			Data.strOrderDesc = inte.getStringExtra("orderdesc");

			Data.strBankChannel = inte.getStringExtra("channel");
			Data.strCardType = inte.getStringExtra("cardtype");
			Data.mx_goods_type = inte.getStringExtra("goodtype");
			
			Log.i(TAG, "指定的银行通道：" + Data.strBankChannel);
			Log.i(TAG, "指定的卡类型是：" + Data.strCardType);
			// The card type the caller asked for is the default type for the embedded pages;
			// dealBankCardList may replace it.
			Data.CURR_BANKTYPE = Data.strCardType;

			// All of these extras are required, so a single null or empty value stops the payment.
			// channel, cardtype and goodtype are optional.
			if (StringUtils.isNullOrEmpty(Data.strOrderId)
					|| StringUtils.isNullOrEmpty(Data.strNotify)
					|| StringUtils.isNullOrEmpty(Data.strOrderTime)
					|| StringUtils.isNullOrEmpty(Data.strMxId)
					|| StringUtils.isNullOrEmpty(Data.strIdentityCode)
					|| StringUtils.isNullOrEmpty(Data.strMxUserId)
					|| StringUtils.isNullOrEmpty(Data.strAmount)
					|| StringUtils.isNullOrEmpty(Data.strGoodName)
					|| StringUtils.isNullOrEmpty(Data.strShopName)
					|| StringUtils.isNullOrEmpty(Data.strMxCmd)
					|| StringUtils.isNullOrEmpty(Data.strMxName)
					|| StringUtils.isNullOrEmpty(Data.strOrderDesc)

			) {
				new AlertDialog.Builder(this).setTitle("参数传递不全")
						.setMessage("请退出进行检查！")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								PayService.this.finish();

								PluginApplication.getInstance().exit(
										PayService.this, "1", "参数不全，请检查后再试");
							}
						}).show().setCancelable(false);
			} else {

				// The notify URL only has to contain "http" somewhere, and the amount has to pass
				// checkAmount, so "10" is refused while "10.00" is accepted.
				if (Data.strNotify.indexOf("http") < 0 || !checkAmount(Data.strAmount)) {

					new AlertDialog.Builder(this).setTitle("参数格式不正确")
							.setMessage("请退出进行检查！")
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									PayService.this.finish();
									PluginApplication.getInstance().exit(
											PayService.this, "1", "参数格式不正确，请检查后再试");
								}
							}).show().setCancelable(false);

				} else {

					// Utils keeps this activity, which helpers that have no context passed to them
					// may use.
					Utils.setActivity(PayService.this);

					// Only the first launch since the last finish uses the three-argument
					// WaitDialog; finish resets the flag.
					if (!Data.isLoginPlugin) {
						Data.isLoginPlugin = true;
						waitDialog = new WaitDialog(PayService.this, "正在建立安全支付连接",
								true);
					} else {
						waitDialog = new WaitDialog(PayService.this, "正在建立安全支付连接");
					}

					waitDialog.show();
					// The wait dialog stays up through the whole chain and is closed only when a
					// page is shown or an error path ends the flow.
					checkMxIdentity();
				}
			}
		}
	}

	/**
	 * Accepts only amounts that contain a dot and have exactly two decimals. For example "0.50"
	 * and "12.34" match, while "12.3" (one decimal), "012.34" (leading zero) and "12" (refused
	 * before the regex because it has no dot) do not.
	 */
	public boolean checkAmount(String amount) {
		boolean ret = false;
		if (amount.indexOf(".") >= 0) {
			String regex = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){2})?$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(amount);

			if (m.matches())
				ret = true;
		}

		return ret;
	}

	/**
	 * First request of the chain. When Data.test_key is empty, the device details that SignPack
	 * sends are collected first; otherwise the chain jumps straight to the plugin key step.
	 */
	private void checkMxIdentity() {

		if (Data.test_key.length() == 0) {
			Data.STR_IMEI = Utils.getIMEI(this);
			Data.STR_IMSI = Utils.getIMSI(this);
			Data.STR_IP = Utils.getIp();
			Data.STR_OS = "android";
			Data.STR_OS_MODEL = Utils.getOsModel();
			Data.STR_OS_VER = Utils.getOsVersion();
			// The reply arrives as CMD_SUBMIT_ORDER in showRetHandler and goes on to
			// dealMxIdentity.
			new NetThread(CmdConst.CMD_SUBMIT_ORDER, //
					SignPack.checkMxIdentity(this), showRetHandler);
		} else {
			try {
				initPluginKey(this);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Next step after the identity check; it asks whether location is wanted, and the reply goes
	 * to dealGetLocation. The device details are filled again, since this step can also be reached
	 * without checkMxIdentity having filled them.
	 */
	private void getLatLongOn() {

		if (Data.test_key.length() == 0) {
			Data.STR_IMEI = Utils.getIMEI(this);
			Data.STR_IMSI = Utils.getIMSI(this);
			Data.STR_IP = Utils.getIp();
			Data.STR_OS = "android";
			Data.STR_OS_MODEL = Utils.getOsModel();
			Data.STR_OS_VER = Utils.getOsVersion();

			Log.i(TAG, "getLatLongOn-" + "CMD_IS_NEED_LATLONG");

			new NetThread(CmdConst.CMD_GAIN_POSTION, //
					SignPack.getLatLongOn(this), showRetHandler);

		} else {
			try {
				initPluginKey(this);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Asks for the mobile-info key only while Data.test_key is empty. Its reply sets the key in
	 * dealSendMobileInfo, which then calls initPluginKey, the same step this method takes when the
	 * key is already set.
	 */
	private void initPlugin() {

		if (Data.test_key.length() == 0) {
			new NetThread(CmdConst.CMD_SEND_MOBILEINFO, //
					SignPack.sendMobileInfo(this), showRetHandler);
		} else {
			try {
				initPluginKey(this);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Chooses between the first-time key request and the check of stored keys. The stored
	 * plugin_id decides which one: it is read with a null default so that a missing entry can be
	 * told apart from a stored one.
	 */
	public void initPluginKey(Context ctx) throws Exception {
		String plugin_id = Utils.getOrSaveInXml(ctx, "plugin_id", null, false);
		if (plugin_id == null) {
			new NetThread(CmdConst.CMD_GET_SERVER_PUBLICKEY, SignPack.getServerPublicKey(),
					showRetHandler);
		} else {
			// The defaults here are empty strings, because the null test above has already shown
			// that keys were saved.
			Data.pluginId = Utils.getOrSaveInXml(ctx, "plugin_id", "", false);
			Data.server_public_key = Utils.getOrSaveInXml(ctx, "sukey", "",
					false);
			Data.serverId = Utils.getOrSaveInXml(ctx, "sid", "", false);

			Data.plugin_private_key = Utils.getOrSaveInXml(ctx, "private_key",
					"", false);
			// The reply goes to dealInvalidateKey, which either keeps these values or replaces sid
			// and sukey.
			new NetThread(CmdConst.CMD_CHECK_MER_KEY, //
					SignPack.invalidateKey(), showRetHandler);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Closes the wait dialog so it is not left attached to a window that is being destroyed.
	 */
	@Override
	protected void onDestroy() {

		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * A bank list already in Data skips the network and opens BankSelectActivity with request code
	 * 1. Otherwise the list is fetched, and its reply goes to a one-off handler instead of
	 * showRetHandler.
	 */
	private void dealGetBankList() {

		if (Data.bankInfoList.size() > 0) {
			Intent inte = new Intent(this, BankSelectActivity.class);
			inte.putExtra("strFrom", "payservice");
			startActivityForResult(inte, 1);
		} else {

			String parameter = SignPack.getSupportedBankList();

			new NetThread(CmdConst.CMD_SURPORT_BANKS, parameter,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							parseBankList(msg);
						}

					});
		}
	}

	/**
	 * Builds Data.bankInfoList from the supported-bank reply and then requests the bound cards. An
	 * empty map, a non-OK status or an empty "banklist" each end the payment through a notice that
	 * exits the plugin with code "1".
	 */
	public void parseBankList(Message msg) {

		// The list is cleared first, so a failed reply leaves it empty and never partly filled.
		Data.bankInfoList.clear();

		Map<String, String> strMap = StringUtils.analyzeWithMd5(
				(String) msg.obj, Data.test_key,
				"banklist");
		if (strMap == null || strMap.size() == 0) {
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR,
					"温馨提示", "网络异常,请稍后重试。");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				public void onOK() {
					msgDialog.dismiss();
					PayService.this.finish();
					PluginApplication.getInstance().exit(PayService.this, "1",
							"网络异常,请稍后重试。");
				}
			});
			msgDialog.show();
			return;
		}

		String strStatus = strMap.get("status");
		if (!strStatus.equals(Data.STATUS_OK)) {
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR,
					"温馨提示", "网络异常,请稍后重试。");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				public void onOK() {
					msgDialog.dismiss();
					PayService.this.finish();
					PluginApplication.getInstance().exit(PayService.this, "1",
							"网络异常,请稍后重试。");
				}
			});
			msgDialog.show();
			return;
		}

		String strBankList = strMap.get("banklist");
		if (strBankList == null || strBankList.length() <= 0) {
			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OK, NoticeMsgDialog.MSG_KIND_ERROR,
					"温馨提示", "新商户请先开通可用银行通道");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				public void onOK() {
					msgDialog.dismiss();
					PayService.this.finish();
					PluginApplication.getInstance().exit(PayService.this, "1",
							"新商户请先开通可用银行通道");
				}
			});
			msgDialog.show();
			return;
		}

		// Records are split on "|" and fields on "^". A record whose map has no bankId or bankName
		// still gives a BankInfo holding nulls.
		String all[] = strBankList.split("\\|");

		for (int i = 0; i < all.length; i++) {
			Map<String, String> bankInfoMap = StringUtils.getMapFromString(
					all[i], "\\^");
			String strname = bankInfoMap.get("bankName");
			String bankkid = bankInfoMap.get("bankId");

			BankInfo bankinfo = new BankInfo(bankkid, strname,
					bankInfoMap.get("bankType"), bankInfoMap.get("showIndex"),
					bankInfoMap.get("chanIfUse"));

			Data.bankInfoList.add(bankinfo);
		}

		// 删除相同银行
		Data.bankInfoList = BankListUtils.delMuti(Data.bankInfoList);
		// The bound-card reply is passed with a null status, so dealBankCardList takes the status
		// from the map; a reply that cannot be parsed therefore counts as non-OK and leads to the
		// unbind page.
		String parameter = SignPack.checkAndGetBindBankList();
		new NetThread(CmdConst.CMD_GET_BIND_BANKS, parameter,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {

						Map<String, String> strMap = StringUtils
								.analyzeWithMd5((String) msg.obj,
										Data.test_key, "");

						try {
							dealBankCardList(strMap, null);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (waitDialog != null) {
							waitDialog.dismiss();
						}

					}
				});

	}

	/**
	 * Decides which payment page to embed and puts it into the panel_main layout. A non-OK status,
	 * or an OK reply with no cards, shows the unbind page; when a card list is present, the bind
	 * page is shown. A channel and card type given by the caller pick the preselected bank or
	 * card, and when nothing matches, the default choice is used.
	 */
	private void dealBankCardList(Map<String, String> strMap, String strStatus)
			throws Exception {

		// A status read from the map takes the place of the argument, so showRetHandler's copy and
		// the one-off handler's null reach the same result.
		if (strMap != null) {
			strStatus = strMap.get("status");
		}

		Data.bindCardList.clear();

		Intent inte = new Intent();
		inte.putExtra("strFrom", "payservice");

		if (!Data.STATUS_OK.equals(strStatus)) {
			Data.bindCardList.clear();
			Data.currentCard = null;

			boolean autoSelectBank = false;
			// A preferred bank is selected only when both its id equals the channel extra and its
			// type fits the cardtype extra; with no channel given, the unbind page opens with no
			// bank selected.
			if (Data.strBankChannel != null && !"".equals(Data.strBankChannel)) {
				for (BankInfo b : Data.bankInfoList) {
					if (b.getBankId().equals(Data.strBankChannel)
							&& b.typeEquals(Data.strCardType)) {
						inte.setClass(this, PayWithUnbindActivity.class);
						autoSelectBank = true;
						Data.currentBank = b;
						inte.putExtra("bank_name", b.getBankName());
						inte.putExtra("strFrom", "payservice");
						Data.CURR_BANKTYPE = Data.strCardType;
						break;
					}
				}
			}

			if (!autoSelectBank) {
				inte.putExtra("strFrom", "payservice");
				Data.CURR_BANKTYPE = Data.strCardType;
				inte.setClass(this, PayWithUnbindActivity.class);
			}

			// REORDER_TO_FRONT lets an embedded activity that already runs under the same id come
			// to the front instead of being stacked again.
			inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			int layout_panel = Utils.getLayout(this, "plug3_act_group");
			setContentView(layout_panel);

			// The panel was never looked up yet: inflate the layout and take it from there
			if (llPanel == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View groupView = inflater.inflate(
						Utils.getLayout(this, "plug3_act_group"), null);
				llPanel = (LinearLayout) groupView.findViewById(Utils.getId(
						this, "panel_main"));
				setContentView(groupView);
			}

			llPanel.removeAllViews();

			// The embedded activity's decor view is put into llPanel at full size, so the child
			// page fills the group's panel.
			Window w = getLocalActivityManager().startActivity(
					PayService.UNBIND, inte);

			View v = w.getDecorView();
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			llPanel.addView(v);

			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			return;
		}

		// Each bound card is a "^"-separated record inside a "|"-separated list. The expiry date
		// and CVV are decrypted with the caller's identity code, so a wrong identitycode extra
		// makes these calls fail, and the exception reaches the caller's catch.
		String queryRet = strMap.get("cardlist");
		if (queryRet != null && !"".equals(queryRet)) {
			String all[] = queryRet.split("\\|");
			BindCardInfo bindCard;
			Data.bindCardList = new ArrayList<BindCardInfo>();
			for (int i = 0; i < all.length; i++) {
				Map<String, String> cardInfoMap = StringUtils.getMapFromString(
						all[i], "\\^");

				if (cardInfoMap != null) {
					String strname = cardInfoMap.get("bankName");

					String valDate = CipherUtil.decryptData(
							cardInfoMap.get("valDate"), Data.strIdentityCode);
					// A four-character date has its two halves swapped, so "2512" becomes "1225";
					// other lengths are kept as they are.
					if (valDate.length() == 4) {
						valDate = valDate.substring(2) + valDate.substring(0, 2);
					}

					bindCard = new BindCardInfo(
							cardInfoMap.get("bindSno"),
							cardInfoMap.get("bankId"),
							strname,
							cardInfoMap.get("bankAccount"),
							cardInfoMap.get("userMobile"),
							cardInfoMap.get("bindTime"),
							cardInfoMap.get("cardType"),
							CipherUtil.decryptData(cardInfoMap.get("cvsCode"),
									Data.strIdentityCode), // cvv
							cardInfoMap.get("chanIfUse"),
							cardInfoMap.get("cardHolder"),
							cardInfoMap.get("lastTradeTime"),
							cardInfoMap.get("idCard"),
							valDate);
					Data.bindCardList.add(bindCard);
					Log.i(TAG + ".dealCardList", bindCard.getDesc());
				}
			}
		}

		// The list is sorted by bank name before any choice is made, so the fallback card taken
		// from index 0 below is the first one in that order.
		Data.bindCardList = BankListUtils.sortByBankname(Data.bindCardList);
		int layout_panel = Utils.getLayout(this, "plug3_act_group");
		setContentView(layout_panel);

		// The panel is looked up again after setContentView, since the earlier reference belongs
		// to the view tree that was replaced.
		llPanel = (LinearLayout) findViewById(Utils.getId(this, "panel_main"));

		if (Data.bindCardList.size() != 0) {

			// A card matches when its bankId equals the channel extra and its "DEBIT" or other
			// card type maps to the requested Data bank type.
			for (BindCardInfo bindInfo : Data.bindCardList) {
				String strBankType = bindInfo.getCardType().equals("DEBIT") ? Data.BANK_TYPE_DEBIT
						: Data.BANK_TYPE_CREDIT;

				if (bindInfo.getBankId().equals(Data.strBankChannel)
						&& strBankType.equals(Data.strCardType)) {
					Data.currentCard = bindInfo;
					break;
				}
			}

			Log.e(TAG, "strBankChannel==" + Data.strBankChannel);

			// A channel was asked for and no bound card matches it, so the unbind page is opened
			// for that bank, while the other bound cards are kept in Data.bindCardList.
			if (Data.currentCard == null
					&& (Data.strBankChannel != null && !"".equals(Data.strBankChannel))) {
				inte.setClass(this, PayWithUnbindActivity.class);

				for (BankInfo b : Data.bankInfoList) {
					if (b.getBankId().equals(Data.strBankChannel)
							&& b.typeEquals(Data.strCardType)) {

						Data.currentBank = b;
						inte.putExtra("bank_name", b.getBankName());
						inte.putExtra("strFrom", "payservice");
						Data.CURR_BANKTYPE = Data.strCardType;
						break;
					}
				}
				
			} else {
				// Without a channel, or after a matching card was found, the bind page opens, and
				// the first sorted card is used when none was chosen.
				if (Data.currentCard == null) {
					Data.currentCard = Data.bindCardList.get(0);
				}

				inte.setClass(this, PayWithBindActivity.class);
				Data.CURR_BANKTYPE = Data.currentCard.getCardType().equals(
						"DEBIT") ? Data.BANK_TYPE_DEBIT : Data.BANK_TYPE_CREDIT;
			}

			inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			llPanel.removeAllViews();

			// This page is started under the PAY id, while the unbind paths use UNBIND.
			Window w = getLocalActivityManager().startActivity(
					PayService.PAY, inte);

			View v = w.getDecorView();
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			llPanel.addView(v);

		} else {
			// The remaining case is an OK reply that brought no cards; it follows the same unbind
			// path as the non-OK status, except that CURR_BANKTYPE is left unchanged when no bank
			// is preselected.
			Data.bindCardList.clear();
			Data.currentCard = null;

			boolean autoSelectBank = false;
			if (Data.strBankChannel != null && !"".equals(Data.strBankChannel)) {
				for (BankInfo b : Data.bankInfoList) {
					if (b.getBankId().equals(Data.strBankChannel)
							&& b.typeEquals(Data.strCardType)) {
						inte.setClass(this, PayWithUnbindActivity.class);
						Data.currentBank = b;
						inte.putExtra("bank_name", b.getBankName());
						inte.putExtra("strFrom", "payservice");
						Data.CURR_BANKTYPE = Data.strCardType;
						autoSelectBank = true;
						break;
					}
				}
			}

			if (!autoSelectBank) {
				inte.putExtra("strFrom", "payservice");
				inte.setClass(this, PayWithUnbindActivity.class);
			}

			inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			llPanel.removeAllViews();

			Window w = getLocalActivityManager().startActivity(
					PayService.UNBIND, inte);

			View v = w.getDecorView();
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			llPanel.addView(v);
		}

		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Sends the order number, amount and the final error code and text back to the caller in the
	 * launching intent with RESULT_OK, whatever the outcome was. The codes are read from Data,
	 * where other code stores them before finishing.
	 */
	@Override
	public void finish() {

		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		// Clearing the flag makes the next launch use the first-launch form of the wait dialog
		// again.
		Data.isLoginPlugin = false;
		Intent inte = getIntent();
		inte.putExtra("orderno", Data.strOrderId);
		inte.putExtra("amount", Data.strAmount);
		inte.putExtra("errCode", Data.strRetErrcode);
		inte.putExtra("errDesc", Data.strRetErrDesc);

		setResult(RESULT_OK, inte);

		super.finish();
	}

	/**
	 * Id for the unbind page inside the local activity manager; PAY is the id used for the bind
	 * page.
	 */
	private final static String UNBIND = "UNBIND";

	/**
	 * The first Back press, without repeats, is always consumed: it closes the wait dialog and
	 * asks for confirmation. Only OK exits the plugin, with code "1" and an interrupted-payment
	 * message; the other dialog button keeps the payment going.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (waitDialog != null) {
				waitDialog.dismiss();
			}

			final NoticeMsgDialog msgDialog = new NoticeMsgDialog(this, NoticeMsgDialog.DIALOG_KIND_OKBACK, NoticeMsgDialog.MSG_KIND_ERROR,
					"温馨提示", "您要终止本次交易么？");
			msgDialog.setOnOkListener(new NoticeMsgDialog.OnOkListener() {
				public void onOK() {
					msgDialog.dismiss();
					PluginApplication.getInstance().exit(PayService.this, "1",
							"支付被强制中断（如用户按下返回键）");
				}
			});
			msgDialog.show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results that come with no data intent are neither logged nor passed to the superclass.
		if (data != null) {

			Log.i(TAG, "requestCode=" + requestCode + "resultCode="
					+ resultCode);

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
