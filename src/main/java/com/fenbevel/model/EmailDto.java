/*
 * Holds one inbox message as strings; only id, createtime and content have getters, so receiveid
 * and flag can be set but are not read through this class.
 */
package com.fenbevel.model;

/**
 * One message in the user's inbox.
 */
public class EmailDto {
	private String id;//编号
	private String createtime;//发送时间
	private String receiveid;//接收人
	private String content;//内容
	private String flag;//标志
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setReceiveid(String receiveid) {
		this.receiveid = receiveid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
}
