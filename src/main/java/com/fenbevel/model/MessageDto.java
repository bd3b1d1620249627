/*
 * Holds one message and, through chMessage, a list of further MessageDto objects, so instances can
 * nest into a tree of any depth. All other fields are Strings with plain getters and setters that
 * store values as given, with no checks.
 */
package com.fenbevel.model;

import java.util.List;

public class MessageDto {
	private String Lea_id;			//编号
	/**
	 * Length and size are kept as text, so no numeric parsing happens here and "12" and "abc" are
	 * both accepted.
	 */
	private String Lea_Length;			//长度
	private String Lea_Size;			//大小
	private String Lea_TxtUser;			//用户
	private String Lea_title;			//标题
	private String Lea_content;		//内容
	private String Lea_display;		//显示路径
	private String Lea_fid;			//文件路径
	private String Lea_st_id;	//直播编号
	private String Lea_user_id;
	private String Lea_CreateDate;
	/**
	 * setChMessage keeps the caller's list, not a copy, and getChMessage returns that same list;
	 * null means no child list was set. Nothing stops an instance from being placed in its own
	 * list, so code walking the tree must guard its own stopping point.
	 */
	private List<MessageDto> chMessage;
	
	
	public String getLea_Length() {
		return Lea_Length;
	}
	public void setLea_Length(String lea_Length) {
		Lea_Length = lea_Length;
	}
	public String getLea_Size() {
		return Lea_Size;
	}
	public void setLea_Size(String lea_Size) {
		Lea_Size = lea_Size;
	}
	
	public String getLea_CreateDate() {
		return Lea_CreateDate;
	}
	public void setLea_CreateDate(String lea_CreateDate) {
		Lea_CreateDate = lea_CreateDate;
	}
	public String getLea_id() {
		return Lea_id;
	}
	public void setLea_id(String lea_id) {
		Lea_id = lea_id;
	}
	public String getLea_title() {
		return Lea_title;
	}
	public void setLea_title(String lea_title) {
		Lea_title = lea_title;
	}
	public String getLea_content() {
		return Lea_content;
	}
	public void setLea_content(String lea_content) {
		Lea_content = lea_content;
	}
	public String getLea_display() {
		return Lea_display;
	}
	public void setLea_display(String lea_display) {
		Lea_display = lea_display;
	}
	public String getLea_fid() {
		return Lea_fid;
	}
	public void setLea_fid(String lea_fid) {
		Lea_fid = lea_fid;
	}
	public String getLea_st_id() {
		return Lea_st_id;
	}
	public void setLea_st_id(String lea_st_id) {
		Lea_st_id = lea_st_id;
	}
	public String getLea_user_id() {
		return Lea_user_id;
	}
	public void setLea_user_id(String lea_user_id) {
		Lea_user_id = lea_user_id;
	}
	public List<MessageDto> getChMessage() {
		return chMessage;
	}
	public void setChMessage(List<MessageDto> chMessage) {
		this.chMessage = chMessage;
	}
	public String getLea_TxtUser() {
		return Lea_TxtUser;
	}
	public void setLea_TxtUser(String lea_TxtUser) {
		Lea_TxtUser = lea_TxtUser;
	}
	
}
