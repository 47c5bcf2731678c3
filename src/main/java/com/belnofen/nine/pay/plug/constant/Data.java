/*
 * Process-wide state for the payment plugin, all held in static fields. It starts with fixed
 * message keys and status codes, then holds values filled in during a session, such as keys,
 * device details, order data and card data. Every class sees the same lists and the same
 * current-card references, so whatever one step sets is what the next step reads until it is
 * overwritten.
 */
package com.belnofen.nine.pay.plug.constant;

import com.belnofen.nine.pay.plug.beans.BankInfo;
import com.belnofen.nine.pay.plug.beans.BindCardInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * 系统参数
 */
public class Data {
	public static final String PLUGIN_PUBLIC_KEY = "plugin_public_key";
	public static final String PLUGIN_PRIVATE_KEY = "private_key";// 渠道私钥
	public static final String PLUGIN_KEY = "public_key";// 插件安全验证 key

	public static final String APP3_PUBLIC_KEY = "3app_public_key";
	public static final String SU_KEY = "sukey";
	public static final String SERVER_ID = "sid";
	public static final String PLUGIN_ID = "plugin_id";
	public static final String STATUS = "status";
	/**
	 * Status values are strings, so compare them with equals against the text read under STATUS,
	 * not as numbers.
	 */
	public static final String STATUS_OK = "0";
	public static final String STATUS_ERROR = "1";
	public static final String CONTENT = "content";
	public static final String CMD = "cmd";
	public static final String ERRCODE = "errcode";
	public static final String ERRDESC = "errdesc";

	/** 服务器公钥 */
	public static String server_public_key = null;
	public static String STR_APP_ID = "MX_MOBILE";
	/** 过期时间 */
	public static String ValidDate = "";

	/** 验证码 */
	public static String SMSCHECKNUM = "";
	public static String VERSION_ID = "2.0";

	/** 卡类型 */
	public static String CURR_BANKTYPE = "2";
	/** 插件id */
	public static String pluginId;
	public static String serverId;
	/** 是否能获取经纬度，默认为N */
	public static String latlong_on = "N";
	/** 经纬度 */
	public static String latitude = "518.99";
	public static String longitude = "518.99";
	public static String isFixBindInfo;

	/** 内部名 */
	public static String mx_goods_type;
	public static String strMxCmd;

	public static final float F_DARD = 0.5f;
	public static final float F_LIGHT = 1f;
	
	/** des的密钥 */
	public static String deskey;
	public static String MP_ORDER_ID;
	/** 保存渠道私钥 */
	public static String plugin_private_key;
	/** 保存渠道公钥 */
	public static String plugin_public_key;
	/** 保存3app私钥 */
	public static String app3PrivateKey;
	/** 手机分辨率 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HIGHT;

	public static String VERSION_INTERFACE = "1.00";
	/**
	 * These are public, non-final arrays of bank codes, so any reassignment or change to an
	 * element affects every later membership check.
	 */
	public static String[] neadValidMoney = new String[] { "CITIC", "COMM",
			"PAB", "SPDB", "POSTGC" };

	/** 需要填写用户名才能支付的 */
	public static String[] neadViewName = new String[] { "CEB" };
	public static String[] neadMoreWords = new String[] { "PAB", "SPDB",
			"COMM" };

	/** 银行卡号 */
	public static String CARDNUM = "";
	/**
	 * Like CARDNUM, these start as empty strings rather than null, so they can be concatenated or
	 * compared before the user enters anything.
	 */
	public static String PERIODYEAR = "";
	public static String PERIODMONTH = "";
	public static String CHECKCODE = "";
	public static String BANKBINDSERIALNUM = "";
	public static String test_key = "";

	public static String PHONENUM = "";
	public static String BANKNAME = "";

	public static String strVerifyContent;
	public static String packageName;
	/** 手机型号 */
	public static String STR_OS_MODEL;
	/** imei */
	public static String STR_IMEI;
	/** 手机os */
	public static String STR_OS;
	public static String STR_OS_VER;
	/** imsi */
	public static String STR_IMSI;
	/** ip地址 */
	public static String STR_IP;
	/** 商户id */
	public static String strMxId;
	public static String strMxUserId;
	/** 商户名 */
	public static String strMxName;
	/** 商品描述(appName，订单描述) */
	public static String strShopName;
	public static String strGoodName;
	public static String strRetErrcode;
	public static String strRetErrDesc;
	public static String strMP_SERV_SNO;
	/** 支付参数 */
	public static String strUserName;
	public static String strIdentityCode;
	public static String strAmount;
	public static String strNotifyURL;
	public static String strNotify;
	public static String strOrderId;
	public static String strOrderTime;
	public static String strOrderDesc;
	public static String strUserIdNo;
	public static String strBankChannel;// 用户选取的银行
	public static String strTime;
	/** 用户是否填写过名称 */
	public static boolean isValidNameId = false;
	public static String strCardType;
	public static String sign2url = "http://www.baidu.com";
	public static ArrayList<String> bindbankname = new ArrayList<String>();
	public static List<BankInfo> bankInfoList = new ArrayList<BankInfo>();
	/** 信用卡或借记卡 1 DEBITCARD 2 CREDITCARD */
	public static final String BANK_TYPE_DEBIT = "1";
	public static final String BANK_TYPE_CREDIT = "2";
	public static final String BANK_TYPE_ALL = "0";

	/**
	 * These text forms differ from the "DEBIT" and "CREDIT" words that the BankInfo constructor
	 * matches, so passing them to it sets no type.
	 */
	public static final String S_BANK_TYPE_DEBIT = "DEBITCARD";
	public static final String S_BANK_TYPE_CREDIT = "CREDITCARD";

	/**
	 * A plain ArrayList shared across the class loader; entries stay until some caller removes
	 * them.
	 */
	public static List<BindCardInfo> bindCardList = new ArrayList<BindCardInfo>();// 绑定过的银行卡信息

	/** 当前交易的卡的信息 */
	public static BindCardInfo currentCard = null;
	/**
	 * These stay null until a card or bank is chosen, so readers must check for null first.
	 */
	public static BindCardInfo oldCurrCard = null;
	public static BankInfo currentBank = null;

	public static String ORDER_DATE = "";
	/** 是否登录插件 */
	public static boolean isLoginPlugin = false;

	public static String IsBindBank = "0";

}
