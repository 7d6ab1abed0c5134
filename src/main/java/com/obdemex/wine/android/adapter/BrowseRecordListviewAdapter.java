/*
 * Shows a list of browse records in a ListView. Each row displays a store name, a product name, a
 * current price and a struck-through market price. It also shows a product picture that Picasso
 * fetches from a fixed server prefix joined to the record's relative image path. Rows are recycled
 * through convertView, and a ViewHolder kept in the view's tag caches the child views, so
 * findViewById runs once per inflated row. upDate swaps in a new list and asks the ListView to
 * redraw.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.javabean.BrowseRecordBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 浏览记录适配器
 **/

public class BrowseRecordListviewAdapter extends BaseAdapter {
    //上下文，用于加载图片
    private Context mContext = null;
    //浏览记录Bean集合
    private List<BrowseRecordBean> mBrowseRecordBeans = null;

    /**
     * The list is kept by reference, not copied, and it must not be null, since getCount calls
     * size() on it directly.
     */
    public BrowseRecordListviewAdapter(Context context, List<BrowseRecordBean> browseRecordBeans) {
        mBrowseRecordBeans = browseRecordBeans;
        this.mContext = context;
    }

    /**
     * 刷新数据
     **/

    public void upDate(List<BrowseRecordBean> browseRecordBeans) {
        mBrowseRecordBeans = browseRecordBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBrowseRecordBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBrowseRecordBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        //为你管理再次优化ListView第一步
        if (view == null) {
            // Inflating with attachToRoot false lets the ListView add the row itself while the
            // parent's layout params are still applied to it.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_record_listview, parent, false);
        }
        //为你管理再次优化ListView第二步
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        //获取浏览记录
        BrowseRecordBean browseRecordBean = mBrowseRecordBeans.get(position);
        //店铺名称
        viewHolder.store_name_textview.setText(browseRecordBean.getStoreName());
        //商品名称
        viewHolder.goods_name_textview.setText(browseRecordBean.getProductName());
        //现在价格，例：¥100
        viewHolder.goods_now_price_textview.setText("￥" + browseRecordBean.getProducePrice());
        //原价，例：¥200
        viewHolder.goods_price_textview.setText("￥" + browseRecordBean.getMarketPrice());
        //给原价 TextView 中间加条删除线
        viewHolder.goods_price_textview.getPaint().setFlags(viewHolder.goods_price_textview.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //商品图片地址
        String imgUrl = browseRecordBean.getImgUrl();
        //优化图片
        Picasso.with(mContext).load("http://www.wine-server.example:10000/" + imgUrl).resize(150, 69).into(viewHolder.goods_imageview);
        return view;
    }

    //为你管理再次优化ListView第二步
    static class ViewHolder {
        //商品图片
        ImageView goods_imageview;
        //店铺名称
        TextView store_name_textview;
        //商品名称
        TextView goods_name_textview;
        //现在价格
        TextView goods_now_price_textview;
        //原价
        TextView goods_price_textview;

        /**
         *为你管理再次优化ListView第三步
         */
        public ViewHolder(View view) {
            this.goods_imageview = (ImageView) view.findViewById(R.id.goods_imageview);
            this.store_name_textview = (TextView) view.findViewById(R.id.store_name_textview);
            this.goods_name_textview = (TextView) view.findViewById(R.id.goods_name_textview);
            this.goods_now_price_textview = (TextView) view.findViewById(R.id.goods_now_price_textview);
            this.goods_price_textview = (TextView) view.findViewById(R.id.goods_price_textview);
        }
    }
}
