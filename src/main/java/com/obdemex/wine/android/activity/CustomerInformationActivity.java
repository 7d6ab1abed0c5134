/*
 * Shows the profile of one customer or one store. The id and type come from the launching intent,
 * and a POST request is sent each time the screen starts. A success reply is parsed into a
 * UserBean, which is passed through showHndHandler to fill the views. The type string decides both
 * which endpoint is called and which fields are displayed. Reply code 1011 opens a login prompt.
 * Any other non-success code shows a toast with text looked up by that code.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.UserBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.CircleImage;
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInformationActivity extends BaseActivity {

    // 性别
    private TextView sexTextView;
    // 客户昵称
    private TextView nickNameTextView;
    // 客户头像
    private CircleImage headerImageView;
    // 客户生日
    private TextView birthdayTextView;
    // 客户描述
    private TextView descriptionTextView;
    // 客户电话
    private TextView phoneTextView;
    // 客户城市
    private TextView cityTextView;
    // 客户ID
    private int customerId;
    // 客户信息
    private UserBean userBean;
    // 客户类型
    private String customerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_information_layout);
        // Both extras must be present: getExtras() is dereferenced directly, and customerType is
        // later used in two String switches, which throw NullPointerException on a null value.
        customerId = getIntent().getExtras().getInt("customer_id");
        customerType = getIntent().getExtras().getString("customer_type");
        // Only binds views here; the network fetch starts from onStart, so it does not run twice
        // on first launch.
        initViews();
    }

    @Override
    protected void initViews() {
        headerImageView = (CircleImage) findViewById(R.id.customer_information_head_imageview);
        nickNameTextView = (TextView) findViewById(R.id.customer_information_nickname_textview);
        birthdayTextView = (TextView) findViewById(R.id.customer_information_birthday_textview);
        descriptionTextView = (TextView) findViewById(R.id.customer_information_drink_textview);
        phoneTextView = (TextView) findViewById(R.id.customer_information_phone_textview);
        cityTextView = (TextView) findViewById(R.id.customer_information_address_textview);
        Button centerButton = (Button) findViewById(R.id.center_button);
        Button backButton = (Button) findViewById(R.id.back_button);
        // The shared title bar's center button is used as a static page title, not as an action.
        centerButton.setText("详情资料");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        // Uses the id and type read in onCreate; with the onStart call below, every return to the
        // screen issues a new request.
        getCustomerInformation(customerType, customerId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch and on every return to the foreground, so coming back from the login
        // screen refetches the data.
        initDatas();
    }

    /**
     * Receives the parsed UserBean in msg.obj and writes it to the views. A null bean leaves the
     * screen as it was.
     */
    private Handler showHndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            userBean = (UserBean) msg.obj;
            if (userBean != null) {
                // Only "mobile_customer" and "mobile_store" are handled; any other type leaves
                // every view untouched.
                switch (customerType) {
                    case "mobile_customer":
                        if (!StringUtils.isEmpty(userBean.getHeadUrl())) {
                            String url = "http://www.wine-shop.example:10000/" + userBean.getHeadUrl();
                            // The head path is relative and is appended to the fixed host. Picasso
                            // loads it asynchronously and scales it to 75x75 into the circular
                            // view. When the path is empty, the layout's default image stays.
                            Picasso.with(CustomerInformationActivity.this)
                                    .load(url)
                                    .resize(75, 75)
                                    .into(headerImageView);
                        }
                        nickNameTextView.setText(userBean.getNickName());
                        // Sex code 0 shows the male label, 1 the female label and 2 the unknown
                        // label; any other value makes none of them visible.
                        switch (userBean.getSex()) {
                            case 0:
                                sexTextView = (TextView) findViewById(R.id.customer_information_sex_man_textview);
                                sexTextView.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                sexTextView = (TextView) findViewById(R.id.customer_information_sex_women_textview);
                                sexTextView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                sexTextView = (TextView) findViewById(R.id.customer_information_sex_unknow_textview);
                                sexTextView.setVisibility(View.VISIBLE);
                                break;
                        }
                        birthdayTextView.setText(userBean.getBirthday());
                        // The description field holds a drinking-capacity code, not text, so it is
                        // mapped through getDrink before display.
                        descriptionTextView.setText(getDrink(userBean.getDescription()));
                        String phone = userBean.getPhone();
                        phoneTextView.setText(phone);
                        cityTextView.setText(userBean.getCity());
                        break;
                    case "mobile_store":
                        if (!StringUtils.isEmpty(userBean.getHeadUrl())) {
                            String url = "http://www.wine-shop.example:10000/" + userBean.getHeadUrl();
                            Picasso.with(CustomerInformationActivity.this)
                                    .load(url)
                                    .resize(75, 75)
                                    .into(headerImageView);
                        }
                        // Stores show their name field where customers show a nickname.
                        nickNameTextView.setText(userBean.getName());
                        switch (userBean.getSex()) {
                            case 0:
                                sexTextView = (TextView) findViewById(R.id.customer_information_sex_man_textview);
                                sexTextView.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                sexTextView = (TextView) findViewById(R.id.customer_information_sex_women_textview);
                                sexTextView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                sexTextView = (TextView) findViewById(R.id.customer_information_sex_unknow_textview);
                                sexTextView.setVisibility(View.VISIBLE);
                                break;
                        }
                        // Store records carry no birthday or drinking data here, so both fields
                        // show the fixed text for "unknown".
                        birthdayTextView.setText("未知");
                        descriptionTextView.setText("未知");
                        String phoneNumber = userBean.getPhone();
                        // 多个电话时只显示第一个
                        if (phoneNumber.indexOf(",") > 0) {
                            // For example, "555-01,555-02" has its comma at index 6, so "555-01"
                            // is kept. Because the test is > 0, a comma at index 0 leaves the
                            // string whole.
                            phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf(",")) ;
                        }
                        phoneTextView.setText(phoneNumber);
                        // Stores show their full address where customers show a city.
                        cityTextView.setText(userBean.getAddress());
                        break;
                }
            }
        }
    };

    /**
     * 饮酒量：0二两倒 1三两倒 2四两倒 3五两倒 4六两倒
     */
    private String getDrink(int description) {
        // Codes outside 0..4 fall through the switch and return this empty string, so the view
        // shows blank text. For example, 2 returns "四两倒".
        String drink = "";
        switch (description) {
            case 0:
                drink = "二两倒";
                break;
            case 1:
                drink = "三两倒";
                break;
            case 2:
                drink = "四两倒";
                break;
            case 3:
                drink = "五两倒";
                break;
            case 4:
                drink = "六两倒";
                break;
        }
        return drink;
    }

    /**
     * 获取客户信息
     */
    private void getCustomerInformation(String customerType, int customerId) {
        // Both branches build the URL from the same login file name and private mode, and differ
        // only in the path. For any other type, url stays null.
        String url = null;
        switch (customerType) {
            case "mobile_store":
                url = RequestUtil.getRequestUrl(this,
                        "mobile/store-center",
                        true,
                        "user_login_file",
                        MODE_PRIVATE);
                break;
            case "mobile_customer":
                url = RequestUtil.getRequestUrl(this,
                        "mobile/customer-center",
                        true,
                        "user_login_file",
                        MODE_PRIVATE);
                break;
        }
        JSONObject json = new JSONObject();
        try {
            // The id is sent under the key "mobile_id" for both customers and stores.
            json.put("mobile_id", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON body is turned into the String-to-String map that JsonObjectPostRequest sends
        // as its parameters.
        Map<String, String> map = RequestUtil.getRequestMap(json);
        postRequest(url, map);
    }

    /**
     * POST请求封装
     */
    private void postRequest(String url, Map<String, String> map) {
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        try {
                            // The integer code is turned into a string before comparison. If
                            // "code" is missing or not an int, a JSONException is thrown and the
                            // parse-failure toast below is shown.
                            String code = String.valueOf(jsonObj.getInt("code"));
                            // 1001 is the success code; only this branch parses the payload and
                            // updates the views.
                            if ("1001".equals(code)) {
                                Message msg = new Message();
                                msg.obj = analysisData(jsonObj);
                                showHndHandler.sendMessage(msg);
                            } else if (code.equals(String.valueOf(1011))) {
                                loginDialog();
                            } else {
                                // Any other code is shown as text looked up from SingleCodeMap by
                                // the code string.
                                Toast.makeText(CustomerInformationActivity.this,
                                        SingleCodeMap.getInstance().get(code),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(CustomerInformationActivity.this,
                                    "数据解析失败",
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers transport-level failures, which are separate from the server's
                        // own error codes handled above.
                        Toast.makeText(CustomerInformationActivity.this, "访问网络失败了，先检查一下网络吧！", Toast.LENGTH_SHORT).show();
                    }
                },
                map
        );
        // 将请求添加到请求队列中
        SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
    }

    /**
     * 解析客户信息
     */
    private UserBean analysisData(JSONObject jsonObj) {
        try {
            // The "message" value is turned back into a JSON string for PaseJsonUtils. The result
            // is stored in the userBean field directly. If the get throws, the method returns
            // whatever bean that field already held, which may be null or the result of an earlier
            // fetch.
            userBean = PaseJsonUtils.paseJson(jsonObj.get("message").toString(), UserBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userBean;
    }

    /**
     * 登陆提示框
     */
    private void loginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未登录，是否先进行登录？");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the login screen. This activity stays on the stack, so its onStart reloads
                // the profile once login returns.
                UiController.toLoginActivity(CustomerInformationActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining login closes the screen, since the profile cannot be fetched without
                // it.
                finish();
            }
        });
        builder.create().show();
    }
}
