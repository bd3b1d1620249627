package com.fenbevel.model;

/**
 * The parsed "extra" of a push message: datatype ("Nothing", "Alubum", "Live", "News") and the
 * target id.
 */
public class PushContent {
	private String datatype;//类型
	private String dataid;//编号
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getDataid() {
		return dataid;
	}
	public void setDataid(String dataid) {
		this.dataid = dataid;
	}
	
}
