/*
 * Builds the "mine" screen as a ListView whose header and footer depend on a login-info request.
 * Each onStart clears the cached login fields and posts that request, and every outcome sends one
 * message to mineHandler. The handler removes whatever header and footer an earlier build added,
 * then builds either the store variant (code 1001 with loginType mobile_store) or the common
 * variant. Both variants show the same five rows, add a freshly inflated footer that asks the
 * server for a service phone, and route row taps by position; one row opens a share popup wired to
 * the WeChat, QQ and Weibo SDKs. The store variant also queries the shop's check status, and
 * statusCode, storeCheckStatusBean and isSelectStatus decide where taps on the avatar, the goods
 * button and the status text lead.
 */
package com.obdemex.wine.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.device.DeviceUtills;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.constants.Constants;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreCheckStatusBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.utils.ThridPartyShareUtils;
import com.obdemex.wine.weight.CircleImage;
import com.obdemex.wine.weight.ImageTextButton;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的页面 */
public class MineFragment extends BaseFragment implements OnClickListener {
    /**
     * Shown by loadLoginInfo on every start and dismissed on each reply path: success, parse error
     * or network error.
     */
    private ProgressDialog progressDialog;
    // 普通用户头部布局
    private View customHeader;
    // 积分用户头部布局
    private View scoreHeader;
    // 普通用户尾部布局
    private View customFoot;
    // 积分用户尾部布局
    private View scoreFoot;

    // 该View由于需要传递给别的布局里的控件，故定义为全局变量。
    private View shareView;

    // listview是否已经添加普通用户头部布局
    private boolean isCustomHeader = false;
    // listview是否已经添加积分用户头部布局
    private boolean isScoreHeader = false;
    // listview是否已经添加普通用户尾部布局
    private boolean isCustomFooter = false;
    // listview是否已经添加积分用户尾部布局
    private boolean isScoreFooter = false;

    /**
     * Cleared in onStart and refilled only by a login reply with code 1001, so a failed or partial
     * reply leaves it empty and no avatar is loaded.
     */
    private String headImg = "";
    private String loginType = "";
    /**
     * Code of the last login reply, read by mineHandler and initCustomViews; it stays empty when
     * the reply never arrives or throws before "code" is read, which sends the handler to the
     * common layout.
     */
    private String code = "";
    // 是否已经查询用户状态
    private boolean isSelectStatus = false;

    /**
     * Passed unchanged, together with shareType, to shareToQQ.
     */
    private int mExtarFlag = 0; // 标记要请求的分享功能
    private int shareType = 1;// 分享类型
    // QZone分享类型
    private int qzone_shareType = 1;
    /**
     * Passed unchanged to both WeChat share calls.
     */
    private int wxSupportAPINo = 553779201;
    /**
     * Rebuilt by initPopupWindow on every share tap; the cancel button dismisses it and sets it to
     * null.
     */
    private PopupWindow pop;
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Overwritten in initPopupWindow from the host activity's intent extra KEY_SHARE_TYPE,
     * defaulting to SHARE_CLIENT, and then handed to shareToSina.
     */
    private int mShareType = SHARE_CLIENT;// 分享类型,默认CLIENT

    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    public final static String KEY_SHARE_TYPE = "key_share_type";
    /**
     * Static, so every instance of this fragment shares it; it is reassigned each time the share
     * popup is built.
     */
    public static Tencent mTencent; //QQ
    private IWXAPI wxapi; // 微信

    private String nickName;
    /**
     * Set by replies with code 1001 or 1011; each header loads the background image only when it
     * is non-empty.
     */
    private String head_bg_key;
    private TextView check_status_textview;
    /**
     * Points at the text view of the footer inflated most recently, so the phone reply and both
     * call buttons always use the newest footer, and an older footer's view is no longer written.
     */
    private TextView customerServicePhoneTextview;
    /**
     * Code from the last store status reply: null until one arrives, and left unchanged when the
     * query fails, so avatar and goods taps then show the network toast.
     */
    private String statusCode;
    /**
     * Holds the parsed "message" only for status 1029 or 1030; for other codes it is an empty
     * bean, which is what the verification screen receives for 1027 and 1028.
     */
    private StoreCheckStatusBean storeCheckStatusBean;

