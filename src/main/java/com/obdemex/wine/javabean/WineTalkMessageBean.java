/*
 * One page of wine talks; currentPage and hasNextPage let a caller ask for the page after it.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 酒话列表的一页
 */
public class WineTalkMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasNextPage; // 是否有下一页
	private int currentPage; // 当前页码
	private List<WineTalkBean> list;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public List<WineTalkBean> getList() {
		return list;
	}
}
