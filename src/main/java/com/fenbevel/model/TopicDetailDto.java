package com.fenbevel.model;

/**
 * One episode (audio item) of a topic. isLoading is "no" (not downloaded), "pro" (downloading)
 * or "yes" (downloaded); it starts as "no" because readers compare it directly.
 */
public class TopicDetailDto {
	private String id;//编号
	private String name;//名称
	private String img;//图片
	private String url;//音频文件(相对BaseUrl/File/)
	private String createtime;//创建时间
	private String note;//描述
	private boolean isplay;//是否正在播放
	private String isLoading = "no";//下载状态：no|pro|yes
	private String loadPro;//下载进度(百分比)
	private String length;
	private String tl_length;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public boolean getIsplay() {
		return isplay;
	}
	public void setIsplay(boolean isplay) {
		this.isplay = isplay;
	}
	public String getIsLoading() {
		return isLoading;
	}
	public void setIsLoading(String isLoading) {
		this.isLoading = isLoading;
	}
	public String getLoadPro() {
		return loadPro;
	}
	public void setLoadPro(String loadPro) {
		this.loadPro = loadPro;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getTl_length() {
		return tl_length;
	}
	public void setTl_length(String tl_length) {
		this.tl_length = tl_length;
	}
	
}
