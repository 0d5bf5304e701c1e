/*
 * Luhn (mod 10) check for a card number given once to the constructor.
 */
package com.bm.brarozo.util;

/**
 * 银行卡号Luhn（模10）校验
 */
public class Luhn {
	private String cardNo;

	public Luhn(String cardNo) {
		this.cardNo = cardNo;
	}

	public boolean check() {
		// A null or empty string, or any string with a non-digit such as a space or dash, fails
		// before any digit is summed.
		if (cardNo == null || !cardNo.matches("[0-9]+")) {
			return false;
		}
		int sum = 0;
		// 从右往左，偶数位乘2，大于9减9
		for (int i = 0; i < cardNo.length(); i++) {
			int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		// Example: for "79927398713" the digits from the right give 3+2+7+7+9+6+7+4+9+9+7 = 70, so
		// the check passes.
		return sum % 10 == 0;
	}
}
