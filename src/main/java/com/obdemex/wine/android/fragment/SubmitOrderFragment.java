/*
 * Collects a consignee's name, phone and address and, on the submit button, posts them with the
 * logged-in mobile_id to mobile/order/save. onCreateView inflates the layout, and onViewCreated
 * finds the fields and wires the button. A code equal to MobileConstants.NORMAL finishes the
 * hosting activity, and other codes are shown through SingleCodeMap.
 */
package com.obdemex.wine.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.obdemex.wine.android.constants.MobileConstants;

import org.json.JSONObject;

/**
 * 提交订单：收货人、电话、地址，提交购物车里的商品；成功后关闭订单中心
 */
public class SubmitOrderFragment extends BaseFragment implements View.OnClickListener {

	private EditText mNameEdittext;
	private EditText mPhoneEdittext;
	private EditText mAddressEdittext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.submit_order_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mNameEdittext = (EditText) view.findViewById(R.id.buyer_name_edittext);
		mPhoneEdittext = (EditText) view.findViewById(R.id.phone_number_edittext);
		mAddressEdittext = (EditText) view.findViewById(R.id.street_address_edittext);
		Button submitButton = (Button) view.findViewById(R.id.submit_order_button);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The values are sent as typed, without trimming.
		String name = mNameEdittext.getText().toString();
		String phone = mPhoneEdittext.getText().toString();
		String address = mAddressEdittext.getText().toString();
		// Any empty field stops before a request is built, so nothing is sent.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(address)) {
			Toast.makeText(getActivity(), "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// Keys come from MobileConstants; the id is the "current_id" value stored in
			// "user_login_file".
			jsonObject.put(MobileConstants.MOBILE_ID, SharedPreferencesUtils
					.getDatasFromSharedPreferences(getActivity(), "user_login_file",
							Context.MODE_PRIVATE, "current_id"));
			jsonObject.put(MobileConstants.MOBILE_NAME, name);
			jsonObject.put(MobileConstants.MOBILE_PHONE, phone);
			jsonObject.put(MobileConstants.MOBILE_ADDRESS, address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = RequestUtil.getRequestUrl(getActivity(), "mobile/order/save", true,
				"user_login_file", Context.MODE_PRIVATE);
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A response without "code" makes getString throw, which ends in the
						// "提交订单失败" toast.
						try {
							String code = response.getString("code");
							if (MobileConstants.NORMAL.equals(code)) {
								Toast.makeText(getActivity(), "订单提交成功", Toast.LENGTH_SHORT).show();
								// Finishes the whole host activity, not just this fragment.
								getActivity().finish();
								getActivity().overridePendingTransition(R.anim.left_to_right,
										R.anim.right_to_left);
							} else {
								Toast.makeText(getActivity(),
										SingleCodeMap.getInstance().get(code),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), "提交订单失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure is only logged; the user sees no toast.
						Log.e("提交订单失败", error.getMessage(), error);
					}
				}, RequestUtil.getRequestMap(jsonObject));
		SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_order_button:
			submitOrder();
			break;
		default:
			break;
		}
	}
}
