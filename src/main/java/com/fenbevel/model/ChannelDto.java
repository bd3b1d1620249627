package com.fenbevel.model;

import java.io.Serializable;

/**
 * A radio/TV channel handed between screens in a Bundle under "channel".
 * logo and bg hold absolute urls (BaseUrl/File/...); andoridurl is the Android live url, iosurl the second one.
 */
public class ChannelDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;//编号
	private String name;//频道名
	private String logo;//频道Logo
	private String bg;//背景
	private String andoridurl;//直播url(安卓)
	private String iosurl;//直播url(ios)
	private String note;//备注
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getBg() {
		return bg;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	public String getAndoridurl() {
		return andoridurl;
	}
	public void setAndoridurl(String andoridurl) {
		this.andoridurl = andoridurl;
	}
	public void setIosurl(String iosurl) {
		this.iosurl = iosurl;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
}
