/*
 * Integer command codes, one per request type, all between 6001 and 6022; ERROR_TIME_OUT is
 * negative, so it never collides with them.
 */
package com.belnofen.nine.pay.plug.constant;

public class CmdConst {
	public static final int ERROR_TIME_OUT = -1;
	/**
	 * The numbering has gaps, such as 6006, 6007 and 6012, so check the existing values before
	 * adding a new command.
	 */
	public static final int CMD_GET_SERVER_PUBLICKEY = 6001;
	public static final int CMD_CHECK_MER_KEY = 6002;
	public static final int CMD_SEND_MOBILEINFO = 6003;
	public static final int CMD_GET_3_PUBLICKEY = 6004;
	public static final int CMD_GAIN_POSTION = 6005;
	public static final int CMD_SURPORT_BANKS = 6008;
	public static final int CMD_PREORDER_SMS = 6009;
	public static final int CMD_RESEND_SMS = 6010;
	public static final int CMD_CONFIRM_ORDER = 6011;
	public static final int CMD_GET_BIND_BANKS = 6013;
	public static final int CMD_UNBIND_BANK = 6014;

	public static final int CMD_SUBMIT_ORDER = 6017;
	public static final int CMD_QUERY_CARDBIN = 6018;
	public static final int CMD_QUERY_UNSIGN = 6019;

	/** 卡签约 */
	public static final int CMD_SIGN = 6020;
	public static final int CMD_GET_MONEY = 6021;

	public static final int CMD_VALID_MONEY = 6022;

}
