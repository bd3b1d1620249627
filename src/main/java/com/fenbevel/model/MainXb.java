package com.fenbevel.model;

import java.util.List;

/**
 * One home-page column (topic type), filled by Gson: the field names are the JSON keys.
 */
public class MainXb {
	private String tt_id;//编号
	private String tt_name;//名称
	private List<TopicList> TopicList;//话题
	public String getTt_id() {
		return tt_id;
	}
	public String getTt_name() {
		return tt_name;
	}
	public List<TopicList> getTopicList() {
		return TopicList;
	}
	
}
