package com.obdemex.wine.android.adapter;

/**
 * 购物积分明细列表，暂无数据，列表为空
 */
public class ShoppingScoreAdapter extends ShakeScoreAdapter {
}
