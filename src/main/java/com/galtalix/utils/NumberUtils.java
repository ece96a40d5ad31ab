/*
 * Rounds and formats amounts through a BigDecimal built from the double's decimal text, so 2.345
 * rounds to 2.35 instead of being misread from its binary form.
 */
package com.galtalix.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具
 */
public class NumberUtils {

	/** 金额保留两位小数（四舍五入） */
	public static double toLegalDouble(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** 显示用：去掉末尾的0，如6.0显示为6，6.50显示为6.5 */
	public static String toDoubleView(double value) {
		// toPlainString avoids scientific notation: 100.0 strips to 1E+2 but is displayed as
		// "100".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
