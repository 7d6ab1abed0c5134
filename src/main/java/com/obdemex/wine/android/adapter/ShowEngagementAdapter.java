/*
 * Lists a user's engagements in a mode chosen at construction. Each mode gives the row title its
 * own background colour and title text, and its own action button. The theme, time, address and
 * responder count are filled the same way in every mode. Buttons and row clicks call back into the
 * hosting MyEngagementActivity, through its appointment and showEngagement methods or through
 * UiController navigation, so the context must be that activity. Rows are recycled with a holder
 * kept in each row's tag.
 */
package com.obdemex.wine.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.MyEngagementActivity;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.EngagementBean;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ShowEngagementAdapter extends BaseAdapter {
	
	/**
	 * These values, passed in as wantShow, select the branch getView runs; any other value binds
	 * only the shared text fields.
	 */
	private static final int SHOW_MY_ENGAGEMNT = 0x01;
	private static final int SHOW_MY_APPOINTMENT = 0x02;
	private static final int SHOW_MY_SHOW_ENGAGEMNT = 0x03;
	
	private Context context;
	private List<EngagementBean> list;
	private int wantShow;
	
	public ShowEngagementAdapter(Context context,List<EngagementBean> list,int wantShow){
		this.context = context;
		this.list = list;
		this.wantShow = wantShow;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EngagementBean bean = list.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_engagement_listview, parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// Because of this cast, every bind needs an activity context, even in modes whose buttons
		// never use it.
		final MyEngagementActivity activity = (MyEngagementActivity)context;
		switch(wantShow){
		case SHOW_MY_ENGAGEMNT:
			holder.titleLayout.setBackgroundResource(R.color.red_buttoncolor);
			// A responder count above zero switches the title from "sent" to "someone has
			// accepted".
			if(bean.getAppointmentNumber() > 0){
				holder.titleTextView.setText("已有人赴约");
			}else{
				holder.titleTextView.setText("约会已发出");
			}
			holder.toShowButton.setVisibility(View.VISIBLE);
			holder.toShowButton.setText("去看看");
			holder.toShowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiController.toTohaveMyEngagementActivity((MyEngagementActivity)context, bean.getId());
				}
			});
			break;
		case SHOW_MY_APPOINTMENT:
			holder.titleLayout.setBackgroundResource(R.color.cyan);
			holder.appointmentCancelButton.setVisibility(View.VISIBLE);
			// Status 1 greys out and disables the cancel button. Any other status restores the
			// colours saved in the holder and enables it again, which matters when a recycled row
			// was greyed out for an earlier item.
			if(bean.getAppointmentStatus() == 1){
				holder.titleTextView.setText("赴约申请已同意");
				holder.appointmentCancelButton.setText("已同意赴约");
				holder.appointmentCancelButton.setTextColor(context.getResources().getColor(R.color.grgray));
				holder.appointmentCancelButton.setEnabled(false);
			}else{
				holder.titleTextView.setText("赴约申请待同意");
				holder.appointmentCancelButton.setText("取消赴约");
				holder.appointmentCancelButton.setTextColor(holder.cancelTextColors);
				holder.appointmentCancelButton.setEnabled(true);
				holder.appointmentCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.appointment(bean.getId(), 2);
					}
				});
			}
			break;
		case SHOW_MY_SHOW_ENGAGEMNT:
			holder.titleLayout.setBackgroundResource(R.color.grgray);
			holder.titleTextView.setText("约会已结束");
			holder.toShowButton.setVisibility(View.VISIBLE);
			// Status 1 means the engagement was already shown, so the button is disabled and gets
			// no new listener.
			if(bean.getShowStatus() == 1){
				holder.toShowButton.setText("已晒过");
				holder.toShowButton.setEnabled(false);
			}else{
				holder.toShowButton.setText("晒约");
				holder.toShowButton.setEnabled(true);
				holder.toShowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.showEngagement(bean.getId());
					}
				});
			}
			break;
		}
		holder.contentTextView.setText(bean.getTheme());
		holder.timeTextView.setText(bean.getTime());
		holder.addressTextView.setText(bean.getAddress());
		// For example, a count of 3 shows 已有3人赴约.
		holder.appointmentNumTextView.setText("已有" + bean.getAppointmentNumber() + "人赴约");
		
		// The row click is set again on every bind, so it opens the bean the row shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In SHOW_MY_SHOW_ENGAGEMNT mode tapping a row does not open the detail page.
				if(wantShow != SHOW_MY_SHOW_ENGAGEMNT){
					UiController.toEngagementDetailActivity((MyEngagementActivity)context, bean.getId());
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		private RelativeLayout titleLayout;
		private TextView titleTextView;
		private TextView contentTextView;
		private TextView timeTextView;
		private TextView addressTextView;
		private TextView appointmentNumTextView;
		private Button toShowButton;
		private Button appointmentCancelButton;
		private ColorStateList cancelTextColors;
		public ViewHolder(View v){
			titleLayout = (RelativeLayout) v.findViewById(R.id.appointment_engagement_title_layout);
			titleTextView = (TextView) v.findViewById(R.id.show_engagement_title_textview);
			contentTextView = (TextView) v.findViewById(R.id.show_engagement_content_textview);
			timeTextView = (TextView) v.findViewById(R.id.show_engagement_time_textview);
			addressTextView = (TextView) v.findViewById(R.id.show_engagement_address_textview);
			appointmentNumTextView = (TextView) v.findViewById(R.id.show_engagement_appointment_num_textview);
			toShowButton = (Button) v.findViewById(R.id.show_engagement_to_button);
			appointmentCancelButton = (Button) v.findViewById(R.id.engagement_appointment_cancel_button);
			// The button's colours are captured once, when the holder is built and before any bind
			// changes them, so the pending state can restore them later.
			cancelTextColors = appointmentCancelButton.getTextColors();
		}
	}

}
