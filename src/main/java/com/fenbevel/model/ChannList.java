/*
 * Flattens a channel-topic row and its news-topic fields into one Serializable bean, with ctop_,
 * Ext_ and top_ fields side by side, each behind a plain getter and setter. Nothing ties the
 * groups together, so ctop_id and top_id, or ctop_isopen and Ext_ctop_isopen, can differ and must
 * each be set by the caller. Every field is a String and starts as null. Because the class is
 * Serializable and holds only Strings, an instance can travel inside the serialized topic list of
 * ChannelDtos.
 */
package com.fenbevel.model;

import java.io.Serializable;

public class ChannList implements Serializable {
	private String ctop_id;//编号
	private String ctop_title;//名称
	private String ctop_logo;//Logo
	private String ctop_index;//点击率
	private String ctop_focus;
	private String ctop_isopen;//是否打开|隐藏
	/**
	 * Ext_ctop_isopen and Ext_ctop_createdate are stored apart from ctop_isopen and
	 * ctop_createdate; no setter updates its partner, so filling only one side leaves the pair out
	 * of step.
	 */
	private String Ext_ctop_isopen;//是否打开|隐藏
	private String ctop_updatetime;
	
	private String Ext_chid;//频道编号
	private String ctop_createdate;//创建时间
	private String Ext_ctop_createdate;//创建时间
	private String Ext_ctop_iscomm;//是否支持评论
	
	private String top_id;//新闻主题编号
	private String top_title;//主题名称
	private String top_logo;//主题logo
	private String top_desc;//主题首页标志1 置顶 排序
	private String top_keyword;//关键字
	private String top_updatetime;//修改日期
	private String top_updatenote;//修改原因
	private String top_bg;//背景
	/**
	 * top_type is a free String; no check here limits it to the listed codes.
	 */
	private String top_type;//0:新闻；1：视频；2：直播
	
	
	
	public String getCtop_updatetime() {
		return ctop_updatetime;
	}
	public void setCtop_updatetime(String ctop_updatetime) {
		this.ctop_updatetime = ctop_updatetime;
	}
	public String getExt_ctop_isopen() {
		return Ext_ctop_isopen;
	}
	/**
	 * The parameter differs from the field Ext_ctop_isopen only in case, and Java names are
	 * case-sensitive, so the bare assignment writes the field; renaming the parameter to match the
	 * field would turn it into a self-assignment and the field would stay unchanged.
	 */
	public void setExt_ctop_isopen(String ext_ctop_isopen) {
		Ext_ctop_isopen = ext_ctop_isopen;
	}
	public String getCtop_isopen() {
		return ctop_isopen;
	}
	public void setCtop_isopen(String ctop_isopen) {
		this.ctop_isopen = ctop_isopen;
	}
	public String getCtop_index() {
		return ctop_index;
	}
	public void setCtop_index(String ctop_index) {
		this.ctop_index = ctop_index;
	}
	public String getCtop_focus() {
		return ctop_focus;
	}
	public void setCtop_focus(String ctop_focus) {
		this.ctop_focus = ctop_focus;
	}
	public String getCtop_logo() {
		return ctop_logo;
	}
	public void setCtop_logo(String ctop_logo) {
		this.ctop_logo = ctop_logo;
	}
	public String getExt_ctop_createdate() {
		return Ext_ctop_createdate;
	}
	public void setExt_ctop_createdate(String ext_ctop_createdate) {
		Ext_ctop_createdate = ext_ctop_createdate;
	}
	public String getExt_ctop_iscomm() {
		return Ext_ctop_iscomm;
	}
	public void setExt_ctop_iscomm(String ext_ctop_iscomm) {
		Ext_ctop_iscomm = ext_ctop_iscomm;
	}
	public String getCtop_createdate() {
		return ctop_createdate;
	}
	public void setCtop_createdate(String ctop_createdate) {
		this.ctop_createdate = ctop_createdate;
	}
	public String getCtop_title() {
		return ctop_title;
	}
	public void setCtop_title(String ctop_title) {
		this.ctop_title = ctop_title;
	}
	public String getCtop_id() {
		return ctop_id;
	}
	public void setCtop_id(String ctop_id) {
		this.ctop_id = ctop_id;
	}
	public String getExt_chid() {
		return Ext_chid;
	}
	
	public void setExt_chid(String ext_chid) {
		Ext_chid = ext_chid;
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
	public String getTop_type() {
		return top_type;
	}
	public void setTop_type(String top_type) {
		this.top_type = top_type;
	}
}
