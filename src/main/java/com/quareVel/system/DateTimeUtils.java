/*
 * A lazily built single instance formats millisecond times, either as an absolute date and time or
 * as how long ago.
 */
package com.quareVel.system;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Display texts for epoch times given in milliseconds.
 */
public class DateTimeUtils {

	private static DateTimeUtils instance;
	private Context context;

	private DateTimeUtils(Context context) {
		this.context = context;
	}

	public static DateTimeUtils getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared instance does not hold an activity;
			// creation is not synchronized.
			instance = new DateTimeUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Date and time in the device's formats, e.g. "Jan 5, 2015 8:30 PM".
	 */
	public String getDateTime(long millis) {
		Date date = new Date(millis);
		return DateFormat.getMediumDateFormat(context).format(date) + " "
				+ DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * How long ago, e.g. "just now", "5 min ago", "3 hours ago", "2 days ago".
	 */
	public String getTimeDiffString(long millis) {
		// Whole minutes, rounded down; a time in the future gives a negative count and therefore
		// "just now".
		long minutes = (System.currentTimeMillis() - millis) / DateUtils.MINUTE_IN_MILLIS;
		if (minutes < 1) {
			return "just now";
		}
		if (minutes < 60) {
			return minutes + " min ago";
		}
		// For example, 150 minutes gives 2 hours and 49 hours gives 2 days, each rounded down.
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + (hours == 1 ? " hour ago" : " hours ago");
		}
		long days = hours / 24;
		return days + (days == 1 ? " day ago" : " days ago");
	}
}
