/*
 * Always reports zero rows, so a ListView using it shows nothing and never asks for a view.
 * ShoppingScoreAdapter inherits this unchanged.
 */
package com.obdemex.wine.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 摇一摇积分明细列表，暂无数据，列表为空
 */
public class ShakeScoreAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Never reached while getCount returns 0.
		return convertView;
	}
}
