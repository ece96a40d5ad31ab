/*
 * Declares the contract for turning a date string into a Calendar.
 */
package com.galtalix.utils.date;

import java.util.Calendar;

public abstract class DateParser {
    public abstract Calendar parse(String date);
}
