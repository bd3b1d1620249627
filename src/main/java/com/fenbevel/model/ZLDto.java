package com.fenbevel.model;

/**
 * One row of a category list: a news item, a topic or a channel (then ch holds the channel).
 * img is an absolute url; types is the category name.
 */
public class ZLDto {
	private String id;//编号
	private String name;//名称
	private String img;//图片
	private String types;//类型
	private ChannelDto ch;//频道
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
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public ChannelDto getCh() {
		return ch;
	}
	public void setCh(ChannelDto ch) {
		this.ch = ch;
	}
	
}
