/*
 * Lists users tied to the current user's engagements, with avatar and nickname. Rows whose status
 * is 1 show a disabled agreed button. Any other status shows agree and ignore buttons that call
 * agreeAppointment on the hosting ToHaveMyEngagementActivity with code 1 or 3 and the user's
 * person id. The adapter's Context must be that activity, because getView casts it.
 */
package com.obdemex.wine.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.wine.android.activity.ToHaveMyEngagementActivity;
import com.obdemex.wine.javabean.ToHaveMyEngagementUserBean;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ToHaveMyEngagementAdapter extends BaseAdapter {

	/**
	 * Action codes passed to agreeAppointment: 1 for agree, 3 for ignore.
	 */
	private static final int AGREE_ENGAGEMENT = 1;
	private static final int IGNORE_ENGAGEMENT = 3;

	private List<ToHaveMyEngagementUserBean> list;

	private Context context;

	public ToHaveMyEngagementAdapter(List<ToHaveMyEngagementUserBean> list, Context context) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void updateList(List<ToHaveMyEngagementUserBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Item lookups and ids carry no data: getItem gives null and every id is 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_to_have_my_engagement_listview,
					parent, false);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		final ToHaveMyEngagementUserBean bean = list.get(position);

		// Only a non-empty head image path is fetched; otherwise the local default head is shown.
		if (!StringUtils.isEmpty(bean.getHeadImg())) {
			String imageUrl = "http://www.wine-app.example:10000/" + bean.getHeadImg();
			Picasso.with(context).load(imageUrl).resize(70, 70).into(holder.mHeaderImage);
		} else {
			// A recycled row drops the avatar of the user it showed before.
			Picasso.with(context).cancelRequest(holder.mHeaderImage);
			holder.mHeaderImage.setImageResource(R.drawable.user_head);
		}

		holder.mNicknameTextView.setText(bean.getNickName());

		// Throws ClassCastException when the adapter was built with any other Context.
		final ToHaveMyEngagementActivity activity =(ToHaveMyEngagementActivity)context;

		// Both branches set the visibility of all three buttons, so a recycled row never keeps the
		// buttons of its previous state.
		if (bean.getStatus() == 1) {
			// 如果是已同约用户
			holder.agrdButton.setVisibility(View.VISIBLE);
			holder.agrdButton.setEnabled(false);
			holder.agreeButton.setVisibility(View.GONE);
			holder.ignoreButton.setVisibility(View.GONE);
		} else {
			// 如果是待回复用户
			holder.agrdButton.setVisibility(View.GONE);
			holder.agreeButton.setVisibility(View.VISIBLE);
			// Listeners are set again on every bind, so each captures the bean of the row it now
			// shows.
			holder.agreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.agreeAppointment(AGREE_ENGAGEMENT,bean.getPkPersonId());
				}
			});
			holder.ignoreButton.setVisibility(View.VISIBLE);
			holder.ignoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.agreeAppointment(IGNORE_ENGAGEMENT,bean.getPkPersonId());
				}
			});
		}

		return convertView;
	}

	/**
	 * 待确认邀约结果ListView Item类
	 */
	private class ViewHolder {

		private CircleImage mHeaderImage;
		private TextView mNicknameTextView;
		private Button agrdButton;
		private Button agreeButton;
		private Button ignoreButton;

		private ViewHolder(View v) {
			mHeaderImage = (CircleImage) v.findViewById(R.id.item_to_have_engagement_user_head_imageview);
			mNicknameTextView = (TextView) v.findViewById(R.id.item_to_have_engagement_user_nickname_textview);
			agrdButton = (Button) v.findViewById(R.id.item_to_have_engagement_agrd_agree_button);
			agreeButton = (Button) v.findViewById(R.id.item_to_have_engagement_agree_button);
			ignoreButton = (Button) v.findViewById(R.id.item_to_have_engagement_ignore_button);
		}
	}
}
