/*
 * Holds one user attached to an engagement: an id, a login type with a foreign id, an avatar, a
 * nickname and a status. It is a serializable value holder whose accessors only read and write
 * fields.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;

public class ToHaveMyEngagementUserBean implements Serializable{

	private static final long serialVersionUID = 6670503945443408502L;
	/**
	 * Used as the record's id. This bean has no separate id field.
	 */
	private int pkPersonId;
	private String loginType;
	/**
	 * Declared long, while EngagementBean keeps its foreignId as an int. Moving a value from here
	 * to there needs an explicit narrowing cast.
	 */
	private long foreignId;
	private String headImg;
	private String nickName;
	/**
	 * A plain int code. This class gives its values no meaning.
	 */
	private int status;

	public final int getPkPersonId() {
		return pkPersonId;
	}

	public final void setPkPersonId(int pkPersonId) {
		this.pkPersonId = pkPersonId;
	}

	public final String getLoginType() {
		return loginType;
	}

	public final void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public final long getForeignId() {
		return foreignId;
	}

	public final void setForeignId(long foreignId) {
		this.foreignId = foreignId;
	}

	public final String getHeadImg() {
		return headImg;
	}

	public final void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public final String getNickName() {
		return nickName;
	}

	public final void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}
}
