/*
 * One wine-talk post with its author, its counts and its time already as a String. The bean is
 * read-only and is filled by field name.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

/**
 * 酒话
 */
public class WineTalkBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String headImg; // 头像的相对路径
	private String imgUrl; // 图片的相对路径
	private String nickName; // 昵称
	private String time; // 发布时间
	private String content; // 内容, 可以#话题#开头
	/**
	 * Both counts read 0 when the JSON leaves them out or sends null, because the parser skips
	 * such keys.
	 */
	private int lockGreatNum; // 点赞数
	private int talkNum; // 评论数
	private String loginType; // 发布者的登录类型
	private int loginId; // 发布者id

	public int getId() {
		return id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public int getLockGreatNum() {
		return lockGreatNum;
	}

	public int getTalkNum() {
		return talkNum;
	}

	public String getLoginType() {
		return loginType;
	}

	public int getLoginId() {
		return loginId;
	}
}
