/*
 * Offers two stateless checks: a Luhn checksum for card numbers of 12 to 19 digits, and a weighted
 * mod-11 check character for 18-character ID numbers.
 */
package com.belnofen.nine.pay.plug.utils;

/**
 * 银行卡号（Luhn校验）与18位身份证号校验
 */
public class VerifyIdCard {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean checkBankCard(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		// n counts from the rightmost digit, and every second digit is doubled with 9 taken off
		// when it passes 9, so 7 becomes 14 and then 5.
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = cardNo.charAt(i) - '0';
			if (n % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	public static boolean verify(String idNo) {
		if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
		}
		// A weighted sum of 23 gives 23 % 11 = 1, so the last character must be '0'; a lowercase x
		// passes as X.
		return Character.toUpperCase(idNo.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
