/*
 * Holds one page of GoodsBean items. Its flag getter is named getHasNextPage, not isHasNextPage as
 * in the other page beans.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表的一页
 */
public class GoodsMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasNextPage; // 是否有下一页
	private List<GoodsBean> list;

	public boolean getHasNextPage() {
		return hasNextPage;
	}

	public List<GoodsBean> getList() {
		return list;
	}
}
