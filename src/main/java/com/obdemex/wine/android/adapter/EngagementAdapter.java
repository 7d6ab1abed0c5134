/*
 * Binds engagement items to ListView rows: an avatar and an optional picture loaded by Picasso, a
 * nickname cut to five characters, distance, theme, time, payment type, a count of people who
 * accepted, an appointment button and a follow button. The button labels are chosen from the
 * bean's pkPersonStatus and pkSubscribeStatus. The click handlers read the label back to decide
 * which state code to send to the owning EngagementFragment through appointment() or attention().
 * A click on the row itself opens the detail screen with the item's id.
 */
package com.obdemex.wine.android.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.wine.android.fragment.EngagementFragment;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.EngagementBean;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 约Adpater
 **/
public class EngagementAdapter extends BaseAdapter {
    private List<EngagementBean> list;
    private Context context;
    private EngagementFragment fragment;


    public EngagementAdapter(List<EngagementBean> list, Context context, Fragment fragment) {
        this.list = list;
        this.context = context;
        // The fragment must be an EngagementFragment. Any other Fragment type fails with
        // ClassCastException here at construction, not later on a click.
        this.fragment = (EngagementFragment) fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem, getItemId and getView index the list
        // directly. ListView only asks for views at positions below this count.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bean's own id, and the item click listener passes it on to the detail
        // screen.
        return list.get(position).getId();
    }

