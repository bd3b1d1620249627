package com.fenbevel.model;

/**
 * A topic (album) as the screens show it, built from several replies and from Load.xml.
 * img is an absolute url in some sources and a bare file name in others.
 */
public class TopicDto {
	private String id;//编号
	private String name;//名称
	private String img;//Logo
	private String note;//描述
	private String bgimg;//背景
	private String iscom;//是否支持评论
	private String createtime;//创建时间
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
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getBgimg() {
		return bgimg;
	}
	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}
	public void setIscom(String iscom) {
		this.iscom = iscom;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
}
