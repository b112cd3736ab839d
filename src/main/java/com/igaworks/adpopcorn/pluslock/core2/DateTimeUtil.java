/*
 * Provides shared date and time helpers: a lazily created singleton whose calendar-based getters
 * read one static Calendar snapshot, plus stateless parsing, formatting and tick conversion. Each
 * getInstance call replaces that snapshot with the current time. So getMonth, getDayOfMonth,
 * getAmPm and getDayOfWeekName describe the moment of the latest getInstance call. Using them on
 * an instance made with new before any getInstance call hits a null calendar.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
	private static DateTimeUtil instance;
	private static Calendar calendar;

	public static DateTimeUtil getInstance() {
		if (instance == null) {
			instance = new DateTimeUtil();
		}

		calendar = Calendar.getInstance();
		
		return instance;
	}

	// .NET ticks (100 ns units since 0001-01-01) to Unix epoch milliseconds
	public long ticksToMillis(long ticks) {
		return (ticks - 621355968000000000L) / 10000;
	}

	/**
	 * Returns true only when to is strictly later than from at minute precision; equal times, an
	 * unparsable string or a null argument all give false.
	 */
	public boolean isAfter(String from, String to) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date start = null;
		Date end = null;

		try {
			start = formatter.parse(from);
			end = formatter.parse(to);
			if (end.after(start)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public long getTimeInMillis()
	{
		return calendar.getTimeInMillis();
	}
	
	public String formatTime(long timeInMillis) {
		Date currentDate = new Date(timeInMillis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(currentDate);
	}

	public String getMonth() {
		// MONTH is zero-based, so one is added before padding: 3 becomes "03", 11 stays "11".
		int month = calendar.get(Calendar.MONTH) + 1;
		return month < 10 ? "0" + month : "" + month;
	}

	public String getDayOfMonth() {
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		return date < 10 ? "0" + date : "" + date;
	}

	public int getAmPmIndex() {
		//AM_PM
		return calendar.get(Calendar.AM_PM);
	}

	public String getAmPm() {
		return getAmPmIndex() == Calendar.AM ? "AM" : "PM";
	}

	public String getDayOfWeekName() {
		int idx = calendar.get(Calendar.DAY_OF_WEEK);

		String ret = "";
		switch (idx) {
		case Calendar.SUNDAY: ret = "SUN"; break;
		case Calendar.MONDAY: ret = "MON"; break;
		case Calendar.TUESDAY: ret = "TUE"; break;
		case Calendar.WEDNESDAY: ret = "WED"; break;
		case Calendar.THURSDAY: ret = "THU"; break;
		case Calendar.FRIDAY: ret = "FRI"; break;
		case Calendar.SATURDAY: ret = "SAT"; break;
		}

		return ret;
	}
}
