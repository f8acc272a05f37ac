package com.dramelio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions. The server's dates are "yyyy-MM-dd HH:mm:ss" (local French time) and
 * "yyyy-MM-dd". A text that does not parse gives the current date, so callers keep "now".
 */
public class DateFormat {

	private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String SERVER_DATE = "yyyy-MM-dd";

	/**
	 * Date to the server format, e.g. "2016-05-20 20:30:00".
	 */
	public static String DateToString(Date date) {
		return new SimpleDateFormat(SERVER_DATE_TIME, Locale.FRANCE).format(date);
	}

	/**
	 * Hour of the date, e.g. "20:30".
	 */
	public static String HourToString(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(date);
	}

	/**
	 * Parses the server format "yyyy-MM-dd HH:mm:ss", the inverse of DateToString.
	 */
	public static Date StringToDate(String s) {
		return parse(s, SERVER_DATE_TIME);
	}

	/**
	 * Parses a server date and time, "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date getDate(String s) {
		return parse(s, SERVER_DATE_TIME);
	}

	/**
	 * Parses a server date without time, "yyyy-MM-dd".
	 */
	public static Date getDateSimple(String s) {
		return parse(s, SERVER_DATE);
	}

	/**
	 * Date shown in a form field, e.g. "20/05/2016".
	 */
	public static String toDisplay(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date);
	}

	private static Date parse(String s, String pattern) {
		if (s != null) {
			try {
				return new SimpleDateFormat(pattern, Locale.FRANCE).parse(s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new Date();
	}
}
