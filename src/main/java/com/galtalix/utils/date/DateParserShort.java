/*
 * Parses short-style date strings into Calendar objects, returning null on failure.
 */
package com.galtalix.utils.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateParserShort extends DateParser {

    public Calendar parse(String strDate) {
        // The accepted format follows the JVM's default locale, so the same string may parse
        // differently elsewhere.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        Date d = null;
        try {
            d = df.parse(strDate);
        } catch (ParseException e1) {
        	return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }
}
