/*
 * Formats and parses timestamps with fixed patterns under Locale.ROOT, and measures the rounded
 * gap between two dates in days, hours or minutes. Each pattern has one shared static formatter
 * created when the class loads. The "now" methods read the current time and pass it to the
 * matching formatter.
 */
package com.jaltalin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Util class for date time.
 */
public class DateTimeUtil 
{

	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_YYYYMM = "yyyy-MM";
	public static final String DATE_FORMAT_YYYY = "yyyy";
	public static final String DATE_FORMAT_MM = "MM";
	
	
	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW,Locale.ROOT);
	static SimpleDateFormat yearMonthDateFormat = new SimpleDateFormat(DATE_FORMAT_YYYYMM,Locale.ROOT);
	static SimpleDateFormat yearDateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY,Locale.ROOT);
	static SimpleDateFormat monthDateFormat = new SimpleDateFormat(DATE_FORMAT_MM,Locale.ROOT);	
	static
	{
		// Only the full timestamp formatter is given this calendar explicitly; the other three
		// keep the one they were built with.
		simpleDateFormat.setCalendar(Calendar.getInstance(Locale.ROOT));
	}
	
	public static Date nowDate()
	{	
		return (Calendar.getInstance(Locale.ROOT)).getTime();
	}
	
	public static String now()
	{
		return simpleDateFormat.format((Calendar.getInstance(Locale.ROOT)).getTime());
	}
	
	public static String format(Date date)
	{
		return simpleDateFormat.format(date);
	}
	
	public static Date parseDate(String dateStr)
	{
		Date d;
		try {
			// Text that does not match yyyy-MM-dd HH:mm:ss prints a stack trace and returns null,
			// so callers must check for null.
			d = simpleDateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			d = null;
		}
		return d;
	}
	
	public static String nowYear()
	{
		return yearDateFormat.format((Calendar.getInstance(Locale.ROOT)).getTime());
	}
	
	public static String nowMonth()
	{
		return monthDateFormat.format((Calendar.getInstance(Locale.ROOT)).getTime());
	}
	
	public static String nowYearMonth()
	{
		return yearMonthDateFormat.format((Calendar.getInstance(Locale.ROOT)).getTime());
	}
	
	/**
	 * Computed in float and then cast to long; a day is 86,400,000 ms.
	 */
	static final long MILLIS_PER_DAY = ((long)(24.0f * 60.0f * 60.0f * 1000.0f));
	static final long MILLIS_PER_HOUR = ((long)(60.0f * 60.0f * 1000.0f));
	static final long MILLIS_PER_MINUTE = ((long)(60.0f * 1000.0f));
	
	public static int daysBetween(Date d1,Date d2)
	{
		long msDiff = d1.getTime() - d2.getTime();
		// Rounds to the nearest whole day. For example, 36 hours (129,600,000 ms) is 1.5 days and
		// gives 2. The result is positive when d1 is later.
		long daysDiff = Math.round(msDiff / ((double)MILLIS_PER_DAY));
		return (int)daysDiff;
	}
	
	public static int hoursBetween(Date d1,Date d2)
	{
		long msDiff = d1.getTime() - d2.getTime();
		// Rounds the same way as daysBetween, so 90 minutes gives 2, and the result is positive
		// when d1 is later.
		long hoursDiff = Math.round(msDiff / ((double)MILLIS_PER_HOUR));
		return (int)hoursDiff;
	}
		
	public static int minutesBetween(Date d1,Date d2)
	{
		// Unlike the two methods above, this is positive when d2 is later; for example, d2 being
		// 90 seconds after d1 gives 2.
		long msDiff = d2.getTime() - d1.getTime();
		long mDiff = Math.round(msDiff / ((double)MILLIS_PER_MINUTE));
		return (int)mDiff;
	}
}