    /**
     * Assigned only when a list variant is built; mineHandler touches it only behind the is*
     * flags, which turn true after that assignment.
     */
    private ListView mMineListView;

    /**
     * Root view, passed to both init*Views so they find the list inside it on every rebuild.
     */
    private View messageLayout;

    @Override
    //返回Fragment的布局
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        messageLayout=inflater.inflate(R.layout.mine_layout,container,false);
        return messageLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 普通用户头部
        customHeader = View.inflate(getActivity(),
                R.layout.mine_custom_list_header, null);
        // set_button sits in the fragment root rather than in a header, so it is wired once here
        // and is untouched by list rebuilds.
        Button mSettingButton = (Button) view.findViewById(R.id.set_button);
        mSettingButton.setOnClickListener(this);
        // 积分用户头部
        scoreHeader = View.inflate(getActivity(), R.layout.mine_score_list_header,
                null);
        // Kept as a field because analysisStoreStatus fills it later, after the asynchronous
        // status query returns.
        check_status_textview = (TextView) scoreHeader.findViewById(R.id.check_status_textview);
        Button goods_manage_button = (Button) scoreHeader
                .findViewById(R.id.goods_manage_button);
        Button transaction_manage_button = (Button) scoreHeader
                .findViewById(R.id.transaction_manage_button);
        Button score_notice_button = (Button) scoreHeader
                .findViewById(R.id.score_notice_button);

        Button wine_engagement_button = (Button) customHeader
                .findViewById(R.id.wine_engagement_button);
        Button go_engagement_button = (Button) customHeader
                .findViewById(R.id.go_engagement_button);
        Button show_engagement_button = (Button) customHeader
                .findViewById(R.id.show_engagement_button);

