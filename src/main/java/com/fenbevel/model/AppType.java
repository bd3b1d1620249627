/*
 * Stores one child type entry as plain strings with getters and setters; at_fid is the only field
 * that refers to another record, and nothing here checks that it matches an AppFType id.
 */
package com.fenbevel.model;

public class AppType {

	private String at_id;//编号
	private String at_fid;//父编号（第一项编号）
	private String at_name;//型号名
	private String at_img;
	private String at_type;//类型（0：新闻；1：视频；2：直播）
	private String at_ctype;//内容类型（的类型编号  0：类目1：游戏）
	/**
	 * The text is kept whole: no splitting or trimming happens in this class, so "1,2,3" is
	 * returned exactly as set.
	 */
	private String at_content;//内容（多个内容逗号隔开）
	private String at_index;//点击率
	
	public String getAt_id() {
		return at_id;
	}
	public void setAt_id(String at_id) {
		this.at_id = at_id;
	}
	public String getAt_fid() {
		return at_fid;
	}
	public void setAt_fid(String at_fid) {
		this.at_fid = at_fid;
	}
	public String getAt_name() {
		return at_name;
	}
	public void setAt_name(String at_name) {
		this.at_name = at_name;
	}
	public String getAt_img() {
		return at_img;
	}
	public void setAt_img(String at_img) {
		this.at_img = at_img;
	}
	public String getAt_type() {
		return at_type;
	}
	public void setAt_type(String at_type) {
		this.at_type = at_type;
	}
	public String getAt_ctype() {
		return at_ctype;
	}
	public void setAt_ctype(String at_ctype) {
		this.at_ctype = at_ctype;
	}
	public String getAt_content() {
		return at_content;
	}
	public void setAt_content(String at_content) {
		this.at_content = at_content;
	}
	public String getAt_index() {
		return at_index;
	}
	public void setAt_index(String at_index) {
		this.at_index = at_index;
	}
}