    public void updateList(List<EngagementBean> list) {
        // Only the reference is swapped; this method does not call notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_engagement_home_listview, parent, false);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The bean is final so the click listeners created below capture the item bound now.
        // Because the listeners are replaced on every bind, a recycled row never acts on its
        // previous item.
        final EngagementBean bean = list.get(position);
        String headerImageUrl = "http://www.wine-server.example:10000/" + bean.getHeadImg();
        //头像
        Picasso.with(context).load(headerImageUrl).resize(70, 70).into(holder.mHeaderCircleImage);
        //得到名字的长度
        int nkLength = bean.getNickName().length();
        //判断，如果名字超过5个字符，就显示前5个字符+...
        if (nkLength > 5) {
            // Example: a seven-character nickname keeps characters 0 to 4 and becomes those five
            // plus "...". A name of exactly five characters is shown unchanged.
            StringBuffer nkName = new StringBuffer(bean.getNickName().substring(0, 5));
            nkName.append("...");
            holder.mNicknameTextView.setText(nkName.toString());
        } else {
            //昵称
            holder.mNicknameTextView.setText(bean.getNickName());
        }
        //距离多远
        holder.mDistanceTextView.setText(bean.getDistanceStr());
        String content = bean.getTheme();
        //话题
        holder.mTopicTextView.setText(content);
        String time = bean.getTime();
        //时间
        holder.mTimeTextView.setText(time);
        String payType = bean.getPayType();
        //确定支付方式
        holder.mPayerTextView.setText(payType);
        int appointmentNumber = bean.getAppointmentNumber();
        //有多少人报名
        if (appointmentNumber > 0) {
            holder.mApplyTextView.setText("已有" + appointmentNumber + "人赴约" );
        } else {
            holder.mApplyTextView.setText("暂无人报名哦");
        }
        String appointmentImgUrl = bean.getAppointmentImgUrl();
        // No image request is made when the path is empty, and a recycled row drops the picture
        // of the item it showed before.
        if (!StringUtils.isEmpty(appointmentImgUrl)) {
            String imageUrl = "http://www.wine-server.example:10000/" + appointmentImgUrl;
            Picasso.with(context).load(imageUrl).resize(400, 360).into(holder.mImageView);
        } else {
            Picasso.with(context).cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
        }
        // Status 3 greys the button and disables it. Status 1 and every other value restore the
        // background saved when the holder was made, so a recycled row that last showed status 3
        // does not stay grey or disabled.
        if (bean.getPkPersonStatus() == 1) {
            //已赴约
            holder.appointmentsButton.setText("已赴约");
            holder.appointmentsButton.setBackgroundDrawable(holder.appointmentsBackground);
            holder.appointmentsButton.setEnabled(true);
        } else if (bean.getPkPersonStatus() == 3) {
            holder.appointmentsButton.setText("已同意");
            holder.appointmentsButton.setBackgroundResource(R.color.grgray);
            holder.appointmentsButton.setEnabled(false);
        } else {
            //赴约
            holder.appointmentsButton.setText("赴约");
            holder.appointmentsButton.setBackgroundDrawable(holder.appointmentsBackground);
            holder.appointmentsButton.setEnabled(true);
        }
        if (bean.getPkSubscribeStatus() == 1) {
            //已关注
            holder.attentionButton.setText("已关注");
        } else {
            //关注
            holder.attentionButton.setText("关注");
        }

        holder.appointmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state code comes from the button's current label, not from the bean: "赴约"
                // gives 1, "已赴约" gives 2, and any other label gives 0.
                int appointmentId = bean.getId();
                int appointmentState = 0;
                String appointmentStateStr = ((Button) v).getText().toString();
                switch (appointmentStateStr) {
                    case "赴约":
                        appointmentState = 1;
                        break;
                    case "已赴约":
                        appointmentState = 2;
                        break;
                    default:
                        break;
                }
                fragment.appointment(appointmentId, appointmentState);
            }
        });
        holder.attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appointmentId = bean.getId();
                int attentionState = 0;
                // Same mapping as the appointment button: "关注" sends 1, "已关注" sends 2 and any
                // other label sends 0. The bean's id is passed as the first argument.
                String attentionStateStr = ((Button) v).getText().toString();
                switch (attentionStateStr) {
                    case "关注":
                        attentionState = 1;
                        break;
                    case "已关注":
                        attentionState = 2;
                        break;
                    default:
                        break;
                }
                fragment.attention(appointmentId, attentionState);
            }
        });
        //为item添加监听
        convertView.setOnClickListener(new OnItemClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        public ViewHolder(View view) {
            mHeaderCircleImage = (CircleImage) view.findViewById(R.id.engagement_user_head_imageview);
            mImageView = (ImageView) view.findViewById(R.id.engagement_item_imageview);
            mNicknameTextView = (TextView) view.findViewById(R.id.engagement_user_nickname_textview);
            mAgeTextView = (TextView) view.findViewById(R.id.engagement_sex_and_age_textview);
            mApplyTextView = (TextView) view.findViewById(R.id.engagement_apply_textview);
            mTimeTextView = (TextView) view.findViewById(R.id.engagement_time_textview);
            mPayerTextView = (TextView) view.findViewById(R.id.engagement_payer_textview);
            mTopicTextView = (TextView) view.findViewById(R.id.engagement_topic_textview);
            mDistanceTextView = (TextView) view.findViewById(R.id.engagement_distance_textview);
            appointmentsButton = (Button) view.findViewById(R.id.engagement_appointments_button);
            // The button's original background is captured once per inflated row, before any bind
            // can replace it with the grey colour.
            appointmentsBackground = appointmentsButton.getBackground();
            attentionButton = (Button) view.findViewById(R.id.engagement_attention_button);
        }

        CircleImage mHeaderCircleImage; //头像
        ImageView mImageView; //图片
        TextView mNicknameTextView; //昵称
        TextView mAgeTextView; //性别和年龄
        TextView mApplyTextView; //申请人数
        TextView mTimeTextView; //时间
        TextView mPayerTextView; //付钱方式
        TextView mTopicTextView; //主题
        TextView mDistanceTextView; //距离
        Button appointmentsButton; //展示赴约状态
        Drawable appointmentsBackground; //赴约按钮原来的背景，置灰之后还原
        Button attentionButton; //展示是否关注

    }

    /***
     * item点击事件
     */
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * This is the position at bind time. On click it is turned back into the item id through
         * getItemId, so it must still fall inside the current list.
         */
        int position;

        OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // fragment.getActivity() serves as the Context for starting the detail screen.
            UiController.toEngagementDetailActivity(fragment.getActivity(), getItemId(position));
        }
    }

}
