/*
 * Holds one channel with its topic list; the fields are plain Strings plus a List of ChannList,
 * each reached through a getter and setter that store and return the value unchanged.
 */
package com.fenbevel.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable together with the List of ChannList it holds.
 */
public class ChannelDtos implements Serializable{
	private String ch_id;//编号
	private String ch_name;//频道名
	private String ch_logo;//频道Logo
	private String ch_note;//备注
	private String ch_isdelete;//删除标志
	/**
	 * The field name starts with a capital letter, yet the accessor pair getTopicList/setTopicList
	 * gives JavaBeans tools the property name topicList; setTopicList keeps the caller's list
	 * reference, so later changes to that list show through getTopicList, and it is null until
	 * set.
	 */
	private List<ChannList> TopicList;
	private String ch_logo1;
	private String ch_liveurl;//直播视频url
	private String ch_liveurl1;
	
	
	
	public String getCh_liveurl1() {
		return ch_liveurl1;
	}
	public void setCh_liveurl1(String ch_liveurl1) {
		this.ch_liveurl1 = ch_liveurl1;
	}
	public String getCh_liveurl() {
		return ch_liveurl;
	}
	public void setCh_liveurl(String ch_liveurl) {
		this.ch_liveurl = ch_liveurl;
	}
	public String getCh_logo1() {
		return ch_logo1;
	}
	public void setCh_logo1(String ch_logo1) {
		this.ch_logo1 = ch_logo1;
	}
	public String getCh_note() {
		return ch_note;
	}
	public void setCh_note(String ch_note) {
		this.ch_note = ch_note;
	}
	public String getCh_logo() {
		return ch_logo;
	}
	public void setCh_logo(String ch_logo) {
		this.ch_logo = ch_logo;
	}
	public String getCh_name() {
		return ch_name;
	}
	public void setCh_name(String ch_name) {
		this.ch_name = ch_name;
	}
	public String getCh_isdelete() {
		return ch_isdelete;
	}
	public void setCh_isdelete(String ch_isdelete) {
		this.ch_isdelete = ch_isdelete;
	}
	public String getCh_id() {
		return ch_id;
	}
	public void setCh_id(String ch_id) {
		this.ch_id = ch_id;
	}
	public List<ChannList> getTopicList() {
		return TopicList;
	}
	public void setTopicList(List<ChannList> topicList) {
		TopicList = topicList;
	}
	
}
