package com.fenbevel.model;

/**
 * One day in the date strip of the programme list: date "yyyy-MM", day "dd" and datetime
 * "yyyy-MM-dd" (the request parameter); focus marks the chosen day.
 */
public class DateDay {
	private String date;//年月
	private String day;//日
	private String datetime;//日期
	private boolean focus;//是否选中
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public boolean isFocus() {
		return focus;
	}
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
	
}
