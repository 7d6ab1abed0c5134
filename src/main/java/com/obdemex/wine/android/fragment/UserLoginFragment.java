/*
 * Logs a user in with a phone number and password. onClick checks both fields; the two verify
 * methods also store the entered text in userName and userPassword, which login then sends to the
 * login endpoint while a progress dialog is shown. On code 1001, saveUserLoginInfo writes the
 * returned id, token and login type, plus the entered name, into the user_login_file preferences
 * and finishes the activity; any other code is shown as a toast. The forgot-password link opens
 * the reset screen instead.
 */
package com.obdemex.wine.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.common.ValidateUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录Fragment
 */
public class UserLoginFragment extends Fragment implements View.OnClickListener {

    private EditText phone_input_editview;                  //用户输入的手机号
    private EditText user_password_editview;                //密码输入框
    private TextView forgot_password_textview;              //忘记密码textview

    private Button loginButton;                             //登录按钮

    /**
     * Filled by verifyPhone; login sends it and saveUserLoginInfo stores it as user_name.
     */
    private String userName;                                //用户名
    /**
     * Filled by verifyPassword just before login sends it.
     */
    private String userPassword;                            //密码
    /**
     * Set to "username" in onClick right before login sends it.
     */
    private String mobile_login_field;                      //登录字段

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_login_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        phone_input_editview = (EditText) view.findViewById(R.id.phone_input_editview);
        user_password_editview = (EditText) view.findViewById(R.id.user_password_editview);

        forgot_password_textview = (TextView) view.findViewById(R.id.forgot_password_textview);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // it to the existing flags.
        forgot_password_textview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgot_password_textview.setOnClickListener(this);

        loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
    }

    /**
     * 登录
     */
    private void login() {

        // 新建进度条对话框
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.app_name), "登录中，请稍等。。。");
        // The user can close the dialog, but the request keeps running and both listeners still
        // call dismiss.
        progressDialog.setCancelable(true); //设置ProgressDialog可取消

        // 请求之前需要发送是参数
        JSONObject jsonObject = new JSONObject();
        // A JSONException leaves the body short of fields, but the request is still sent.
        try {
            jsonObject.put("mobile_user_name", userName);
            jsonObject.put("mobile_password", userPassword);
            jsonObject.put("mobile_login_field", mobile_login_field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes false and no preference file, while the store list requests pass true and
        // user_login_file.
        String url = RequestUtil.getRequestUrl(getActivity(), "login", false, null, Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed on success and on error alike, once the request
                        // finishes.
                        progressDialog.dismiss();
                        saveUserLoginInfo(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Network failures are only logged; the dialog closes and no message is
                        // shown to the user.
                        Log.e("获取用户登录失败信息.....", error.getMessage(), error);
                    }
                }, RequestUtil.getRequestMap(jsonObject));

        SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
    }

    /**
     * 解析登录结果，并保存登录信息在SP中
     *
     * @param response
     */
    private void saveUserLoginInfo(JSONObject response) {
        if (response != null) {
            try {
                String code = response.getString("code");

                // Only code 1001 saves anything; any other code, or a missing one that makes
                // getString throw, stops here.
                if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                    JSONObject object = response.getJSONObject("message");
                    // getLong throws if id is missing or not numeric; the catch then skips saving
                    // and the activity stays open.
                    Long id = object.getLong("id");
                    String access_token = object.getString("access_token");
                    String mobile_type = object.getString("loginType");

                    Map<String, String> map = new HashMap<String, String>();
                    // These keys are read back elsewhere; the store list fragments send current_id
                    // as mobile_id.
                    map.put("user_type", mobile_type);
                    map.put("current_id", String.valueOf(id));
                    // The phone text captured by verifyPhone, not a value taken from the response.
                    map.put("user_name", userName);
                    map.put("access_token", access_token);

                    SharedPreferencesUtils.saveDatasInSharedPreferences(getActivity(), "user_login_file", Context.MODE_PRIVATE, map);
                    Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                    // Closes the hosting activity only after the preferences are saved.
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), SingleCodeMap.getInstance().get(String.valueOf(code)), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 验证手机号是否正确
     *
     * @return
     */
    private boolean verifyPhone() {
        // Stores the raw text in userName before validating it, so the field changes even when
        // validation fails.
        userName = phone_input_editview.getText().toString(); //获取用户名
        return ValidateUtils.isPhone(userName);
    }

    /**
     * 验证密码是否正确
     *
     * @return
     */
    private boolean verifyPassword() {
        userPassword = user_password_editview.getText().toString(); //获取密码
        return ValidateUtils.isPassword(userPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_password_textview:
                UiController.toResetPasswordActivity(getActivity());
                break;
            case R.id.login_button:
                // The password is checked only after the phone passes, so each click shows at most
                // one error toast.
                if (verifyPhone()) { //验证输入的手机号
                    if (verifyPassword()) { //验证输入的密码
                        mobile_login_field = "username"; //用户登录字段
                        login(); //登录
                    } else {
                        Toast.makeText(getActivity(), "请输入正确格式的密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
