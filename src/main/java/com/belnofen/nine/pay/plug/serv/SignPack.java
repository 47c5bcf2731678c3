/*
 * Builds the query strings the payment plugin sends to its server, one public method per command
 * code from 6001 to 6022. Each method collects key=value pairs from static fields of Data and
 * device values from Utils, then passes them to makeURL, which sorts the pairs and joins them with
 * '&'. Some requests append an hmac computed over the sorted string. The order, confirm and
 * signing requests also encrypt a second sorted string, built by a private helper, with a random
 * 8-character key. The ciphertext goes out as des_content and the key as des_key. Most methods
 * write a fresh timestamp into Data.strTime as a side effect, and all read Data at call time, so
 * those fields must be filled first.
 */
package com.belnofen.nine.pay.plug.serv;

import android.app.Activity;
import android.util.Log;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.secure.CipherUtil;
import com.belnofen.nine.pay.plug.secure.MD5Utils;
import com.belnofen.nine.pay.plug.utils.StringUtils;
import com.belnofen.nine.pay.plug.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于发送通讯时的拼串
 */
public class SignPack {
	/**
	 * Log tag used when encryption of des_content fails; it is the fully qualified class name.
	 */
	private static final String TAG = SignPack.class.getName();

	/**
	 * Builds the 6001 request. It carries no appreqdate and no hmac and leaves Data.strTime
	 * unchanged. After sorting, the string begins accessType=6001&cmd=6001&custip=..., because 'a'
	 * sorts before 'c'.
	 */
	public static String getServerPublicKey() {
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd" + "=" + "6001");
		strList.add("imei" + "=" + Data.STR_IMEI);
		strList.add("version" + "=" + Data.VERSION_INTERFACE);
		strList.add("custip" + "=" + Data.STR_IP);
		// The puk key is always sent with an empty value.
		strList.add("puk" + "=" + "");
		strList.add("accessType" + "=" + "6001");
		strList.add("mxid" + "=" + "1901");

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于PUK密钥失效
	 */
	public static String invalidateKey() {
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd" + "=" + "6002");
		strList.add("imei" + "=" + Data.STR_IMEI);
		strList.add("version" + "=" + Data.VERSION_INTERFACE);
		strList.add("custip" + "=" + Data.STR_IP);
		// Data.serverId is read as it stands when this is called; a null value becomes the text
		// "null" through string concatenation.
		strList.add("sid" + "=" + Data.serverId);
		strList.add("accessType" + "=" + "6002");
		// Stores the new timestamp in the shared Data.strTime before reading it, so appreqdate and
		// that field hold the same value for later code that matches this request.
		Data.strTime = Utils.getTime();
		strList.add("appreqdate" + "=" + Data.strTime);
		strList.add("mxid" + "=" + "1901");
		strList.add("plugin_id" + "=" + Data.pluginId);

		StringBuffer sb = makeURL(strList);
		return sb.toString();
	}

	/**
	 * 此方法用于检查商户身份
	 */
	public static String checkMxIdentity(Activity act) {
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd" + "=" + "6017");
		strList.add("imei" + "=" + Data.STR_IMEI);
		strList.add("imsi" + "=" + Data.STR_IMSI);
		strList.add("version" + "=" + Data.VERSION_INTERFACE);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate" + "=" + Data.strTime);
		// This request sends the address under the key ip, where 6001 and 6002 use custip with
		// Data.STR_IP.
		strList.add("ip" + "=" + Utils.getIp());
		strList.add("mxid" + "=" + Data.strMxId);
		strList.add("mxcheckcode" + "=" + Data.strIdentityCode);

		// These lines repeat makeURL's sort-and-join inline and give the same result; urlArr[0]
		// cannot fail because eight pairs were added above.
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);

		StringBuffer sbAfter = new StringBuffer();
		sbAfter.append(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			String ot = urlArr[i];
			sbAfter.append("&" + ot);
		}

		// The digest covers only the sorted pairs. The hmac value is the digest of that digest
		// written twice: for a digest d, hmac is getSecureStrNoKey(d + d). It is appended after
		// sorting, so it always comes last and is not part of the signed text.
		String md5 = MD5Utils.getSecureStrNoKey(sbAfter.toString());
		sbAfter.append("&hmac="
				+ MD5Utils.getSecureStrNoKey(md5 + md5));


		return sbAfter.toString();
	}

