/*
 * A plain mutable holder for a scheduled message. Every value is a string, so the time must be
 * parsed before it is compared or added to.
 */
package com.quareVel;

/**
 * Holder for one scheduled message, mirroring the schedule columns. Time is epoch seconds as text.
 */
public class ScheduleMessageObject {

	private String scheduleID;
	private String title;
	private String message;
	/**
	 * Epoch seconds as text, such as "1400000000"; multiply by 1000 for a Date or for
	 * DateTimeUtils, which take milliseconds.
	 */
	private String time;
	/**
	 * The occurrence is stored as given; nothing here interprets it.
	 */
	private String occurrence;

	public ScheduleMessageObject(String scheduleID, String title,
			String message, String time, String occurrence) {
		this.scheduleID = scheduleID;
		this.title = title;
		this.message = message;
		this.time = time;
		this.occurrence = occurrence;
	}

	public String getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(String scheduleID) {
		this.scheduleID = scheduleID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOccurrence() {
		return occurrence;
	}

	public void setOccurrence(String occurrence) {
		this.occurrence = occurrence;
	}
}
