/*
 * One page of comments on a wine talk, with the total count across all pages, the page number and
 * whether another page follows.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 酒话评论列表的一页
 */
public class WineTalkCommentMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int allRow; // 评论总数
	private boolean hasNextPage; // 是否有下一页
	private int currentPage; // 当前页码
	private List<WineTalkCommentBean> list;

	public int getAllRow() {
		return allRow;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<WineTalkCommentBean> getList() {
		return list;
	}
}