	public static String getLatLongOn(Activity activity) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd" + "=" + "6005");
		strList.add("imei" + "=" + Data.STR_IMEI);
		strList.add("imsi" + "=" + Data.STR_IMSI);
		strList.add("version" + "=" + Data.VERSION_INTERFACE);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate" + "=" + Data.strTime);
		strList.add("ip" + "=" + Utils.getIp());
		strList.add("mxid" + "=" + Data.strMxId);

		// The hmac below is computed over exactly this sorted, unencoded string, using the same
		// double-digest scheme as checkMxIdentity.
		StringBuffer sb = makeURL(strList);

		String md5 = MD5Utils.getSecureStrNoKey(sb.toString());
		sb.append("&")
		.append("hmac=")
		.append(MD5Utils.getSecureStrNoKey(md5+md5));


		return sb.toString();

	}


	public static String sendMobileInfo(Activity activity) {
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("cmd" + "=" + "6003");
		strList.add("imei" + "=" + Data.STR_IMEI);
		strList.add("imsi" + "=" + Data.STR_IMSI);// IMSI
		strList.add("version" + "=" + Data.VERSION_INTERFACE);
		strList.add("os" + "=" + "android");
		Data.strTime = Utils.getTime();
		strList.add("appreqdate" + "=" + Data.strTime);
		strList.add("osversion" + "=" + Utils.getOsVersion());
		strList.add("phonemodel" + "=" + Utils.getOsModel());
		// Screen metrics come from the passed activity, while the other requests use
		// Data.SCREEN_WIDTH and Data.SCREEN_HIGHT.
		strList.add("resolution" + "=" + Utils.getMetrics(activity));
		strList.add("ip" + "=" + Utils.getIp());
		strList.add("latlong_on" + "=" + Data.latlong_on);
		strList.add("latitude" + "=" + Data.latitude);
		strList.add("longitude" + "=" + Data.longitude);
		strList.add("mxid" + "=" + Data.strMxId);
		strList.add("plug_version" + "=" + "3.00");
		strList.add("mx_userid" + "=" + Data.strMxUserId);

		StringBuffer sb = makeURL(strList);

		// The signature is taken here, while phonemodel still holds the raw value from
		// Utils.getOsModel.
		String md5 = MD5Utils.getSecureStrNoKey(sb.toString());
		sb.append("&")
		.append("hmac=")
		.append(MD5Utils.getSecureStrNoKey(md5+md5));



		// replaceGetArgu runs after the hmac has been appended. Its arguments are the phonemodel
		// key and the URL-encoded model, so the signature was computed over the unencoded model.
		return StringUtils.replaceGetArgu(sb.toString(), "phonemodel=",  URLEncoder.encode(Utils.getOsModel()));
	}

	/**
	 * Sorts whole "key=value" strings with String.compareTo, which compares UTF-16 code units.
	 * Uppercase therefore sorts before lowercase, and '=' (0x3D) sorts before '_' (0x5F). For
	 * example, "version=3.00" precedes "version_id=3.00", and "mx_userid=..." precedes "mxid=..."
	 * because '_' is below 'i'. Values are joined exactly as given, so callers must URL-encode any
	 * value that needs it.
	 */
	private static StringBuffer makeURL(List<String> strList) {
		String[] urlArr = new String[strList.size()];
		strList.toArray(urlArr);
		Arrays.sort(urlArr);
		// An empty list would throw ArrayIndexOutOfBoundsException here; every caller adds pairs
		// before calling.
		StringBuffer sb = new StringBuffer(urlArr[0]);
		for (int i = 1; i < urlArr.length; i++) {
			sb.append("&").append(urlArr[i]);
		}

		return sb;
	}

	/**
	 * 此方法用于检查商户是否支持的银行列表
	 */
	public static String getSupportedBankList() {
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd" + "=" + "6008");
		strList.add("imei" + "=" + Data.STR_IMEI);
		strList.add("imsi" + "=" + Data.STR_IMSI);
		strList.add("os" + "=" + "android");
		// Unlike 6001 and 6002, custip here comes from Utils.getIp rather than Data.STR_IP.
		strList.add("custip" + "=" + Utils.getIp());
		strList.add("mxid" + "=" + Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate" + "=" + Data.strTime);
		strList.add("version" + "=" + "3.00");

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于下单或发送短信
	 */
	public static String preOrderAndSendSMS(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6009");
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("imsi"+"="+Data.STR_IMSI);
		strList.add("os"+"="+"android");
		strList.add("custip"+"="+Utils.getIp());
		strList.add("mxid"+"="+Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate"+"="+Data.strTime);
		strList.add("version"+"="+"3.00");
		strList.add("accessType" + "=" + "6009");
		// The model is URL-encoded before signing and sorting here, unlike sendMobileInfo, which
		// swaps in the encoded value afterwards.
		strList.add("phone_model"+"="+URLEncoder.encode(Utils.getOsModel()));
		strList.add("os_version"+"="+Data.STR_OS_VER);
		// Concatenation runs left to right on a String, so the numbers are joined rather than
		// added: a width of 720 and a height of 1280 give resolution=720*1280.
		strList.add("resolution"+"="+Data.SCREEN_WIDTH + "*" + Data.SCREEN_HIGHT);
		strList.add("plugin_id"+"="+Data.pluginId);
		strList.add("isFixBindInfo"+"="+"1");
		strList.add("mx_goods_type"+"="+Data.mx_goods_type);

		// A new 8-character key is made for each call and sent as its own des_key pair, so every
		// request carries the key matching its des_content.
		String desKey = Utils.getRandom(8);
		strList.add("des_key"+"="+desKey);

		// The payment details from getPreDesContent travel only inside des_content, encrypted with
		// desKey by CipherUtil.
		String content = getPreDesContent();
		try {
			content = CipherUtil.encryptData(content, desKey);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
		strList.add("des_content"+"="+content);
		strList.add("plug_version"+"="+"3.00");

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * Builds the inner, encrypted part of the 6009 request: order, card and holder fields, sorted
	 * by makeURL like the outer string. Product name and description are URL-encoded before they
	 * are encrypted.
	 */
	private static String getPreDesContent() {
		List<String> strList = new ArrayList<String>();

		strList.add("mx_userid" + "="
				+ Data.strMxUserId);
		strList.add("order_date" + "="
				+ Data.strOrderTime);
		strList.add("order_id" + "="
				+ Data.strOrderId);
		strList.add("amount" + "="
				+ Data.strAmount);
		strList.add("order_pname" + "="
				+ URLEncoder.encode(Data.strGoodName)); //商品名称
		strList.add("order_pdesc" + "="
				+ URLEncoder.encode(Data.strOrderDesc)); //商品描述
		strList.add("notify_url" + "="
				+ Data.strNotify);
		strList.add("remark" + "=");
		// bind_sno is added only when a card is selected and its serial is not the empty string;
		// if getBankSno returns null, the pair becomes "bind_sno=null".
		if(Data.currentCard != null && !"".equals(Data.currentCard.getBankSno())){
			strList.add("bind_sno" + "="
					+ Data.currentCard.getBankSno());
		}
		// pc_id comes from the first available source: the selected bank, then the selected card,
		// then Data.strBankChannel.
		if(Data.currentBank != null){
			strList.add("pc_id" + "=" + Data.currentBank.getBankId());
		}else if(Data.currentCard != null){
			strList.add("pc_id" + "=" + Data.currentCard.getBankId());
		}else{
			strList.add("pc_id" + "=" + Data.strBankChannel);
		}

		strList.add("bank_card_num" + "=" + Data.CARDNUM);
		strList.add("mobile" + "=" + Data.PHONENUM); //要发送的手机号码
		strList.add("is_bind" + "=" + "0"); //固定为0

		// Only an exact match with BANK_TYPE_DEBIT takes the debit branch; any other value,
		// including null, is sent as a credit card with cvv2 and valid_date.
		if(Data.BANK_TYPE_DEBIT.equals(Data.CURR_BANKTYPE)){ //借记卡
			strList.add("acct_type" + "=" + "DEBITCARD");
			strList.add("cvv2" + "=" + "");
			strList.add("valid_date" + "=" + "");
		}else{ //信用卡
			strList.add("acct_type" + "=" + "CREDITCARD");
			strList.add("cvv2" + "=" + Data.CHECKCODE); //卡背面校验码
			strList.add("valid_date" + "=" + Data.ValidDate); //信用卡有效期
		}
		// Holder name and ID number fall back to empty strings when null, so these pairs always
		// appear.
		strList.add("card_holder" + "="
				+ URLEncoder.encode(Data.strUserName == null? "":Data.strUserName)); //需输入用户真实姓名
		strList.add("id_cardnum"+"="+(Data.strUserIdNo == null? "":Data.strUserIdNo)); //身份证号码

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于处理年月信息, 返回两位月份加两位年份
	 */
	private static String processYserAndMonth(String strYear,String strMonth){
		String strTimeInfo = "";
		if(strYear == null || "".equals(strYear)){
			strYear = "00";
		}
		if(strMonth == null || "".equals(strMonth)){
			strMonth = "00";
		}

		if(strYear.length() < 2){
			strYear = "0" + strYear;
		}
		if(strMonth.length() < 2){
			strMonth = "0" + strMonth;
		}

		strTimeInfo = strMonth + strYear;

		return strTimeInfo;
	}

	/**
	 * 此方法用于检查下单情况及重发短信 (获取验证码)
	 */
	public static String checkAndResendSMS(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6010");
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("imsi"+"="+Data.STR_IMSI);
		strList.add("os"+"="+"android");
		strList.add("custip"+"="+Utils.getIp());
		strList.add("mxid"+"="+Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate"+"="+Data.strTime);
		strList.add("version"+"="+Data.VERSION_ID);
		// When no card is selected, bind_sno is sent with an empty value rather than left out.
		String binsno = "";
		if(Data.currentCard != null){
			binsno = Data.currentCard.getBankSno();
		}
		strList.add("bind_sno" + "=" + binsno);
		strList.add("mx_userid"+"="+Data.strMxUserId);
		strList.add("order_date"+"="+Data.strOrderTime);
		strList.add("order_id"+"="+Data.strOrderId);
		strList.add("amount"+"="+Data.strAmount);
		strList.add("mp_orderid"+"="+Data.MP_ORDER_ID);//商城生成快捷支付订单号
		strList.add("verifyCode"+"="+Data.SMSCHECKNUM);//获取验证码

		// The send flag is always 0 in this request.
		strList.add("verifycode_sendflag"+"="+"0");

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于最终确认下单及提交短信验证码
	 */
	public static String cfmOrderAndCheckNum(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6011");
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("imsi"+"="+Data.STR_IMSI);
		strList.add("os"+"="+"android");
		strList.add("custip"+"="+Utils.getIp());
		strList.add("mxid"+"="+Data.strMxId);
		strList.add("accessType"+"="+"6011");
		strList.add("phone_model"+"="+URLEncoder.encode(Utils.getOsModel()));
		strList.add("os_version"+"="+Data.STR_OS_VER);
		strList.add("resolution"+"="+Data.SCREEN_WIDTH + "*" + Data.SCREEN_HIGHT);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate"+"="+Data.strTime);
		// This request sends Data.VERSION_ID as version, where 6008, 6009 and 6013 send the
		// literal 3.00.
		strList.add("version"+"="+Data.VERSION_ID);
		strList.add("plugin_id"+"="+Data.pluginId);

		String desKey = Utils.getRandom(8);
		strList.add("des_key"+"="+desKey);

		// The content is built from getCfmDesContent and encrypted with the desKey generated just
		// above.
		String content = getCfmDesContent();
		try {
			content = CipherUtil.encryptData(content, desKey);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
		strList.add("des_content"+"="+content);

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * Holds the order identifiers and the SMS code. checkAndResendSMS sends the same values in
	 * clear, while 6011 carries them only inside des_content.
	 */
	private static String getCfmDesContent() {
		List<String> strList = new ArrayList<String>();

		strList.add("mx_userid" + "="
				+ Data.strMxUserId);
		strList.add("order_date" + "="
				+ Data.strOrderTime);
		strList.add("order_id" + "="
				+ Data.strOrderId);
		strList.add("amount" + "="
				+ Data.strAmount);
		strList.add("mp_orderid" + "="
				+ Data.MP_ORDER_ID);//商城生成快捷支付订单号
		strList.add("verifyCode" + "="
				+ Data.SMSCHECKNUM);//获取验证码

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于检查用户是否已经绑定银行卡并可获取用户已绑定卡列表
	 */
	public static String checkAndGetBindBankList(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6013");
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("imsi"+"="+Data.STR_IMSI);
		strList.add("os"+"="+"android");
		strList.add("custip"+"="+Utils.getIp());
		strList.add("mxid"+"="+Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate"+"="+Data.strTime);
		strList.add("version"+"="+"3.00");
		strList.add("plugin_id"+"="+Data.pluginId);
		strList.add("mx_userid"+"="+Data.strMxUserId);
		// ORDER_DATE comes from a separate Utils.getTime call, so it can differ from Data.strTime
		// set a few lines earlier.
		Data.ORDER_DATE = Utils.getTime();
		strList.add("order_date"+"="+Data.ORDER_DATE);//订单生成时间

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于解绑快捷支付
	 */
	public static String unBindQuickPay(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6014");
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("imsi"+"="+Data.STR_IMSI);
		strList.add("os"+"="+"android");
		strList.add("custip"+"="+Utils.getIp());
		strList.add("mxid"+"="+Data.strMxId);
		Data.strTime = Utils.getTime();
		strList.add("appreqdate"+"="+Data.strTime);
		strList.add("version"+"="+Data.VERSION_ID);
		// Data.currentCard is dereferenced without a check, so a card must be selected before this
		// is called.
		strList.add("bind_sno"+"="+Data.currentCard.getBankSno());//绑定标志
		strList.add("mx_userid"+"="+Data.strMxUserId);

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}


	/**
	 * 此方法用于取款时签约确认
	 */
	public static String validGetMoney(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6021");
		strList.add("version"+"="+"2.00");
		strList.add("merchantId"+"="+Data.strMxId);
		strList.add("mxUserId"+"="+Data.strMxUserId);
		strList.add("mxReqSno"+"="+Data.strOrderId);
		Data.strTime = Utils.getTime();
		strList.add("mxReqDate"+"="+Data.strTime);
		strList.add("idType"+"="+"00");//身份证
		// Data.currentBank is dereferenced here, so a bank must be chosen before this 6021 request
		// is built.
		strList.add("bankId"+"="+Data.currentBank.getBankId());
		if(Data.BANK_TYPE_DEBIT.equals(Data.CURR_BANKTYPE)){
			strList.add("acctType"+"="+"DEBITCARD"); //借记卡
		}else{
			strList.add("acctType"+"="+"CREDITCARD"); //信用卡
		}
		// The account attribute, currency and the codes below are fixed, and the optional fields
		// are sent as empty values.
		strList.add("acctAttr"+"="+"PRIVATE"); //对私
		strList.add("currency"+"="+"RMB");
		strList.add("provinceId"+"="+"");//开户行所在省
		strList.add("cityId"+"="+"");//开户行所在市
		strList.add("bankCode"+"="+"");//联行号
		strList.add("subBankName"+"="+"");//开户银行支行名称
		strList.add("retUrl"+"="+"");//网页通知url
		strList.add("notifyUrl"+"="+"");//服务器通知url
		strList.add("idCardFront"+"="+"");//身份证正面
		strList.add("idCardBack"+"="+"");//身份证背面
		strList.add("busiLicenceFront"+"="+"");//营业执照
		strList.add("bankCardFront"+"="+"");//银行卡正面
		strList.add("userTel"+"="+"");
		strList.add("userEmail"+"="+"");
		strList.add("userAddr"+"="+"");
		strList.add("contactName"+"="+"");
		strList.add("contactMobile"+"="+"");
		strList.add("contactTel"+"="+"");
		strList.add("isBind"+"="+"0"); //是否需要绑定
		strList.add("verifyMode"+"="+"00"); //签约方式
		strList.add("bindType"+"="+"00");
		strList.add("remark"+"="+"");
		strList.add("reserved"+"="+"");
		strList.add("plugin_id"+"="+Data.pluginId);
		String desKey = Utils.getRandom(8);
		strList.add("des_key"+"="+desKey);
		strList.add("imei"+"="+Data.STR_IMEI);

 		String content = getMoneyContent();
		try {
			content = CipherUtil.encryptData(content, desKey);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
		strList.add("des_content"+"="+content);

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * Builds the encrypted part of the 6021 request, holding user, card, holder and phone fields
	 * sorted like the outer string. Data.strUserName goes to URLEncoder.encode without the null
	 * guard used in getPreDesContent, so it must be set first.
	 */
	private static String getMoneyContent() {
		List<String> strList = new ArrayList<String>();

		strList.add("mxUserId" + "=" + Data.strMxUserId);
		strList.add("bankCardNo" + "=" + Data.CARDNUM);
		strList.add("cardHolder" + "=" + URLEncoder.encode(Data.strUserName));
		strList.add("idNo"+"="+"123456789012345678"); //身份证号
		strList.add("userMobile"+"="+Data.PHONENUM); //用户预留手机号

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

	/**
	 * 此方法用于签约最终验证
	 */
	public static String validMoney(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6022");
		strList.add("version"+"="+"2.00");
		strList.add("merchantId"+"="+Data.strMxId); //合作伙伴注册的商户号ID
		// The same merchant ID is sent under three keys: merchantId, merchant_id and mxid.
		strList.add("merchant_id"+"="+Data.strMxId);
		strList.add("mxid"+"="+Data.strMxId);
		strList.add("mxUserId"+"="+Data.strMxUserId);
		strList.add("mxReqSno"+"="+Data.strOrderId);
		Data.strTime = Utils.getTime();
		strList.add("mxReqDate"+"="+Data.strTime);
		strList.add("verifyMode"+"="+"00"); //验证方式
		strList.add("mpServSno"+"="+Data.strMP_SERV_SNO); //支付通道服务流水
		// Data.strVerifyContent holds the SMS code entered by the user, and Data.strMP_SERV_SNO
		// comes from an earlier step.
		strList.add("verifyContent"+"="+Data.strVerifyContent); //验证内容：存短信验证码
		strList.add("plugin_id"+"="+Data.pluginId);
		strList.add("imei"+"="+Data.STR_IMEI);

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}


	/**
	 * 此方法用于签约发送手机限时密码
	 */
	public static String ExeSign(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6020");
		strList.add("version"+"="+"3.00");
		strList.add("merchant_id"+"="+Data.strMxId);
		strList.add("mxid"+"="+Data.strMxId);
		strList.add("mxUserId"+"="+Data.strMxUserId);
		strList.add("plugin_id"+"="+Data.pluginId);
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("plug_version"+"="+"3.00");//插件版本号
		// Both version and version_id are sent. Sorting places "version=3.00" before
		// "version_id=3.00" because '=' is below '_'.
		strList.add("version_id"+"="+"3.00"); //版本号

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}


	/**
	 * 此方法用于根据卡bin值查询银行信息
	 */
	public static String QueryFromCardBin(){
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6018");
		strList.add("version"+"="+"3.00");
		strList.add("mxid"+"="+Data.strMxId);


		try {
			// The card number is encrypted with Data.strIdentityCode as the key. If encryption
			// throws, the stack trace is printed and no card_num pair is added at all.
			strList.add("card_num" + "=" + CipherUtil.encryptData(Data.CARDNUM, Data.strIdentityCode) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		strList.add("plugin_id"+"="+Data.pluginId);
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("plug_version"+"="+"3.00");//插件版本号


		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}



	/**
	 * 此方法用于查询用户未签约列表
	 */
	public static String QueryUnsignedList(){
		// Builds the same pairs as ExeSign, differing only in the command code, 6019.
		ArrayList<String> strList = new ArrayList<String>();

		strList.add("cmd"+"="+"6019");
		strList.add("version"+"="+"3.00");
		strList.add("merchant_id"+"="+Data.strMxId);
		strList.add("mxid"+"="+Data.strMxId);
		strList.add("mxUserId"+"="+Data.strMxUserId);

		strList.add("plugin_id"+"="+Data.pluginId);
		strList.add("imei"+"="+Data.STR_IMEI);
		strList.add("plug_version"+"="+"3.00");//插件版本号
		strList.add("version_id"+"="+"3.00"); //版本号

		StringBuffer sb = makeURL(strList);

		return sb.toString();
	}

}
