/*
 * One page of a store list; when PaseJsonUtils.toBean fills it, hasNextPage stays false if its key
 * is missing or null.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺列表的一页
 */
public class StoreMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasNextPage; // 是否有下一页
	private List<StoreBean> list;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<StoreBean> getList() {
		return list;
	}
}
