/*
 * Holds one comment record as plain mutable strings: each private field has a matching getter and
 * setter that store and return the value unchanged, with no validation, defaults or links between
 * fields, so every field stays null until its setter is called.
 */
package com.fenbevel.model;

public class AComment {
	private String com_id;	//编号
	private String com_newid;	//文章编号
	private String com_uid;	//作者编号
	private String com_title;	//内容
	
	/**
	 * The Ext_ fields are separate values from com_uid and the others; nothing here copies or
	 * derives one from another, so a caller must set each itself.
	 */
	private String Ext_com_date;
	private String Ext_com_uid;
	private String flood;
	private String Ext_photo;
	
	
	public String getExt_photo() {
		return Ext_photo;
	}
	public void setExt_photo(String ext_photo) {
		Ext_photo = ext_photo;
	}
	public String getExt_com_uid() {
		return Ext_com_uid;
	}
	public void setExt_com_uid(String ext_com_uid) {
		Ext_com_uid = ext_com_uid;
	}
	public String getExt_com_date() {
		return Ext_com_date;
	}
	public void setExt_com_date(String ext_com_date) {
		Ext_com_date = ext_com_date;
	}
	public String getCom_id() {
		return com_id;
	}
	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}
	public String getCom_title() {
		return com_title;
	}
	public void setCom_title(String com_title) {
		this.com_title = com_title;
	}
	public String getCom_newid() {
		return com_newid;
	}
	public void setCom_newid(String com_newid) {
		this.com_newid = com_newid;
	}
	public String getCom_uid() {
		return com_uid;
	}
	public void setCom_uid(String com_uid) {
		this.com_uid = com_uid;
	}
	public String getFlood() {
		return flood;
	}
	public void setFlood(String flood) {
		this.flood = flood;
	}
}
