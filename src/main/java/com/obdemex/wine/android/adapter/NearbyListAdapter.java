/*
 * Fills nearby-shop rows with a name, an average price, a fixed source label and a photo, and
 * makes each row open a details screen for that shop's business URL. Picasso loads the photo URL
 * from the bean as it is, with no server prefix, resized to 150 by 100. Rows reuse convertView and
 * a ViewHolder stored in the tag, and upDate swaps the list and asks for a redraw.
 */
package com.obdemex.wine.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.Businesses;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NearbyListAdapter extends BaseAdapter {
    private Activity mContext = null;
    private List<Businesses> mBusinesses = null;

    public NearbyListAdapter(Activity context, List<Businesses> businesses) {
        if (mBusinesses == null) {
            mBusinesses = new ArrayList<Businesses>();
        }
        // The passed list replaces the ArrayList created just above, so the field is null when
        // null is passed; getCount treats that as zero rows.
        mBusinesses = businesses;
        this.mContext = context;
    }

    /**
     * 刷新适配器
     **/

    public void upDate(List<Businesses> businesses) {
        mBusinesses = businesses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        //三目运算，判断是否有值
        return mBusinesses == null ? 0 : mBusinesses.size();
    }

    @Override
    public Object getItem(int position) {
        return mBusinesses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // 为你管理再次优化ListView第一步
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_listview, parent, false);
        }
        // 为你管理再次优化ListView第二步
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        Businesses businesses = mBusinesses.get(position);
        //店铺名字
        holder.shopNameTextView.setText(businesses.getName());
        //均价
        holder.averagePriceTextView.setText("均价:" + businesses.getAvg_price());
        //来源于
        holder.sourceTextView.setText("来源:" + "大众点评");
        //获取图片地址
        String url = mBusinesses.get(position).getS_photo_url();
        Picasso.with(mContext).load(url).resize(150, 100).into(holder.imageView);
        //跟条目添加点击事件
        addItemListener(v, businesses.getBusiness_url());
        return v;
    }

    /**
     * 添加条目点击事件
     **/

    public void addItemListener(View view, String uri) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity given at construction is the Context used to start the details
                // screen.
                UiController.toNearbyDetailsActivity(mContext, uri);
            }
        });
    }

    // 为你管理再次优化ListView第二步
    class ViewHolder {
        View mView;
        ImageView imageView;
        TextView shopNameTextView;
        TextView averagePriceTextView;
        TextView sourceTextView;

        /**
         * 为你管理再次优化ListView第三步
         */
        public ViewHolder(View view) {
            // Each lookup runs once per inflated row, and later binds read these cached fields.
            imageView = (ImageView) view.findViewById(R.id.shop_imageview);
            shopNameTextView = (TextView) view.findViewById(R.id.shop_name_textview);
            averagePriceTextView = (TextView) view.findViewById(R.id.average_price_textview);
            sourceTextView = (TextView) view.findViewById(R.id.shop_source_textview);
        }
    }
}
