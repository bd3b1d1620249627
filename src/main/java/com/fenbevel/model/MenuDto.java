package com.fenbevel.model;

/**
 * One programme-schedule (节目单) entry of a channel.
 * times is "HH:mm-HH:mm"; stime and etime are the start and end times.
 */
public class MenuDto {
	private String id;//编号
	private String title;//节目名
	private String anchor;//主持人
	private String times;//时间段
	private String up;//顶
	private String down;//踩
	private String currstr;//当前话题
	private String stime;//开始时间
	private String etime;//结束时间
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAnchor() {
		return anchor;
	}
	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getUp() {
		return up;
	}
	public void setUp(String up) {
		this.up = up;
	}
	public void setDown(String down) {
		this.down = down;
	}
	public String getCurrstr() {
		return currstr;
	}
	public void setCurrstr(String currstr) {
		this.currstr = currstr;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	
}
