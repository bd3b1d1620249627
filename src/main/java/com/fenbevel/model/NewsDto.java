/*
 * Holds one news item with text fields, counts kept as Strings and a Boolean flag, all reached
 * through plain getters and setters with no checks or links between fields.
 */
package com.fenbevel.model;

public class NewsDto {
	/**
	 * Field names start with a capital letter; JavaBeans tools name properties from the accessors,
	 * so getTitle gives title, while getID gives ID because both leading letters are upper case.
	 */
	private String ID;
	private String Uid; //发布者编号
	private String Types;
	
	
	private String Ext_uid ;//作者编号
	private String Ext_photo;
	
	private String Title;
	private String Img;
	private String Createdate;
	private String Content;
	private String IsCom;
	/**
	 * ZanCcount and ComCount are text, so no counting or overflow handling happens here; adding to
	 * them needs parsing first.
	 */
	private String ZanCcount;
	private String ComCount;
	private String News_img;
	
	/**
	 * Boxed Boolean starts as null, so getIsFovous can return null as well as true or false; using
	 * it directly in an if condition then throws NullPointerException.
	 */
	private Boolean IsFovous;
	private String News_anchor;//主播
	
	public String getTypes() {
		return Types;
	}
	public void setTypes(String types) {
		Types = types;
	}
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getExt_uid() {
		return Ext_uid;
	}
	public void setExt_uid(String ext_uid) {
		Ext_uid = ext_uid;
	}
	public String getExt_photo() {
		return Ext_photo;
	}
	public void setExt_photo(String ext_photo) {
		Ext_photo = ext_photo;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public String getCreatedate() {
		return Createdate;
	}
	public void setCreatedate(String createdate) {
		Createdate = createdate;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getIsCom() {
		return IsCom;
	}
	public void setIsCom(String isCom) {
		IsCom = isCom;
	}
	public String getZanCcount() {
		return ZanCcount;
	}
	public void setZanCcount(String zanCcount) {
		ZanCcount = zanCcount;
	}
	public String getComCount() {
		return ComCount;
	}
	public void setComCount(String comCount) {
		ComCount = comCount;
	}
	public String getNews_img() {
		return News_img;
	}
	public void setNews_img(String news_img) {
		News_img = news_img;
	}
	public Boolean getIsFovous() {
		return IsFovous;
	}
	public void setIsFovous(Boolean isFovous) {
		IsFovous = isFovous;
	}
	public String getNews_anchor() {
		return News_anchor;
	}
	public void setNews_anchor(String news_anchor) {
		News_anchor = news_anchor;
	}
	
}
