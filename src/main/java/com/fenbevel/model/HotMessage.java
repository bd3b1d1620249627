/*
 * Stores one hot-message entry as String fields plus a Long length, each through a plain getter
 * and setter with no checks or links between fields.
 */
package com.fenbevel.model;

/**
 * 	热点消息实体
 */
public class HotMessage {
	private String mes_id;//编号
	private String mes_title;//标题
	private String mes_type;//类型
	private String mes_uid;//用户编号
	private String mes_url;//视频地址或直播地址
	/**
	 * Boxed Long rather than long, so it starts as null and getMes_length can return null;
	 * unboxing that result into a long throws NullPointerException.
	 */
	private Long mes_length;
	
	/**
	 * Ext_mes_uid is kept apart from mes_uid; setting one does not change the other.
	 */
	private String Ext_mes_uid;
	private String Ext_mes_date;//发布时间
	private String Ext_mes_pic;//头像
	/**
	 * Uses the msg_ prefix unlike the mes_ fields, and its accessors follow that name as
	 * getMsg_chid and setMsg_chid.
	 */
	private String msg_chid;//渠道编号
	
	
	public String getExt_mes_date() {
		return Ext_mes_date;
	}

	public void setExt_mes_date(String ext_mes_date) {
		Ext_mes_date = ext_mes_date;
	}

	public String getExt_mes_uid() {
		return Ext_mes_uid;
	}

	public void setExt_mes_uid(String ext_mes_uid) {
		Ext_mes_uid = ext_mes_uid;
	}

	public String getExt_mes_pic() {
		return Ext_mes_pic;
	}

	public void setExt_mes_pic(String ext_mes_pic) {
		Ext_mes_pic = ext_mes_pic;
	}

	public String getMes_id() {
		return mes_id;
	}

	public void setMes_id(String mes_id) {
		this.mes_id = mes_id;
	}

	public String getMes_title() {
		return mes_title;
	}

	public void setMes_title(String mes_title) {
		this.mes_title = mes_title;
	}

	public String getMes_url() {
		return mes_url;
	}

	public void setMes_url(String mes_url) {
		this.mes_url = mes_url;
	}

	public Long getMes_length() {
		return mes_length;
	}

	public void setMes_length(Long mes_length) {
		this.mes_length = mes_length;
	}

	public String getMes_type() {
		return mes_type;
	}

	public void setMes_type(String mes_type) {
		this.mes_type = mes_type;
	}

	public String getMes_uid() {
		return mes_uid;
	}

	public void setMes_uid(String mes_uid) {
		this.mes_uid = mes_uid;
	}

	public String getMsg_chid() {
		return msg_chid;
	}

	public void setMsg_chid(String msg_chid) {
		this.msg_chid = msg_chid;
	}
	
	
}
