/*
 * Parses "key=value&key=value" strings into maps, checks an MD5 signature on them, and rewrites
 * one parameter in a URL. analyze splits the text with getMapFromSourceString and verifies the
 * signature through MD5Utils. analyzeWithMd5 parses through getMapFromRequestString, which first
 * passes the text through the length check in getSourceString.
 */
package com.belnofen.nine.pay.plug.utils;

import com.belnofen.nine.pay.plug.secure.MD5Utils;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {

	/**
	 * 获取键值对
	 * 
	 * @param sourceText
	 *            待分解的文字
	 * @param strHmacKey
	 *            Hmac密匙
	 * @param listName
	 *            值中可能含有"="的字段名
	 * @return 键值对
	 */
	public static Map<String, String> analyzeWithMd5(String sourceText,
			String strHmacKey, String listName) {
		if (sourceText == null) {
			return null;
		}
		return getMapFromRequestString(sourceText, listName);
	}

	/**
	 * 获取键值对并校验签名
	 * 
	 * @param sourceText
	 *            待分解的文字
	 * @param strMd5Key
	 *            签名字段名
	 * @param strKey
	 *            签名密匙
	 * @return 键值对，校验失败时返回空
	 */
	public static Map<String, String> analyze(String sourceText,
			String strMd5Key, String strKey) {
		Map<String, String> map = null;
		if (sourceText == null) {
			return null;
		}
		map = getMapFromSourceString(sourceText);

		if (map != null) {
			String strHmac = map.get(strMd5Key);
			// The signed text is the source with the "&sign=" field removed, e.g.
			// "a=1&b=2&sign=XYZ" becomes "a=1&b=2". It is hashed with strKey and compared with the
			// received value, and a missing or differing value makes the whole result null.
			String strSrc = sourceText.replace("&sign=" + strHmac, "");
			if (strHmac == null
					|| !strHmac.equals(MD5Utils.getSecureStr(strSrc, strKey))) {
				map = null;
			}
		}
		return map;
	}

	/**
	 * 从请求字段中获取Md5算法原串
	 * 
	 * @param requestString
	 *            请求字符串
	 * @return 请求字符串，长度不足时返回空
	 */
	public static String getSourceString(String requestString) {
		// Texts of 39 characters or fewer are rejected; longer ones are returned unchanged.
		if (requestString == null || requestString.length() <= 39) {
			return null;
		}
		return requestString;
	}

	/**
	 * 从请求字段中获取Md5算法串
	 * 
	 * @param requestString
	 *            请求字符串
	 * @return Md5算法串
	 */
	public static String getMD5String(String requestString) {
		if (requestString == null || requestString.length() <= 33) {
			return null;
		}
		// The last 32 characters are taken, e.g. a 40-character request yields characters 8 to 39.
		return requestString.substring(requestString.length() - 32,
				requestString.length());
	}

	/**
	 * 从请求字段中获取HashMap
	 * 
	 * @param requestString
	 *            请求字符串
	 * @return HashMap，解析失败是返回空
	 */
	public static Map<String, String> getMapFromRequestString(
			String requestString, String listName) {
		Map<String, String> map = null;
		if (requestString == null || requestString.length() <= 41
				|| !requestString.contains("=")) {
			return null;
		}

		// The check above (more than 41 characters) is stricter than the one in getSourceString
		// (more than 39), so sourceString is never null here.
		String sourceString = getSourceString(requestString);
		
		String[] keyValues = sourceString.split("&");
		
		map = new HashMap<String, String>();

		for (String string : keyValues) {
			// the value of this field may itself contain "=", so split only at the first one
			if (string.contains(listName)) {
				int sep = string.indexOf("=");
				map.put(string.substring(0, sep), string.substring(sep + 1));
				continue;
			}

			// Other fields keep only the text between the first and second "=", and fields with no
			// value after "=" are left out of the map.
			String[] temp = string.split("=");
			if (temp.length > 1) {
				map.put(temp[0], temp[1]);
			}
		}

		return map;
	}

	/**
	 * 从请求字段中获取HashMap
	 * 
	 * @param requestString
	 *            请求字符串
	 * @return HashMap，解析失败是返回空
	 */
	public static Map<String, String> getMapFromString(String requestString,
			String split) {
		Map<String, String> map = null;
		if (requestString.isEmpty() || split.isEmpty()) {
			return map;
		}

		// split is a regular expression for String.split, and fields without a value map to an
		// empty string, e.g. "a=1;b" split on ";" gives a=1 and b="".
		String[] keyValues = requestString.split(split);
		map = new HashMap<String, String>();
		String[] temp;
		for (String string : keyValues) {
			temp = string.split("=");
			if (temp.length > 1) {
				map.put(temp[0], temp[1]);
			} else {
				map.put(temp[0], "");
			}
		}

		return map;
	}

	/**
	 * 从请求字段中获取HashMap
	 * 
	 * @param sourceString
	 *            请求字符串
	 * @return HashMap，解析失败是返回空
	 */
	public static Map<String, String> getMapFromSourceString(
			String sourceString) {
		Map<String, String> map = null;
		if (sourceString == null || sourceString.length() <= 3
				|| !sourceString.contains("=")) {
			return null;
		}

		String[] keyValues = sourceString.split("&");
		map = new HashMap<String, String>();

		for (String string : keyValues) {
			String[] temp = string.split("=");
			// Unlike the other parsers, a single field without a value, such as "a=1&b", makes the
			// whole result null; double quotes are stripped from values.
			if (temp.length <= 1) {
				return null;
			}
			map.put(temp[0], temp[1].replace("\"", ""));
		}

		return map;
	}

	/**
	 * 替换URL中的参数
	 * 
	 * @param sourceText
	 *            整个URL地址
	 * @param getArgu
	 *            要替换的参数名称
	 * @param strDst
	 *            要替换的参数
	 * @return 替换后的结果
	 */
	public static String replaceGetArgu(String sourceText, String getArgu,
			String strDst) {
		int index = sourceText.indexOf(getArgu);
		StringBuffer sbRet = new StringBuffer();
		// The prefix runs through the end of the first match of getArgu, so getArgu should end
		// where the value starts. For example, "x?a=1&b=2" with "a=" and "9" gives "x?a=9&b=2",
		// with the old value skipped up to its following "&".
		sbRet.append(sourceText.substring(0, getArgu.length() + index));
		sbRet.append(strDst);
		int strAf = sourceText.substring(index).indexOf("&");
		// the replaced parameter may be the last one, with nothing after it
		if (strAf >= 0) {
			String strA = sourceText.substring(index).substring(strAf);
			sbRet.append(strA);
		}
		return sbRet.toString();
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 *            需要判断的字符串
	 * @return 是：true，否：false
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		}
		return false;
	}
}
