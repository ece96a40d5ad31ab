/*
 * Parses a short date with the default locale set to US and expects null rather than an exception
 * for non-dates.
 */
package com.galtalix.utils.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** 短格式日期解析 */
public class DateParserShortTest {

	@Test
	public void parsesShortDateNullOnGarbage() {
		Locale old = Locale.getDefault();
		// US short form reads month/day/year, so "3/15/24" is 15 March 2024. The finally block
		// restores the locale for other tests.
		Locale.setDefault(Locale.US);
		try {
			Calendar c = new DateParserShort().parse("3/15/24");
			assertEquals(2024, c.get(Calendar.YEAR));
			assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
			assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
			assertNull(new DateParserShort().parse("not a date"));
		} finally {
			Locale.setDefault(old);
		}
	}
}
