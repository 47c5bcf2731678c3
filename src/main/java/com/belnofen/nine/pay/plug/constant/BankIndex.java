/*
 * Maps a free-text bank name to a two-digit code from a fixed table of 51 entries, which is filled
 * once when the class loads. The lookup asks whether the given name contains a table name as a
 * substring, so a longer text such as a branch name still matches. Any name that matches nothing
 * gets "52".
 */
package com.belnofen.nine.pay.plug.constant;

import java.util.HashMap;
import java.util.Map;

public class BankIndex {

	private static Map<String, String> bankIndex = new HashMap<String, String>();
	static {
		bankIndex.put("01", "工商银行");
		bankIndex.put("02", "建设银行");
		bankIndex.put("03", "中国银行");
		bankIndex.put("04", "农业银行");
		bankIndex.put("05", "交通银行");
		bankIndex.put("06", "招商银行");
		bankIndex.put("07", "中信银行");
		bankIndex.put("08", "上海浦东发展银行");
		bankIndex.put("09", "兴业银行");
		bankIndex.put("10", "民生银行");
		bankIndex.put("11", "光大银行");
		bankIndex.put("12", "平安银行");
		bankIndex.put("13", "华夏银行");
		bankIndex.put("14", "北京银行");
		bankIndex.put("15", "广发银行");
		bankIndex.put("16", "上海银行");
		bankIndex.put("17", "江苏银行");
		bankIndex.put("18", "恒丰银行");
		bankIndex.put("19", "北京农村商业银行");
		bankIndex.put("20", "重庆农村商业银行");
		bankIndex.put("21", "渤海银行");
		bankIndex.put("22", "上海农村商业银行");
		bankIndex.put("23", "浙商银行");
		bankIndex.put("24", "南京银行");
		bankIndex.put("25", "广州农村商业银行");
		bankIndex.put("26", "汇丰银行");
		bankIndex.put("27", "宁波银行");
		bankIndex.put("28", "徽商银行");
		bankIndex.put("29", "杭州银行");
		bankIndex.put("30", "天津银行");
		bankIndex.put("31", "盛京银行");
		bankIndex.put("32", "广州银行");
		bankIndex.put("33", "哈尔滨银行");
		bankIndex.put("34", "大连银行");
		bankIndex.put("35", "成都农村商业银行");
		bankIndex.put("36", "吉林银行");
		bankIndex.put("37", "江南农村商业银行");
		bankIndex.put("38", "包商银行");
		bankIndex.put("39", "成都银行");
		bankIndex.put("40", "东亚银行");
		bankIndex.put("41", "渣打银行");
		bankIndex.put("42", "龙江银行");
		bankIndex.put("43", "天津农村商业银行");
		bankIndex.put("44", "东莞农村商业银行");
		bankIndex.put("45", "汉口银行");
		bankIndex.put("46", "佛山顺德农村商业银行");
		bankIndex.put("47", "昆仑银行");
		bankIndex.put("48", "花旗银行");
		bankIndex.put("49", "重庆银行");
		bankIndex.put("50", "东莞银行");
		bankIndex.put("51", "邮政储蓄");

	}

	/**
	 * The short alias is checked first and mapped straight to "08", because the table stores that
	 * bank's longer full name, which the alias does not contain. Null and empty names return "52"
	 * before the loop, which would otherwise throw on indexOf. HashMap iteration order is
	 * unspecified, so a name that contains two table names may get either code.
	 */
	public static String getBankIndex(String bankName) {
		if ("浦发银行".equals(bankName)) {
			return "08";
		} else if (bankName == null || "".equals(bankName)) {
			return "52";
		}
		for (Map.Entry<String, String> entry : bankIndex.entrySet()) {
			String bankIndex = entry.getKey();
			String bankNameTemp = entry.getValue();
			if (bankName.indexOf(bankNameTemp) >= 0) {
				return bankIndex;
			}
		}
		return "52";
	}

	public static void main(String[] args) {

	}
}
