/*
 * Parameter-name prefixes for building request strings. Each ends in "=", so the caller appends
 * the value directly and joins fields with SEPARATOR. For example, VERSION + "2.0" + SEPARATOR +
 * CMD + "6008" gives "version=2.0&cmd=6008". OS_TYPE is the only constant that already includes
 * its value, so nothing should be appended to it.
 */
package com.belnofen.nine.pay.plug.constant;

/*
 * 需要传递的参数具体名称
 * 
 */
public class FieldsConst {
	public static final String STR_MOB = "user_mobile=";
	public static final String STR_TEL = "user_phone=";
	public static final String STR_EMAIL = "user_email=";
	public static final String VERSION = "version=";
	public static final String PLUGIN_ID = "plugin_id=";
	public static final String SID = "sid=";
	/** 手机型号 */
	public static final String PHONEMODEL = "phonemodel=";
	public static final String RESOLUTION = "resolution=";
	/** IMSI */
	public static final String IMSI = "imsi=";// 国际移动用户识别码
	public static final String IMEI = "imei=";
	public static final String IP = "ip=";

	/**
	 * Nothing here escapes values, so a value containing "&" or "=" would be read as extra fields
	 * by any parser that splits on these characters.
	 */
	public static final String SEPARATOR = "&";// 字段间的分割符
	/*************** 登陆 ***************/

	public static final String KEY = "custip=";

	public static final String CONTENT = "imei=";

	public static final String PWD = "pwd=";

	/**
	 * A phone number goes under different keys depending on the constant: STR_MOB writes
	 * user_mobile, USER_MOBILE writes userMobile, and this one writes mobile. Each request must
	 * use the key its receiver reads.
	 */
	public static final String MOBILE = "mobile=";

	public static final String PHONE = "phone=";

	/*************** 绑卡 ***************/
	public static final String CMD = "cmd=";
	public static final String MXID = "mxid=";
	public static final String MXUSERID = "mx_userid=";
	public static final String ORDERID = "order_id=";
	public static final String CVV2 = "cvv2=";
	public static final String VALID_DATE = "valid_date=";
	public static final String DES_CONTENT = "des_content=";
	public static final String MP_ORDER_ID = "mp_orderid=";
	public static final String VERIFY_MODE = "verifyMode=";
	public static final String VERIFY_CONTENT = "verifyContent=";
	public static final String BIND_SNO = "bind_sno=";
	public static final String IS_BIND = "is_bind=";
	public static final String BUSI_LIENCE_FRONT = "busiLicenceFront=";
	public static final String PUK = "puk=";
	public static final String REMARK = "remark=";
	public static final String RESERVED = "reserved=";
	public static final String RET_URL = "retUrl=";
	public static final String VERIFY_STRING = "verifyString=";
	public static final String HMAC = "hmac=";
	public static final String MP_SERV_SNO = "mpServSno=";
	public static final String BANK_CARD_FRONT = "bankCardFront=";
	public static final String ACCT_ATTR = "acctAttr=";
	public static final String CONTACT_MOBILE = "contactMobile=";
	public static final String CONTACT_NAME = "contactName=";
	public static final String CONTACT_TEL = "contactTel=";
	public static final String SUB_BANK_NAME = "subBankName=";

	/**
	 * This has the same text as KEY, so both constants write the same custip parameter.
	 */
	public static final String CUSTIP = "custip=";
	public static final String CUSTIDENTIFIERVALUE = "custidentifiervalue=";
	public static final String AMOUNT = "amount=";
	public static final String CURRENCY = "currency=";
	public static final String USER_MOBILE = "userMobile=";
	public static final String NOTIFY_URL = "notify_url=";
	public static final String USER_EMAIL = "userEmail=";
	public static final String MERCHANT_ID = "merchant_id=";
	public static final String ORDER_DATE = "order_date=";
	public static final String ORDER_DESC = "order_desc=";
	public static final String USER_TEL = "userTel=";

