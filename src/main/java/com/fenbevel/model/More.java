/*
 * Describes one topic with its settings and counters, plus Ext_ fields for a follow flag and
 * alternate forms of the date, open and comment fields. Every field is a String with a plain
 * getter and setter, nothing is validated, and no method derives one field from another, so
 * top_isopen and Ext_top_isopen or top_createdate and Ext_top_createdate hold whatever each setter
 * was last given.
 */
package com.fenbevel.model;

public class More {
	private String top_id;//编号
	private String top_title; //名称
	private String top_logo;//Logo
	private String top_desc;//描述
	private String top_createdate;//创建时间
	private String top_iscomm;//是否支持评论
	/**
	 * Counters and the sort key are Strings, so no arithmetic or range check happens here, and
	 * ordering them as text would put "10" before "9".
	 */
	private String top_click;//点击量
	private String top_focus;//关注
	private String top_istop;//是否是置顶消息
	private String top_index;//排序
	/**
	 * The code does not restrict top_isopen to 0 or 1; any string, including null, is stored.
	 */
	private String top_isopen;//是否打开|隐藏（0：打开，1：隐藏）
	private String top_keyword;//关键字
	private String top_updatetime;//修改日期
	private String top_updatenote;//修改原因
	private String top_bg;//背景
	private String top_type;//0:新闻；1：视频；2：直播

	/**
	 * Ext_type is filled independently of the topic fields; nothing here sets it, so it stays null
	 * unless a caller supplies the follow state.
	 */
	private String Ext_type;//是否关注：0：否；1：是
	private String Ext_top_createdate;//创建时间
	private String Ext_top_updatetime;//修改时间
	private String Ext_top_isopen;//是否打开|隐藏（0：打开，1：隐藏）
	
	private String Ext_top_iscomm;//是否支持评论
	
	public String getExt_top_iscomm() {
		return Ext_top_iscomm;
	}
	/**
	 * The parameter name differs from the field Ext_top_iscomm only by case, so the unqualified
	 * assignment reaches the field; giving the parameter the field's exact name would make it
	 * assign to itself and leave the field null.
	 */
	public void setExt_top_iscomm(String ext_top_iscomm) {
		Ext_top_iscomm = ext_top_iscomm;
	}
	public String getExt_top_isopen() {
		return Ext_top_isopen;
	}
	public void setExt_top_isopen(String ext_top_isopen) {
		Ext_top_isopen = ext_top_isopen;
	}
	public String getExt_top_updatetime() {
		return Ext_top_updatetime;
	}
	public void setExt_top_updatetime(String ext_top_updatetime) {
		Ext_top_updatetime = ext_top_updatetime;
	}
	public String getExt_top_createdate() {
		return Ext_top_createdate;
	}
	public void setExt_top_createdate(String ext_top_createdate) {
		Ext_top_createdate = ext_top_createdate;
	}
	public String getExt_type() {
		return Ext_type;
	}
	public void setExt_type(String ext_type) {
		Ext_type = ext_type;
	}
	public String getTop_id() {
		return top_id;
	}
	public void setTop_id(String top_id) {
		this.top_id = top_id;
	}
	public String getTop_title() {
		return top_title;
	}
	public void setTop_title(String top_title) {
		this.top_title = top_title;
	}
	public String getTop_logo() {
		return top_logo;
	}
	public void setTop_logo(String top_logo) {
		this.top_logo = top_logo;
	}
	public String getTop_desc() {
		return top_desc;
	}
	public void setTop_desc(String top_desc) {
		this.top_desc = top_desc;
	}
	public String getTop_createdate() {
		return top_createdate;
	}
	public void setTop_createdate(String top_createdate) {
		this.top_createdate = top_createdate;
	}
	public String getTop_iscomm() {
		return top_iscomm;
	}
	public void setTop_iscomm(String top_iscomm) {
		this.top_iscomm = top_iscomm;
	}
	public String getTop_click() {
		return top_click;
	}
	public void setTop_click(String top_click) {
		this.top_click = top_click;
	}
	public String getTop_focus() {
		return top_focus;
	}
	public void setTop_focus(String top_focus) {
		this.top_focus = top_focus;
	}
	public String getTop_istop() {
		return top_istop;
	}
	public void setTop_istop(String top_istop) {
		this.top_istop = top_istop;
	}
	public String getTop_keyword() {
		return top_keyword;
	}
	public void setTop_keyword(String top_keyword) {
		this.top_keyword = top_keyword;
	}
	public String getTop_updatetime() {
		return top_updatetime;
	}
	public void setTop_updatetime(String top_updatetime) {
		this.top_updatetime = top_updatetime;
	}
	public String getTop_updatenote() {
		return top_updatenote;
	}
	public void setTop_updatenote(String top_updatenote) {
		this.top_updatenote = top_updatenote;
	}
	public String getTop_bg() {
		return top_bg;
	}
	public void setTop_bg(String top_bg) {
		this.top_bg = top_bg;
	}
	public String getTop_isopen() {
		return top_isopen;
	}
	public void setTop_isopen(String top_isopen) {
		this.top_isopen = top_isopen;
	}
	public String getTop_index() {
		return top_index;
	}
	public void setTop_index(String top_index) {
		this.top_index = top_index;
	}
	public String getTop_type() {
		return top_type;
	}
	public void setTop_type(String top_type) {
		this.top_type = top_type;
	}
}