        // These three register the fragment itself, so their taps arrive in onClick's switch.
        goods_manage_button.setOnClickListener(this);
        transaction_manage_button.setOnClickListener(this);
        score_notice_button.setOnClickListener(this);
        // The three common-header buttons pass 1, 2 and 3 to toMyEngagementActivity;
        // initStoreEngagementButton gives the store header's buttons the same numbers.
        wine_engagement_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiController.toMyEngagementActivity(getActivity(), 1);
            }
        });
        go_engagement_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiController.toMyEngagementActivity(getActivity(), 2);
            }
        });
        show_engagement_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiController.toMyEngagementActivity(getActivity(), 3);
            }
        });

        // Both headers are inflated once here and reused on every rebuild, so their listeners only
        // need wiring once.
        initStoreEngagementButton();
    }

    @Override
    public void onStart() {
        // Clearing before reloading means a failed request leaves empty values, so the handler
        // shows the common no-login header instead of data from an earlier start.
        super.onStart();
        // 用户登录类型
        loginType = "";
        code = "";
        head_bg_key="";
        // 用户名
        nickName = "";
        // 用户头像
        headImg = "";
        // 加载登录信息
        loadLoginInfo();
    }

    /**
     * 为店铺用户初始化活动按钮
     */
    private void initStoreEngagementButton() {
        // Mirrors the common header's three engagement buttons, so both layouts open the same
        // screens with 1, 2 and 3.
        Button store_wine_engagement_button = (Button) scoreHeader
                .findViewById(R.id.store_wine_engagement_button);
        Button store_go_engagement_button = (Button) scoreHeader
                .findViewById(R.id.store_go_engagement_button);
        Button store_show_engagement_button = (Button) scoreHeader
                .findViewById(R.id.store_show_engagement_button);

        store_wine_engagement_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiController.toMyEngagementActivity(getActivity(), 1);
            }
        });
        store_go_engagement_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiController.toMyEngagementActivity(getActivity(), 2);
            }
        });
        store_show_engagement_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UiController.toMyEngagementActivity(getActivity(), 3);
            }
        });
    }

    /**
     * 查询客服电话
     */
    private void getCustomerServiePhone() {
        // Built as a GET with null params, unlike the POST requests for login info and store
        // status.
        String url = RequestUtil.getRequestUrl(getActivity(),
                "store/get-phone", false, null, Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                Method.GET, url, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A local code, so this response leaves the login code that
                        // loadLoginInfo, mineHandler and initCustomViews read untouched. On a
                        // parse error it stays empty and the footer keeps its text.
                        String code = "";
                        try {
                            code = String.valueOf(response.getInt("code"));
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "数据解析错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Only code 1001 passes the whole response on to the handler; any other
                        // code shows the SingleCodeMap text for that code as a toast.
                        if (!StringUtils.isEmpty(code) && code.equals("1001")) {
                            Message msg = new Message();
                            msg.obj = response;
                            // The handler sets the footer text in a later turn of its looper, not
                            // inside this callback.
                            getCSPhoneHandler.sendMessage(msg);
                        } else {
                            Toast.makeText(getActivity(),
                                    SingleCodeMap.getInstance().get(code),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Network errors are ignored here, so the footer keeps the text it was
                    // inflated with.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, null);
        SingleRequestQueue.getInstance(getActivity()).add(jsonObjectPostRequest);
    }

    /**
     * A no-arg Handler binds to the looper of the thread that creates the fragment. The response's
     * "message" string goes into whichever footer view customerServicePhoneTextview points at when
     * the message is handled, and the call buttons later dial that text.
     */
    private Handler getCSPhoneHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            JSONObject JSONobj = (JSONObject) msg.obj;
            try {
                customerServicePhoneTextview.setText(JSONobj
                        .getString("message"));
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * 加载登录信息,包含用户名、头像等信息
     */
    private void loadLoginInfo() {
        // 弹出加载数据的进度对话框
        progressDialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.app_name), "正在加载数据", true);
        // Cancelable, so the back key closes the dialog; the request still completes and the
        // handler still rebuilds the list.
        progressDialog.setCancelable(true);
        // Empty body; RequestUtil.getRequestMap wraps it as the request parameters.
        JSONObject jsonObject = new JSONObject();
        String url = RequestUtil.getRequestUrl(getActivity(),
                "common/config/center", true,
                "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                url, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // "message" is read before "code", so a reply without a message object
                            // throws before code is set; with code still empty from onStart, the
                            // handler builds the common no-login header.
                            JSONObject messageRespone = response
                                    .getJSONObject("message");
                            code = response.getString("code");
                            // Both 1001 and 1011 supply head_bg_key, but only 1001 supplies
                            // nickName, headImg and loginType; e.g. a 1011 reply ends in the
                            // no-login header with a background image.
                            if (!StringUtils.isEmpty(code)
                                    && (code.equals("1001") || code
                                            .equals("1011"))) {
                                head_bg_key = messageRespone
                                        .getString("head_bg_key");
                                if(code.equals("1001")){
                                    // 用户名
                                    nickName = messageRespone.getString("nickName");
                                    // 用户头像
                                    headImg = messageRespone.getString("headImg");
                                    loginType = messageRespone
                                            .getString("loginType");
                                }
                            } else {
                                // Any other code shows the mapped text and still reaches the
                                // handler message below.
                                Toast.makeText(getActivity(),
                                        SingleCodeMap.getInstance().get(String.valueOf(code)),
                                        Toast.LENGTH_LONG).show();
                            }
                            // Every path (success, parse error, network error) sends exactly one
                            // message, so the list is rebuilt once after each start.
                            Message msg = mineHandler.obtainMessage();
                            mineHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "数据解析错误",
                                    Toast.LENGTH_SHORT).show();
                            Message msg = mineHandler.obtainMessage();
                            mineHandler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("获取登录状态失败", error.getMessage(), error);
                        progressDialog.dismiss();
                        Message msg = mineHandler.obtainMessage();
                        mineHandler.sendMessage(msg);
                    }
                }, RequestUtil.getRequestMap(jsonObject));
        SingleRequestQueue.getInstance(getActivity()).add(
                jsonObjectPostRequest);
    }

    /**
     * Bound to the creating thread's looper; each message clears the previous build and then
     * builds one variant from code and loginType.
     */
    private Handler mineHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A reply that comes after the fragment left its activity has no list to build;
            // the fragment added on the way back loads again.
            if (!isAdded()) {
                return;
            }
            // Removes exactly what the flags record. The footers are inflated anew on each build,
            // so this removal must run before init*Views overwrites customFoot or scoreFoot, or
            // the old footer would stay in the list with no field left to reach it.
            if (isCustomHeader) {
                mMineListView.removeHeaderView(customHeader);
                isCustomHeader = false;
            }
            if (isScoreHeader) {
                mMineListView.removeHeaderView(scoreHeader);
                isScoreHeader = false;
            }
            if (isCustomFooter) {
                mMineListView.removeFooterView(customFoot);
                isCustomFooter = false;
            }
            if (isScoreFooter) {
                mMineListView.removeFooterView(scoreFoot);
                isScoreFooter = false;
            }

            // Example: code 1001 with loginType mobile_store gives the score header plus the
            // status query; code 1001 with another loginType, or 1011, or an empty code, gives the
            // common layout.
            if (code.equals("1001")) {
                if (loginType.equals("mobile_store")) {
                    initScoreViews(messageLayout);
                    selectStoreCheckStatus();
                } else {
                    initCustomViews(messageLayout);
                }
            } else {
                initCustomViews(messageLayout);
            }
        };
    };

    /**
     * 初始化非积分用户界面
     */
    private void initCustomViews(View view) {
        // The common header holds two alternative parts: code 1001 shows mine_head, and anything
        // else shows user_no_login_head.
        View okLogin = customHeader.findViewById(R.id.mine_head);
        View noLogin = customHeader.findViewById(R.id.user_no_login_head);
        if (code.equals("1001")) {

            okLogin.setVisibility(View.VISIBLE);
            noLogin.setVisibility(View.GONE);

            CircleImage circleImage = (CircleImage) customHeader
                    .findViewById(R.id.user_head_imageview);
            // The avatar is resized to 100 by 100 pixels before Picasso puts it into the circle
            // view.
            if (!StringUtils.isEmpty(headImg)) {
                Picasso.with(getActivity())
                        .load("http://app.example:10000/" + headImg).resize(100,100)
                        .into(circleImage);
            }

            if(!StringUtils.isEmpty(head_bg_key)){
            ImageView head_bg = (ImageView) okLogin
                    .findViewById(R.id.user_head_bg_imageview);
            Picasso.with(getActivity())
                    .load("http://app.example:10000/" + head_bg_key)
                    .into(head_bg);
            }

            TextView userName = (TextView) customHeader
                    .findViewById(R.id.user_name);
            userName.setText(nickName);
            // Opens the custom data screen with the nickname read at tap time.
            circleImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiController.toCustomDataActivity(getActivity(), nickName);
                }
            });
        } else {

            okLogin.setVisibility(View.GONE);
            noLogin.setVisibility(View.VISIBLE);
            Button loginButton = (Button) customHeader
                    .findViewById(R.id.all_user_login_button);
            if(!StringUtils.isEmpty(head_bg_key)){
            ImageView head_bg = (ImageView) noLogin
                    .findViewById(R.id.user_default_head_bg_imageview);
            Picasso.with(getActivity())
                    .load("http://app.example:10000/" + head_bg_key)
                    .into(head_bg);
            }
            // The login button goes through onClick's all_user_login_button case.
            loginButton.setOnClickListener(this);
        }

        initCustomListView(view);
    }

    private void initCustomListView(View view) {
        // The order of these five rows fixes the positions that selectCustomItem switches on, and
        // initScoreListView keeps the same order.
        String[] textString = { getResources().getString(R.string.my_tea), "我的积分",
                "告诉朋友", "消息中心", "给点建议" };
        int[] headImage = { R.drawable.ic_my_share, R.drawable.ic_my_score,
                R.drawable.ic_my_tell_friend, R.drawable.ic_my_news,
                R.drawable.ic_my_suggest };
        mMineListView = (ListView) view
                .findViewById(R.id.mine_listview);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < textString.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Each key matches the adapter's from array, which binds its value to the view id at
            // the same index.
            map.put("headImageView", headImage[i]);
            map.put("textView", textString[i]);
            map.put("endImageView", R.drawable.ic_cr);
            listItem.add(map);
        }
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(getActivity(), listItem,
                R.layout.item_my_share_layou, new String[] { "headImageView",
                        "textView", "endImageView" }, new int[] {
                        R.id.item_icon_imageview, R.id.item_name_textview,
                        R.id.item_go_imageview });
        // Set together with addHeaderView so mineHandler removes this header on the next rebuild.
        isCustomHeader = true;
        // 添加自定义view
        mMineListView.addHeaderView(customHeader);

        // 底部的服务电话
        customFoot = View.inflate(getActivity(), R.layout.mine_list_foot, null);
        // Re-pointed at the new footer so the phone query sent next writes into the view that is
        // about to be shown.
        customerServicePhoneTextview = (TextView) customFoot.findViewById(R.id.service_tell_textview);
        // Each build sends a new phone query; its reply lands in the footer that is current when
        // it arrives.
        getCustomerServiePhone();
        Button callButton = (Button) customFoot.findViewById(R.id.service_tell_call_button);
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the text at tap time, so it dials what the phone reply last wrote, or the
                // layout's initial text if no reply came.
                DeviceUtills.callUp(getActivity(),customerServicePhoneTextview.getText().toString());
            }
        });
        // Set together with addFooterView so the next rebuild removes this footer instance.
        isCustomFooter = true;
        mMineListView.addFooterView(customFoot);

        // The adapter is set once the header and footer are in place, so the list shows them
        // around the five rows.
        mMineListView.setAdapter(mSimpleAdapter);

        mMineListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position counts the header, so the five rows arrive as 1 to 5.
                selectCustomItem(position,view);
            }
        });
    }

    /**
     * 选择点击我的分享之后界面跳转
     *
     * @param position
     */
    private void selectCustomItem(int position,View view) {
        // The header is position 0, the rows 1 to 5 and the footer 6; e.g. the third row "告诉朋友"
        // arrives as 3. Header and footer taps fall to default and do nothing.
        switch (position) {
        case 1:
            // 跳转至品酒师页面
            UiController.toWineTalkActivity(getActivity(), true);
            break;
        case 2:
            // 跳转到个人积分
            UiController.toMyScoreActivity(getActivity());
            break;
        case 3:
            // 跳转到告诉朋友
            initPopupWindow();
            //设置Popupwindow的动画;
            Animation animation = new TranslateAnimation(0, 0f, 200f, 0f); //Y轴位移
            animation.setDuration(500);//动画时长
            // initPopupWindow has just built a new shareView, so the animation targets the view
            // that is about to be shown.
            shareView.setAnimation(animation);
            animation.startNow();

            pop.setAnimationStyle(R.style.popwin_anim_style);
            // The popup fills the screen, and Gravity.BOTTOM anchors it in the window that holds
            // the tapped row.
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            break;
        case 4:
            // 跳转到消息中心
            UiController.toNotificationActivity(getActivity());
            break;
        case 5:
            // 跳转到给点建议
            UiController.toFeedbackActivity(getActivity());
            break;
        default:
            break;
        }
    }

    /**
     * 初始化积分用户界面
     */
    private void initScoreViews(View view) {

        CircleImage circleImage = (CircleImage) scoreHeader
                .findViewById(R.id.user_head_imageview);
        // The listener set further down replaces this one.
        circleImage.setOnClickListener(this);
        if (!StringUtils.isEmpty(headImg)) {
            Picasso.with(getActivity())
                    .load("http://app.example:10000/" + headImg).resize(100,100)
                    .into(circleImage);
        }

        ImageView head_bg = (ImageView) scoreHeader
                .findViewById(R.id.user_head_bg_imageview);
        if(!StringUtils.isEmpty(head_bg_key)){
        Picasso.with(getActivity())
                .load("http://app.example:10000/" + head_bg_key)
                .into(head_bg);
        }
        TextView userName = (TextView) scoreHeader
                .findViewById(R.id.user_name);
        userName.setText(nickName);
        // Uses the same routing as goods_manage_button in onClick: e.g. statusCode 1028 opens
        // verification with the bean, 1029 shows the review toast, and null after a failed query
        // shows the network toast; before any reply, isSelectStatus is false and the waiting toast
        // shows.
        circleImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectStatus) {
                    if ("1001".equals(statusCode)) {
                        UiController.toScoreDataActivity(getActivity(),
                                nickName);
                    } else if ("1027".equals(statusCode)
                            || "1028".equals(statusCode) || "1030".equals(statusCode)) {
                        UiController.toScoreVerificationActivity(getActivity(),
                                storeCheckStatusBean, statusCode);
                    } else if ("1029".equals(statusCode)) {
                        Toast.makeText(getActivity(), "店铺资料审核中",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "查询店铺审核状态失败,请检查网络!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "正在查询店铺审核状态", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The score list is built last, so the header it adds already carries the user data set
        // above.
        initScoreListView(view);
    }

    /**
     * 初始化积分用户listview选项卡
     */
    private void initScoreListView(View view) {
        // Same five rows in the same order as the common list, so selectScoreItem's positions
        // match selectCustomItem's.
        String[] textString = { getResources().getString(R.string.my_tea), "我的积分",
                "告诉朋友", "消息中心", "给点建议", };
        int[] headImage = { R.drawable.ic_my_share, R.drawable.ic_my_score,
                R.drawable.ic_my_tell_friend, R.drawable.ic_my_news,
                R.drawable.ic_my_suggest};
        mMineListView = (ListView) view
                .findViewById(R.id.mine_listview);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < textString.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("headImageView", headImage[i]);
            map.put("textView", textString[i]);
            map.put("endImageView", R.drawable.ic_cr);
            listItem.add(map);
        }
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(getActivity(),
                listItem, R.layout.item_my_share_layou, new String[] {
                        "headImageView", "textView", "endImageView" },
                new int[] { R.id.item_icon_imageview, R.id.item_name_textview,
                        R.id.item_go_imageview });
        // Set together with addHeaderView so mineHandler removes the score header before the next
        // build.
        isScoreHeader = true;
        // 添加自定义view
        mMineListView.addHeaderView(scoreHeader);

        // 底部的服务电话
        scoreFoot = View.inflate(getActivity(), R.layout.mine_list_foot, null);
        customerServicePhoneTextview = (TextView) scoreFoot.findViewById(R.id.service_tell_textview);
        // Each store build also sends a new phone query into the fresh footer.
        getCustomerServiePhone();
        Button callButton = (Button) scoreFoot
                .findViewById(R.id.service_tell_call_button);
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtills.callUp(getActivity(),customerServicePhoneTextview.getText().toString());
            }
        });
        // Set together with addFooterView so the next rebuild removes this footer instance.
        isScoreFooter = true;
        mMineListView.addFooterView(scoreFoot);

        mMineListView.setAdapter(mSimpleAdapter);

        mMineListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                selectScoreItem(position,view);
            }
        });
    }

    /**
     * 选择点击我的分享之后界面跳转
     *
     * @param position
     */
    private void selectScoreItem(int position,View view) {
        // Same position mapping as selectCustomItem: the header is 0, rows 1 to 5, and the footer
        // and header do nothing.
        switch (position) {
        case 1:
            // 跳转至品酒师页面
            UiController.toWineTalkActivity(getActivity(),true);
            break;
        case 2:
            // 跳转到个人积分
            UiController.toMyScoreActivity(getActivity());
            break;
        case 3:
            // 跳转到告诉朋友
            initPopupWindow();
            //设置Popupwindow的动画;
            Animation animation = new TranslateAnimation(0, 0f, 200f, 0f); //Y轴位移
            animation.setDuration(500);//动画时长
            shareView.setAnimation(animation);
            animation.startNow();

            pop.setAnimationStyle(R.style.popwin_anim_style);
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            break;
        case 4:
            // 跳转到消息中心
            UiController.toNotificationActivity(getActivity());
            break;
        case 5:
            // 跳转到给点建议
            UiController.toFeedbackActivity(getActivity());
            break;
        default:
            break;
        }
    }

    /**
     * 查询店铺状态
     */
    private void selectStoreCheckStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body's mobile_id comes from key current_id in the preferences file
            // user_login_file.
            jsonObject
                    .put("mobile_id", SharedPreferencesUtils
                            .getDatasFromSharedPreferences(getActivity(),
                                    "user_login_file",
                                    Context.MODE_PRIVATE,
                                    "current_id"));
        } catch (JSONException e) {
            // If the put fails, the request is still sent with an empty body.
            e.printStackTrace();
        }
        String url = RequestUtil.getRequestUrl(getActivity(),
                "mobile/store/query-status", true,
                "user_login_file", Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                url, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Set on both reply and error so taps stop showing the waiting toast; on
                        // error, statusCode keeps its earlier value.
                        isSelectStatus = true;
                        analysisStoreStatus(response);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isSelectStatus = true;
                    }
                }, RequestUtil.getRequestMap(jsonObject));
        SingleRequestQueue.getInstance(getActivity()).add(
                jsonObjectPostRequest);
    }

    /**
     * 解析店铺审核状态
     *
     * @param response
     */
    private void analysisStoreStatus(JSONObject response) {
        try {
            // A fresh bean on each reply; it is replaced by the parsed "message" only for 1029 and
            // 1030.
            storeCheckStatusBean = new StoreCheckStatusBean();
            statusCode = response.getString("code");
            if (!StringUtils.isEmpty(statusCode)
                    && (statusCode.equals("1029") || statusCode.equals("1030"))) {
                storeCheckStatusBean = PaseJsonUtils.paseJson(response
                        .getJSONObject("message").toString(),
                        StoreCheckStatusBean.class);
            }
            int intCode = Integer.parseInt(statusCode);
            // Only codes 1027 to 1030 inclusive touch the text view. E.g. 1028 gives red text of
            // the mapped 1028 message plus ",请点击提交资料", 1029 gives only the mapped text, and 1001
            // leaves the view as it was.
            if (!StringUtils.isEmpty(statusCode) && intCode > 1026
                    && intCode < 1031) {
                check_status_textview
                        .setTextColor(Color.RED);
                if (intCode == 1027) {
                    check_status_textview.setText(SingleCodeMap.getInstance()
                            .get("1027")
                            + ",请点击提交资料");
                } else if (intCode == 1028) {
                    check_status_textview.setText(SingleCodeMap.getInstance()
                            .get("1028")
                            + ",请点击提交资料");
                } else if (intCode == 1029) {
                    check_status_textview.setText(SingleCodeMap.getInstance()
                            .get("1029"));
                } else if (intCode == 1030) {
                    check_status_textview.setText(SingleCodeMap.getInstance()
                            .get("1030")
                            + ",请点击更新资料");
                }
                // The listener reads statusCode when tapped, so a later status reply changes where
                // it leads.
                check_status_textview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (statusCode.equals("1027")
                                || statusCode.equals("1028") || statusCode.equals("1030")) {
                            UiController.toScoreVerificationActivity(
                                    getActivity(), storeCheckStatusBean,
                                    statusCode);
                        } else if ("1029".equals(statusCode)) {
                            Toast.makeText(getActivity(), "店铺资料审核中",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only views that registered this fragment arrive here: set_button, the score header's
        // three buttons and the no-login login button.
        switch (v.getId()) {
        case R.id.set_button:
            // 设置
            UiController.toSettingActivity(getActivity());
            break;
        case R.id.wine_engagement_button:
            // 同行酒约
            Toast.makeText(getActivity(), "正在开发", Toast.LENGTH_SHORT).show();
            break;
        case R.id.go_engagement_button:
            // 约喝活动
            Toast.makeText(getActivity(), "正在开发", Toast.LENGTH_SHORT).show();
            break;
        case R.id.show_engagement_button:
            // 酒局通告
            Toast.makeText(getActivity(), "正在开发", Toast.LENGTH_SHORT).show();
            break;
        case R.id.all_user_login_button:
            // 进入登录页面
            UiController.toLoginActivity(getActivity());
            break;
        case R.id.goods_manage_button:
            // 商品管理,跳转到商铺商品管理页面
            if (isSelectStatus) {
                if ("1001".equals(statusCode)) {
                    UiController.toGoodsManageActivity(getActivity());
                } else if ("1027".equals(statusCode)
                        || "1028".equals(statusCode) || "1030".equals(statusCode)) {
                    UiController.toScoreVerificationActivity(getActivity(),
                            storeCheckStatusBean, statusCode);
                } else if ("1029".equals(statusCode)) {
                    Toast.makeText(getActivity(), "店铺资料审核中",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "查询店铺审核状态失败,请检查网络!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "正在查询店铺审核状态", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.transaction_manage_button:
            // 交易管理,跳转到个人隐私设置页面
            UiController.toUserPrivacyActivity(getActivity());
            break;
        case R.id.score_notice_button:
            // 跳转到店铺公告页面
            UiController.toStoreNoticeActivity(getActivity());
            break;
        default:
            break;
        }
    }

    private void initPopupWindow() {
        // Captured once as final so the share listeners below use the same activity.
        final Activity activity = getActivity();
        // 微信分享
        wxapi = WXAPIFactory.createWXAPI(activity,
                Constants.WECHAT_APP_ID, false);
        wxapi.registerApp(Constants.WECHAT_APP_ID);
        // qq分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        // 获取传递过来的分享标识
        Intent intent = getActivity().getIntent();
        mShareType = intent.getIntExtra(KEY_SHARE_TYPE,
                SHARE_CLIENT);
        // sina分享
        mWeiboShareAPI = WeiboShareSDK
                .createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        shareView = layoutInflater.inflate(R.layout.share_layout, null);
        // Full-screen and focusable, so it takes input while shown.
        pop = new PopupWindow(shareView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        pop.setOutsideTouchable(false);

        pop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_50)); // 设置背景颜色
        ImageTextButton wechatButton = (ImageTextButton) shareView
                .findViewById(R.id.wechat_button);
        ImageTextButton wechatFriendButton = (ImageTextButton) shareView
                .findViewById(R.id.wechat_f_button);
        ImageTextButton sinaButton = (ImageTextButton) shareView
                .findViewById(R.id.sina_button);
        ImageTextButton qqButton = (ImageTextButton) shareView
                .findViewById(R.id.qq_button);
        qqButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses shareType and mExtarFlag as they are when tapped; nothing in this class
                // changes them from 1 and 0.
                ThridPartyShareUtils.shareToQQ(mTencent, activity, shareType,
                        mExtarFlag);
            }
        });

        sinaButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the intent-derived mShareType together with the SHARE_CLIENT constant.
                ThridPartyShareUtils.shareToSina(activity, mShareType,
                        SHARE_CLIENT, mWeiboShareAPI);
            }
        });

        wechatFriendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ThridPartyShareUtils.shareToWechatFriend(wxapi, wxSupportAPINo);
            }
        });

        wechatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ThridPartyShareUtils.shareToWechat(wxapi, wxSupportAPINo);
            }
        });

        shareView.findViewById(R.id.cancel_share_button)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Setting it to null is harmless because the next share tap builds a new
                        // popup through initPopupWindow.
                        pop.dismiss();
                        pop = null;
                    }
                });
    }

    @Override
    public void onStop() {
        // Nothing beyond the platform's stop; pending requests may still reply later, and
        // mineHandler then checks isAdded.
        super.onStop();
    }

}
