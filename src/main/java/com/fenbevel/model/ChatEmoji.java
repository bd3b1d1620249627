package com.fenbevel.model;

/**
 * One emoji of the face panel: id is its drawable resource id, character its text code
 * (e.g. "[微笑]", empty for the delete key) and faceName the drawable name.
 */
public class ChatEmoji {
	private int id;//图片资源id
	private String character;//文字代码
	private String faceName;//图片名
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCharacter() {
		return character;
	}
	public void setCharacter(String character) {
		this.character = character;
	}
	public String getFaceName() {
		return faceName;
	}
	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	
}
