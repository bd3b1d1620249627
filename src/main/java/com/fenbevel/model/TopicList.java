package com.fenbevel.model;

/**
 * One topic of a home-page column, filled by Gson: the field names are the JSON keys.
 * Img is a file name under BaseUrl/File/.
 */
public class TopicList {
	private String ID;//编号
	private String Name;//名称
	private String Desc;//描述
	private String Img;//图片
	public String getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public String getDesc() {
		return Desc;
	}
	public String getImg() {
		return Img;
	}
	
}
