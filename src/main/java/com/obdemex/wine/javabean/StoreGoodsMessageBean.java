/*
 * Holds one page of StoreGoodsBean items. It reports both whether a next page exists and the total
 * page count.
 */
package com.obdemex.wine.javabean;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺商品列表的一页
 */
public class StoreGoodsMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean hasNextPage; // 是否有下一页
	private int totalPage; // 总页数
	private List<StoreGoodsBean> list;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<StoreGoodsBean> getList() {
		return list;
	}
}
