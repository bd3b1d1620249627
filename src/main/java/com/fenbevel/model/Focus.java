/*
 * Records one follow relation between a user and a topic, with uf_uid and uf_topid as the ids and
 * Ext_ fields carrying extra display values; all are independent Strings with plain getters and
 * setters.
 */
package com.fenbevel.model;

public class Focus {
	private String uf_id ;//编号
	private String uf_uid ;//关注用户编号
	private String uf_topid ;//关注主题编号
	
	/**
	 * Ext_uf_uid and Ext_uf_topid are stored apart from uf_uid and uf_topid; no setter fills one
	 * from the other, so both must be set wherever both are read.
	 */
	private String Ext_uf_uid;
	private String Ext_uf_topid ;
	private String Ext_uf_createtime ;
	private String Ext_top_desc ;
	private String Ext_top_logo ;
	
	
	public String getExt_uf_uid() {
		return Ext_uf_uid;
	}
	public void setExt_uf_uid(String ext_uf_uid) {
		Ext_uf_uid = ext_uf_uid;
	}
	public String getExt_uf_topid() {
		return Ext_uf_topid;
	}
	public void setExt_uf_topid(String ext_uf_topid) {
		Ext_uf_topid = ext_uf_topid;
	}
	public String getExt_top_desc() {
		return Ext_top_desc;
	}
	public void setExt_top_desc(String ext_top_desc) {
		Ext_top_desc = ext_top_desc;
	}
	public String getExt_top_logo() {
		return Ext_top_logo;
	}
	public void setExt_top_logo(String ext_top_logo) {
		Ext_top_logo = ext_top_logo;
	}
	public String getExt_uf_createtime() {
		return Ext_uf_createtime;
	}
	public void setExt_uf_createtime(String ext_uf_createtime) {
		Ext_uf_createtime = ext_uf_createtime;
	}
	public String getUf_id() {
		return uf_id;
	}
	public void setUf_id(String uf_id) {
		this.uf_id = uf_id;
	}
	public String getUf_uid() {
		return uf_uid;
	}
	public void setUf_uid(String uf_uid) {
		this.uf_uid = uf_uid;
	}
	public String getUf_topid() {
		return uf_topid;
	}
	public void setUf_topid(String uf_topid) {
		this.uf_topid = uf_topid;
	}
	
}
