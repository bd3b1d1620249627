/*
 * Groups a top-level type record with its child AppType entries; the class only stores and returns
 * values, so building the tree is left to whoever fills chlist.
 */
package com.fenbevel.model;

import java.util.List;

/**
 * 	型号类型
 */
public class AppFType {
	private String aft_id;//编号
	private String aft_name;//型号名
	private String aft_img;
	private String aft_type;//类型（0：新闻；1：视频；2：直播）
	private String aft_index;//点击率
	/**
	 * setChlist keeps the caller's list reference and getChlist hands back that same list, so
	 * changes made through either side show up here; null means no children were set.
	 */
	private List<AppType> chlist;//子类型
	
	public String getAft_id() {
		return aft_id;
	}
	public void setAft_id(String aft_id) {
		this.aft_id = aft_id;
	}
	public String getAft_name() {
		return aft_name;
	}
	public void setAft_name(String aft_name) {
		this.aft_name = aft_name;
	}
	public String getAft_img() {
		return aft_img;
	}
	public void setAft_img(String aft_img) {
		this.aft_img = aft_img;
	}
	public String getAft_type() {
		return aft_type;
	}
	public void setAft_type(String aft_type) {
		this.aft_type = aft_type;
	}
	public String getAft_index() {
		return aft_index;
	}
	public void setAft_index(String aft_index) {
		this.aft_index = aft_index;
	}
	public List<AppType> getChlist() {
		return chlist;
	}
	public void setChlist(List<AppType> chlist) {
		this.chlist = chlist;
	}
	
	
}
