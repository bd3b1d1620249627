package com.fenbevel.model;

/**
 * One home-banner item. types "2" is in-app content, "3" an external url; isdelete says which
 * screen opens ("1"-"4" news detail, "5" a vote page). id is the target id or url.
 */
public class Activiy {
	private String id;//目标编号或链接
	private String image;//图片
	private String index;//序号
	private String title;//标题
	private String ext_pic_joinid;//显示的标题
	private String types;//类型
	private String isdelete;//打开方式
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getExt_pic_joinid() {
		return ext_pic_joinid;
	}
	public void setExt_pic_joinid(String ext_pic_joinid) {
		this.ext_pic_joinid = ext_pic_joinid;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public String getIsdelete() {
		return isdelete;
	}
	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}
	
}
