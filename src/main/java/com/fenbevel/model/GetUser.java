/*
 * Plain bean of five String fields, each with a getter and setter that store and return the value
 * unchanged; no field is checked, so ue_index and ue_url accept any text, including null.
 */
package com.fenbevel.model;

public class GetUser {
	private String ue_id;//编号
	private String ue_name;//姓名
	private String ue_url;//连接
	private String ue_index;//点击率
	private String ue_img;
	public String getUe_id() {
		return ue_id;
	}
	public void setUe_id(String ue_id) {
		this.ue_id = ue_id;
	}
	public String getUe_name() {
		return ue_name;
	}
	public void setUe_name(String ue_name) {
		this.ue_name = ue_name;
	}
	public String getUe_url() {
		return ue_url;
	}
	public void setUe_url(String ue_url) {
		this.ue_url = ue_url;
	}
	public String getUe_index() {
		return ue_index;
	}
	public void setUe_index(String ue_index) {
		this.ue_index = ue_index;
	}
	public String getUe_img() {
		return ue_img;
	}
	public void setUe_img(String ue_img) {
		this.ue_img = ue_img;
	}
	
}
