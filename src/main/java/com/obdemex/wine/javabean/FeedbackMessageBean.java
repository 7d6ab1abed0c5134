/*
 * Holds one page of FeedbackBean messages and whether a further page exists.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 意见反馈列表的一页
 */
public class FeedbackMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasNextPage; // 是否有下一页
	private List<FeedbackBean> list;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<FeedbackBean> getList() {
		return list;
	}
}