	/**
	 * This has the same text as ORDERID, so either constant writes order_id.
	 */
	public static final String ORDER_ID = "order_id=";
	public static final String ORDER_PNAME = "order_pname=";
	public static final String PHONE_MODEL = "phone_model=";

	/**
	 * OS_VERSION and OSVERSION differ only by the underscore, yet they produce two distinct keys,
	 * os_version and osversion. PHONEMODEL and PHONE_MODEL differ in the same way.
	 */
	public static final String OS_VERSION = "os_version=";

	public static final String USER_ADDR = "userAddr=";
 
	public static final String LONGITUDE = "longitude=";
	public static final String LATITUDE = "latitude=";

	public static final String PLUG_VERSION = "plug_version=";
	public static final String LATLONG_ON = "latlong_on=";
	/**
	 * This writes card_holder, not the cardHolder key that CARD_HOLDER produces.
	 */
	public static final String mp_qpay_card_holder = "card_holder=";
	public static final String mp_qpay_id_cardnum = "id_cardnum=";

	public static final String OS_TYPE = "os=android";

	/*************** secKaill ***************/
	public static final String ID_NO = "idNo=";
	public static final String PROVINCE_ID = "provinceId=";
	public static final String MX_REQ_DATE = "mxReqDate=";

	public static final String BIND_TYPE = "bindType=";
	public static final String ID_CARD_FRONT = "idCardFront=";
	public static final String ID_CARD_BACK = "idCardBack=";

	public static final String MX_REQ_SNO = "mxReqSno=";

	public static final String CARDNUM = "cardnum=";
	public static final String CHECKCODE = "checkcode=";
	public static final String OSVERSION = "osversion=";
	public static final String PERIODYEAR = "periodyear=";
	public static final String PERIODMONTH = "periodmonth=";
	public static final String MX_CHECK_CODE = "mxcheckcode=";

	/**
	 * The key written does not follow the constant name: SMSCHECKNUM writes verifyCode, and TIME
	 * writes appreqdate.
	 */
	public static final String SMSCHECKNUM = "verifyCode=";

	public static final String TIME = "appreqdate=";
	public static final String CITY_ID = "cityId=";
	/**
	 * BANK_ID2 writes bankId, while BANK_ID writes pc_id. MERCHANT_ID2 and NOTIFY_URL2 are
	 * camel-case forms of merchant_id and notify_url, and so they are different keys.
	 */
	public static final String BANK_ID2 = "bankId=";
	public static final String MERCHANT_ID2 = "merchantId=";
	public static final String NOTIFY_URL2 = "notifyUrl=";
	public static final String MX_USER_ID = "mxUserId=";
	public static final String CARD_NUM = "card_num=";
	public static final String ID_TYPE = "idType=";
	public static final String ACCESSTYPE = "accessType=";
	public static final String BANK_CARD_NO = "bankCardNo=";
	public static final String TRADE_TYPE = "trade_type=";
	public static final String ACCT_TYPE = "acct_type=";

	/*************** UpponPay ***************/
	public static final String BANK = "bank=";
	public static final String DES_KEY = "des_key=";
	public static final String MERCHANT_KEY = "merchant_key=";
	public static final String VERSION_ID = "version_id=";
	public static final String BANK_CODE = "bankCode=";
	public static final String CARD_HOLDER = "cardHolder=";
	/**
	 * ACCT_TYPE2 writes acctType while ACCT_TYPE writes acct_type, and IS_BIND2 writes isBind
	 * while IS_BIND writes is_bind. Each pair produces two different keys.
	 */
	public static final String ACCT_TYPE2 = "acctType=";
	public static final String BANK_ID = "pc_id=";
	public static final String IS_BIND2 = "isBind=";
	public static final String ORDER_PDESC = "order_pdesc=";
	public static final String BANK_CARD_NUM = "bank_card_num=";
}
