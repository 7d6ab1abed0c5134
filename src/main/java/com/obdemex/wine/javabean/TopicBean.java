/*
 * A wine topic with its id and text; unlike most beans here it has setters, so code can build one
 * without JSON.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 酒话题
 */
public class TopicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String content; // 话题内容

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
