package com.fenbevel.model;

/**
 * App version info from the update check: download url and version.
 */
public class Update {
	private String url;//下载地址
	private String version;//版本号
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
