package com.fenbevel.model;

/**
 * The logged-in user, filled from the login reply or the saved "UserInfo" preferences.
 * The password is kept as "" after login.
 */
public class Users {
	private String user_id;//编号
	private String user_account;//账号
	private String user_pwd;//密码
	private String user_photo;//头像
	private String user_birthday;//生日
	private String user_phone;//电话
	private String user_email;//邮箱
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_account() {
		return user_account;
	}
	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}
	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}
	public String getUser_photo() {
		return user_photo;
	}
	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}
	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
	
}
