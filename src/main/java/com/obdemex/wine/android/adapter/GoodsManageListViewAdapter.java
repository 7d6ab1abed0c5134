/*
 * Lists a store's goods for management. Each row shows a picture, a sale price, a struck-through
 * market price and a name, with a delete button and a button that puts the item on or takes it off
 * the shelves. Button clicks build a JSON body and send it as a POST through the shared Volley
 * request queue. The code acts only when the reply's code is "1001"; any other code is shown as a
 * toast with text looked up in SingleCodeMap. mStatus, set at construction, decides what a
 * successful shelf change does: flip the row in place, or drop the item from the list and redraw.
 * Tapping the row opens the seller-centre screen for that item.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManageListViewAdapter extends BaseAdapter {
    /**
     * This list is shared by the row binding and every network callback. The callbacks remove
     * items from it, so it must be a mutable list.
     */
    List<StoreGoodsBean> mGoodsManageListview = null;
    Context mContext = null;
    //列表类型，决定上下架成功后的处理方式
    int mStatus = 0;

    public GoodsManageListViewAdapter(Context context, List<StoreGoodsBean> storeDetailsListview, int status) {
        mGoodsManageListview = storeDetailsListview;
        mContext = context;
        // The code reacts to three values. 1 toggles the row in place after either shelf change, 2
        // removes the item after it is taken off the shelves, and 3 removes it after it is put on.
        // Any other value leaves the row unchanged.
        this.mStatus = status;
    }

    /**
     * 刷新适配器
     **/

    public void upDate(List<StoreGoodsBean> goodsBeans) {
        mGoodsManageListview = goodsBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGoodsManageListview.size();
    }

    @Override
    public Object getItem(int position) {
        return mGoodsManageListview.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id; nothing in this class reads it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // 为你管理再次优化ListView第一步
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_manage_listview, parent, false);
        }
        // 为你管理再次优化ListView第二步
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        }
        //获取商品列表
        final StoreGoodsBean storeGoodsBean = mGoodsManageListview.get(position);
        //现在价格
        viewHolder.now_price_textview.setText("售价:"+"￥" + storeGoodsBean.getProducePrice());
        //原价
        viewHolder.price_textview.setText("市场售价:" + "￥" + storeGoodsBean.getPrice());
        //原价加删除线
        viewHolder.price_textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        //商品名称
        viewHolder.goods_name_textview.setText("产品名称:"+storeGoodsBean.getName());
        //商品图片地址
        String imgRealPath = storeGoodsBean.getImgRealPath();
        //优化图片
        Picasso.with(mContext).load("http://www.wine-server.example:10000/" + imgRealPath).resize(200, 200).into(viewHolder.goods_imageview);
        String shelves = storeGoodsBean.getShelves();
        // Shelves "2" is the off-shelf state, so the button offers 上架. Any other value, including
        // null, offers 下架. soldOutOrPutawayGoods makes the same test on click.
        if ("2".equals(shelves)) {
            //上架
            viewHolder.sold_out_button.setText("上架");
        } else {
            //下架
            viewHolder.sold_out_button.setText("下架");
        }
        // The network callbacks remove the row's own goods, since other rows may have gone before
        // the reply comes.
        //删除商品
        viewHolder.delete_goods_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除商品
                deleteGoods(storeGoodsBean);
            }
        });
        //上下架
        viewHolder.sold_out_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上下架
                soldOutOrPutawayGoods(storeGoodsBean, v);
            }
        });

        //商品条目点击事件
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean bound to this row is passed on to the seller-centre screen.
                UiController.toNewSellerCenterActivity(mContext,storeGoodsBean);
            }
        });
        return v;
    }


    /**
     * 删除商品
     **/

    private void deleteGoods(final StoreGoodsBean storeGoodsBean) {
        final JSONObject jsonObject = new JSONObject();
        try {
            //mobile_id
            jsonObject.put("mobile_id", SharedPreferencesUtils.getDatasFromSharedPreferences(mContext, "user_login_file", Context.MODE_PRIVATE, "current_id"));
            //product_ids
            jsonObject.put("product_ids", new JSONArray().put(storeGoodsBean.getId()));
        } catch (Exception e) {
            // A failure while filling the body is only printed. The request is still sent with
            // whatever fields were added.
            e.printStackTrace();
        }
        String url = RequestUtil.getRequestUrl(mContext, "mobile/store/product/delete", true, "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when the reply has no code field. That is
                    // caught below and only printed, so no toast appears.
                    String code = response.getString("code");
                    if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                        //移除列表
                        mGoodsManageListview.remove(storeGoodsBean);
                        //刷新列表
                        upDate(mGoodsManageListview);
                    } else {
                        // Any code other than "1001", including an empty one, is shown as the text
                        // SingleCodeMap holds for it.
                        Toast.makeText(mContext, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures are only logged; the list and the buttons are left as
                // they were.
                Log.e("获取店铺详情中商品列表失败", error.getMessage(), error);
            }
        }, RequestUtil.getRequestMap(jsonObject));

        // Queuing returns at once, and the listeners run later when the reply or the error
        // arrives.
        SingleRequestQueue.getInstance(mContext).add(jsonObjectPostRequest);
    }

    /**
     * 上下架商品
     **/

    private void soldOutOrPutawayGoods(final StoreGoodsBean storeGoodsBean, final View v) {
        String shelves = storeGoodsBean.getShelves();
        // Example: an item with shelves "2" goes to putawayGoods, which sends shelves 1. Any other
        // value goes to soldOutGoods, which sends shelves 2.
        if ("2".equals(shelves)) {
            //上架
            putawayGoods(storeGoodsBean, v);
        } else {
            //下架
            soldOutGoods(storeGoodsBean, v);
        }
    }

    /**
     * 上架商品
     **/

    private void putawayGoods(final StoreGoodsBean storeGoodsBean, final View v) {
        JSONObject jsonObject = new JSONObject();
        try {
            //product_id
            jsonObject.put("product_id", storeGoodsBean.getId());
            //shelves
            jsonObject.put("shelves", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Putting on and taking off both post to the same shelves endpoint; only the shelves value
        // in the body differs.
        String url = RequestUtil.getRequestUrl(mContext, "mobile/store/product/shelves", true, "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("code");
                    if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                        // With mStatus 1, the tapped button and the bean are flipped to the
                        // on-shelf state, so the next tap takes the item off again. With mStatus
                        // 3, the item leaves the list. For other values nothing changes on screen.
                        switch (mStatus) {
                            case 1:
                                ((Button) v).setText("下架");
                                storeGoodsBean.setShelves("1");
                                break;
                            case 3:
                                //上架之后商品移除
                                if (mGoodsManageListview.size() > 0) {
                                    //移除列表
                                    mGoodsManageListview.remove(storeGoodsBean);
                                    //刷新列表
                                    upDate(mGoodsManageListview);
                                }
                                break;
                            default:
                                break;
                        }

                    } else {
                        Toast.makeText(mContext, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("获取店铺详情中商品列表失败", error.getMessage(), error);
            }
        }, RequestUtil.getRequestMap(jsonObject));

        SingleRequestQueue.getInstance(mContext).add(jsonObjectPostRequest);
    }

    /**
     * 下架商品
     **/

    private void soldOutGoods(final StoreGoodsBean storeGoodsBean, final View v) {
        JSONObject jsonObject = new JSONObject();
        try {
            //product_id
            jsonObject.put("product_id", storeGoodsBean.getId());
            //shelves
            jsonObject.put("shelves", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = RequestUtil.getRequestUrl(mContext, "mobile/store/product/shelves", true, "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = response.getString("code");
                    if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                        // Mirror of putawayGoods: mStatus 1 flips the button to 上架 and sets
                        // shelves "2", mStatus 2 removes the item, and other values leave the row
                        // alone.
                        switch (mStatus) {
                            case 1:
                                //下架成功
                                ((Button) v).setText("上架");
                                storeGoodsBean.setShelves("2");
                                break;
                            case 2:
                                //下架成功
                                if (mGoodsManageListview.size() > 0) {
                                    //移除列表
                                    mGoodsManageListview.remove(storeGoodsBean);
                                    //刷新列表
                                    upDate(mGoodsManageListview);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(mContext, SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("获取店铺详情中商品列表失败", error.getMessage(), error);
            }
        }, RequestUtil.getRequestMap(jsonObject));

        SingleRequestQueue.getInstance(mContext).add(jsonObjectPostRequest);
    }

    // 为你管理再次优化ListView第二步
    class ViewHolder {
        //商品图片
        ImageView goods_imageview;
        //现在价格
        TextView now_price_textview;
        //市场价
        TextView price_textview;
        //商品名称
        TextView goods_name_textview;
        //上下架按钮
        Button sold_out_button;
        //删除商品
        Button delete_goods_button;

        /**
         * 为你管理再次优化ListView第三步
         */

        public ViewHolder(View view) {
            // The holder is built once per inflated row, so these lookups are not repeated when
            // the row is recycled.
            goods_imageview = (ImageView) view.findViewById(R.id.goods_imageview);
            now_price_textview = (TextView) view.findViewById(R.id.now_price_textview);
            price_textview = (TextView) view.findViewById(R.id.price_textview);
            goods_name_textview = (TextView) view.findViewById(R.id.goods_name_textview);
            sold_out_button = (Button) view.findViewById(R.id.sold_out_button);
            delete_goods_button = (Button) view.findViewById(R.id.delete_goods_button);
        }
    }
}
