/*
 * One comment on a wine talk. parentID and commentID place it in a two-level thread, with replies
 * pointing at their first-level comment.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 酒话的评论
 */
public class WineTalkCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int parentID; // 回复的评论id, 0表示不是回复
	private int commentID; // 所在的一级评论id
	private String time; // yyyy-MM-dd HH:mm:ss
	private String imgUrl; // 头像的相对路径
	private String nickName; // 昵称
	private String content; // 内容
	private String loginType; // 评论者的登录类型
	private int loginId; // 评论者id
	/**
	 * The only field with a setter, so code can mark a comment after parsing; it reads false when
	 * the JSON has no such key.
	 */
	private boolean replied; // 是否是回复

	public int getId() {
		return id;
	}

	public int getParentID() {
		return parentID;
	}

	public int getCommentID() {
		return commentID;
	}

	public String getTime() {
		return time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getLoginType() {
		return loginType;
	}

	public int getLoginId() {
		return loginId;
	}

	public boolean isReplied() {
		return replied;
	}

	public void setReplied(boolean replied) {
		this.replied = replied;
	}
}
