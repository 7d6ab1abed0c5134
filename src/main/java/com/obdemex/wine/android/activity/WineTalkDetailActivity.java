/*
 * Shows one forum post with its praisers and its paged comments, and lets the user comment, reply,
 * praise and report it. Each server call goes through postRequest with a request-type constant. A
 * success reply is routed by that constant, parsed in analysisData and handed as a Message to one
 * of three handlers, which fill the list header, the comment list or the praiser avatars. onCreate
 * reads the article id, builds the views and asks for the post and its first comment page, while
 * onStart asks for the praisers on every start. Paging state is set by the parser and then read by
 * the handler and the load listener, so those steps must run in that order.
 */
package com.obdemex.wine.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.DateUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.WineTalkCommentAdapter;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.UserBean;
import com.obdemex.wine.javabean.WineTalkBean;
import com.obdemex.wine.javabean.WineTalkCommentBean;
import com.obdemex.wine.javabean.WineTalkCommentMessageBean;
import com.obdemex.wine.utils.PaseJsonUtils;
import com.obdemex.wine.weight.AutoListView;
import com.obdemex.wine.weight.CircleImage;
import com.obdemex.wine.weight.ImageTextButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the report popup's submit and cancel buttons, which
 * initPopupWindow wires with setOnClickListener(this).
 */
public class WineTalkDetailActivity extends BaseActivity implements OnClickListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Request types: postRequest carries one into its listeners, which choose the parsing, the
     * handler and the failure behaviour by it; analysisData has cases for the first three only.
     */
    private static final int POST_REQUEST_DETAIL_DATA = 1;
    private static final int POST_REQUEST_COMMENT_DATA = 2;
    private static final int POST_REQUEST_HEADER_IMAGE = 3;
    private static final int POST_REQUEST_SAVE_COMMENT = 4;
    private static final int POST_REQUEST_SOME_PRAISE = 5;
    private static final int POST_REPORT = 6;

    private View headerView;
    private CircleImage mHeaderCircleImage;
    private ImageView mImageView;
    private TextView mNicknameTextView;
    private TextView mAgeTextView;
    private TextView mTimeTextView;
    private TextView mTopicTextView;
    private TextView mContentTextView;
    private TextView mCommentTotalNumTextView;
    private ImageTextButton mPraiseImageTextButton;
    private EditText mEditText;
    private Button mSendButton;
    private AutoListView mListView;
    private WineTalkCommentAdapter adapter;

    /**
     * True when the current user's id was found among the praisers, and set false by a successful
     * praise request made while it was true; the praise response uses it to pick the button text.
     */
    private static boolean isParise = false;

    /**
     * Comments shown by the adapter; each fetched page is appended, and the list is replaced by a
     * new one when isResetLoad is set.
     */
    private List<WineTalkCommentBean> list;

    /**
     * Post id taken from the launching intent's "article_id" extra; every request about the post
     * sends it as bbs_article_id.
     */
    private int articleId;
    /**
     * commentId and replyParentId are set only through the public setters and are sent only when
     * saveComment is in reply mode.
     */
    private int commentId;
    private int replyParentId;
    /**
     * Cap on avatars drawn in the praise row, used when there are more than five praisers.
     */
    private int praiseUserImageNum = 5;
    /**
     * Last page number the server reported; getArticleCommentDetail asks for currentPage + 1, so 0
     * fetches page 1.
     */
    private int currentPage = 0;
    /**
     * Logged-in user's id from the login preferences, 0 while none is stored; compared with
     * praiser ids and sent as the publisher of a comment.
     */
    private int currentId = 0;

    /**
     * Total comment count from the last comment reply; 0 selects the empty-list message in the
     * header.
     */
    private int CommenttotalNum = 0;
    /**
     * Set from each comment reply; the list's load listener fetches more only while it is true.
     */
    private boolean hasNextPage = false;
    private boolean isResetLoad = false;

    /**
     * Rebuilt on each tap of the right title button; view keeps its root so onClick can read the
     * report text from it.
     */
    private PopupWindow popupWindow;
    private View view;
    /**
     * Tag of the chosen report radio button, kept across popups so that a reopened popup restores
     * the last choice.
     */
    private String reportType;


    @SuppressWarnings("rawtypes")
    private Handler detailDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final WineTalkBean bean = (WineTalkBean) msg.obj;
            if (bean != null) {
                // Only a non-empty avatar path is loaded; tapping the avatar opens the author's
                // profile with the post's login type and login id.
                if (!StringUtils.isEmpty(bean.getHeadImg())) {
                    String headImg = bean.getHeadImg();
                    Picasso.with(WineTalkDetailActivity.this).load("http://www.media.example:10000/" + headImg).into(mHeaderCircleImage);
                    mHeaderCircleImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UiController.toCustomerInformationActivity(WineTalkDetailActivity.this,bean.getLoginType(),bean.getLoginId());
                        }
                    });
                }

                // The picture is loaded only when a path is present and is not the default logo
                // path, and it is resized to 720 by 720.
                if (!StringUtils.isEmpty(bean.getImgUrl()) && !"upload/default/logo/logo.png".equals(bean.getImgUrl())) {
                    String imgUrl = bean.getImgUrl();
                    Picasso.with(WineTalkDetailActivity.this).load("http://www.media.example:10000/" + imgUrl).resize(720, 720).into(mImageView);
                }
                mNicknameTextView.setText(bean.getNickName());
                mTimeTextView.setText(bean.getTime());
                // The text up to and including the last '#' is the topic. For "#wine#hello" last
                // is 5, so the topic is "#wine#" and the content is "hello". With no '#', last is
                // -1, the topic is empty and the whole text goes to the content view.
                int last = bean.getContent().lastIndexOf("#");
                String topic = bean.getContent().substring(0, last + 1);
                String content = bean.getContent().substring(last + 1);
                if (!StringUtils.isEmpty(topic)) {
                    mTopicTextView.setText(topic);
                    mContentTextView.setText(content);
                } else {
                    mContentTextView.setText(bean.getContent());
                }
            }
        }
    };

    @SuppressWarnings("unchecked")
    private Handler commentDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<WineTalkCommentBean> currList = (List<WineTalkCommentBean>) msg.obj;
            if (currList != null) {
                // After a comment is saved, the fetched first page replaces the list instead of
                // being appended to it, so the new comment shows at the top; later pages append.
                if (isResetLoad) {
                    list = new ArrayList<WineTalkCommentBean>();
                    isResetLoad = false;
                }
                list.addAll(currList);
            }
            // The count comes from CommenttotalNum, which analysisData sets before this message is
            // sent, not from the size of the list.
            if (CommenttotalNum == 0) {
                mCommentTotalNumTextView.setText("暂时还没有评论哦！");
            } else {
                mCommentTotalNumTextView.setText("总共" + CommenttotalNum + "条评论");
            }

            mListView.onLoadComplete();
            adapter.updateData(list);
            // The list's result size is set to 7 while the server reports another page and to 5
            // once the last page is in.
            if (hasNextPage) {
                mListView.setResultSize(7);
            } else {
                mListView.setResultSize(5);
            }
        }
    };

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Handler userHeaderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final List<UserBean> list = (List<UserBean>) msg.obj;
            if (list != null) {
                LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.wine_talk_detail_praise_user_header_layout);
                layout.removeAllViews();
                // Avatars are taken from the end of the list backwards. With 8 praisers num is 5,
                // so indexes 7, 6, 5, 4 and 3 are drawn and indexes 0 to 2 are left for the second
                // loop. With 3 praisers, indexes 2, 1 and 0 are drawn and the second loop does
                // nothing.
                final int size = list.size();
                int num = 0;
                if (size > 5) {
                    num = praiseUserImageNum;
                } else {
                    num = list.size();
                }
                for (int i = 1; i <= num; i++) {
                    final int identification = (size - i);
                    final CircleImage mImageView = new CircleImage(WineTalkDetailActivity.this);
                    String imgUrl = list.get(identification).getImgUrl();
                    Picasso.with(WineTalkDetailActivity.this).load("http://www.media.example:10000/" + imgUrl).resize(70, 70).into(mImageView);
                    // Each avatar is 60 by 60 pixels, and every avatar after the first gets a left
                    // margin of 5 so they sit apart.
                    LayoutParams params = new LayoutParams(60, 60);
                    if (i >= 2) {
                        params.setMargins(5, 0, 0, 0);
                    } else {
                        params.setMargins(0, 0, 0, 0);
                    }

                    // The current user counts as a praiser when among the avatars shown here, or
                    // among the earlier praisers checked after this loop.
                    if (currentId == list.get(identification).getId()) {
                        isParise = true;
                        mPraiseImageTextButton.setText("取消赞");
                    }
                    mImageView.setLayoutParams(params);
                    mImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each listener captures its own index, so a tap opens the profile of
                            // that praiser, passing the praiser's id as the login id.
                            UiController.toCustomerInformationActivity(WineTalkDetailActivity.this,list.get(identification).getLoginType(),list.get(identification).getId());
                        }
                    });
                    layout.addView(mImageView);
                }
                // Checks the praisers that got no avatar, indexes 0 to size - num - 1, for the
                // current user's id.
                for (int i = 0; i < size - num; i++) {
                    if (currentId == list.get(i).getId()) {
                        isParise = true;
                        mPraiseImageTextButton.setText("取消赞");
                    }
                }

                // The trailing button shows "..." when praisers were cut off, is blank but still
                // takes space for one to five praisers, and is gone when there are none.
                Button button = new Button(WineTalkDetailActivity.this);
                if (size > 5) {
                    button.setVisibility(View.VISIBLE);
                    button.setText("...");
                    button.setBackgroundResource(R.color.transparent);
                } else if (size == 0) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setBackgroundResource(R.color.transparent);
                }
                layout.addView(button);
            }
        }
    };

    /**
     * Exposes the input field and the reply target so reply mode can be set from outside this
     * class; saveComment reads the ids set here.
     */
    public EditText getmEditText() {
        return mEditText;
    }

    public void setReplyParentId(int replyParentId) {
        this.replyParentId = replyParentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android refuses the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wine_talk_detail_layout);
        // The intent must carry extras with the article id; every request made afterwards uses it.
        articleId = getIntent().getExtras().getInt("article_id");
        // Views, the list and the adapter are created before initDatas sends any request, since
        // the handlers write into them.
        initViews();
        initDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // current_id is read again, as the user may have logged in from this screen's login dialog.
        String currentId = SharedPreferencesUtils.getDatasFromSharedPreferences(WineTalkDetailActivity.this, "user_login_file", Context.MODE_PRIVATE, "current_id");
        if (!StringUtils.isEmpty(currentId)) {
            this.currentId = Integer.valueOf(currentId);
        }
        // Praisers are fetched here rather than in initDatas, so the praise row and isParise
        // follow the id just read each time the screen starts.
        getPraiseUserHeader();
    }

    @Override
    protected void initViews() {
        // The post details, praise row and comment count live in a header that is inflated
        // separately and added to the comment list, so they scroll with the comments.
        headerView = View.inflate(WineTalkDetailActivity.this, R.layout.item_wine_talk_comment_listview_header, null);
        mHeaderCircleImage = (CircleImage) headerView.findViewById(R.id.wine_talk_detail_user_head_imageview);
        mImageView = (ImageView) headerView.findViewById(R.id.wine_talk_detail_image_imageview);
        mNicknameTextView = (TextView) headerView.findViewById(R.id.wine_talk_detail_user_nickname_textview);
        mAgeTextView = (TextView) headerView.findViewById(R.id.wine_talk_detail_sex_and_age_textview);
        mTimeTextView = (TextView) headerView.findViewById(R.id.wine_talk_detail_release_time_textview);
        mTopicTextView = (TextView) headerView.findViewById(R.id.wine_talk_detail_topic_textview);
        mContentTextView = (TextView) headerView.findViewById(R.id.wine_talk_detail_content_textview);
        mCommentTotalNumTextView = (TextView) headerView.findViewById(R.id.wine_talk_comment_total_num);
        mPraiseImageTextButton = (ImageTextButton) headerView.findViewById(R.id.wine_talk_detail_praise_textview);
        mListView = (AutoListView) findViewById(R.id.wine_talk_detail_comment_listview);
        mEditText = (EditText) findViewById(R.id.wine_talk_comment_send_message_et);
        mSendButton = (Button) findViewById(R.id.wine_talk_comment_sent_btn);

        Button backButton = (Button) findViewById(R.id.back_button);
        Button centerButton = (Button) findViewById(R.id.center_button);
        Button rightButton = (Button) findViewById(R.id.right_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is set right after finish so the screen slides out.
                overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            }
        });
        centerButton.setText(R.string.tea_talk);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initPopupWindow();
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 50);
            }
        });

        list = new ArrayList<WineTalkCommentBean>();

        // The same stored-id read as in onStart, done here too so currentId is set as soon as the
        // views exist.
        String currentId = SharedPreferencesUtils.getDatasFromSharedPreferences(WineTalkDetailActivity.this, "user_login_file", Context.MODE_PRIVATE, "current_id");
        if (!StringUtils.isEmpty(currentId)) {
            this.currentId = Integer.valueOf(currentId);
        }

        adapter = new WineTalkCommentAdapter(this, list);
        // The header is added before setAdapter, the order that older ListView versions require.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(adapter);
        mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The list asks for more when it reaches its end; a request goes out only while
                // the last reply reported another page.
                if (hasNextPage) {
                    getArticleCommentDetail();
                }
            }
        });

        mSendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveComment();
            }
        });

        mPraiseImageTextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                somePraise();
            }
        });
    }

    @Override
    protected void initDatas() {
        // The post and its first comment page are requested independently, so their replies may
        // arrive in either order.
        getArticleDetail();
        getArticleCommentDetail();
    }

    private void getArticleDetail() {
        JSONObject json = new JSONObject();
        // Read-only queries pass false and no preferences file to getRequestUrl, while requests
        // that act for the user pass true and the login file name.
        String url = RequestUtil.getRequestUrl(this, "bbs/article-detail", false, null, Context.MODE_PRIVATE);
        try {
            json.put("bbs_article_id", articleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, RequestUtil.getRequestMap(json), POST_REQUEST_DETAIL_DATA);
    }

    private void getArticleCommentDetail() {
        JSONObject json = new JSONObject();
        String url = RequestUtil.getRequestUrl(this, "bbs/queryCommentAndReply", false, null, Context.MODE_PRIVATE);
        try {
            json.put("bbs_article_id", articleId);
            // Asks for the page after the last one received; analysisData then stores the page
            // number the server returns.
            json.put("bbs_page", currentPage + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, RequestUtil.getRequestMap(json), POST_REQUEST_COMMENT_DATA);
    }

    // 举报帖子信息
    private void report(JSONObject json) {
        // Sends the payload built in onClick; a success reply shows a toast and closes the popup.
        String url = RequestUtil.getRequestUrl(this, "mobile/report/save", true, "user_login_file", Context.MODE_PRIVATE);
        postRequest(url, RequestUtil.getRequestMap(json), POST_REPORT);
    }

    //查询点赞用户头像
    private void getPraiseUserHeader() {
        JSONObject json = new JSONObject();
        // The reply is parsed into UserBeans and handled by userHeaderHandler.
        String url = RequestUtil.getRequestUrl(this, "bbs/allLockedImg", false, null, Context.MODE_PRIVATE);
        try {
            json.put("bbs_article_id", articleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, RequestUtil.getRequestMap(json), POST_REQUEST_HEADER_IMAGE);
    }

    private void somePraise() {
        JSONObject json = new JSONObject();
        // The id is read again here, so a login made since onStart is used. The same request both
        // adds and removes a praise, and the response branch picks the button text by isParise.
        String currentId = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "current_id");
        if (!StringUtils.isEmpty(currentId)) {
            this.currentId = Integer.valueOf(currentId);
        }

        String url = RequestUtil.getRequestUrl(this, "mobile/bbs/lockGreat", true, "user_login_file", Context.MODE_PRIVATE);
        try {
            json.put("bbs_article_id", articleId);
            json.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "user_type"));
            // mobile_id gets the string read from the preferences just above, not the parsed int
            // field.
            json.put("mobile_id", currentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(url, RequestUtil.getRequestMap(json), POST_REQUEST_SOME_PRAISE);
    }

    private void saveComment() {
        // Reply mode is signalled only by a non-empty hint on the input field. Text that is empty
        // after trimming is refused with a toast and nothing is sent.
        String content = mEditText.getText().toString().trim();
        String hint = (String) mEditText.getHint();
        boolean isReply = false;
        if (!StringUtils.isEmpty(hint)) {
            isReply = true;
        }
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(WineTalkDetailActivity.this, "输入点内容再评论吧？", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject json = new JSONObject();
            String url = null;
            try {
                // Replies go to their own endpoint and also carry the comment id and parent reply
                // id from the setters; both kinds send the post id, user type, publisher id and
                // text.
                if (isReply) {
                    url = RequestUtil.getRequestUrl(this, "mobile/bbs/save-reply", true, "user_login_file", Context.MODE_PRIVATE);
                    json.put("bbs_comment_id", commentId);
                    json.put("bbs_reply_id", replyParentId);
                } else {
                    url = RequestUtil.getRequestUrl(this, "mobile/bbs/save-comment", true, "user_login_file", Context.MODE_PRIVATE);
                }
                json.put("bbs_article_id", articleId);
                json.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "user_type"));
                json.put("bbs_publisher_id", currentId);
                json.put("bbs_content", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequest(url, RequestUtil.getRequestMap(json), POST_REQUEST_SAVE_COMMENT);
            // Send stays disabled until the save's reply or failure arrives or the login dialog is
            // closed, so a second tap can't post the comment twice.
            mSendButton.setEnabled(false);
        }
    }

    /**
     * Returns the post bean, the sorted comment list or the praiser list. It returns null when
     * parsing throws, and also for save, praise and report, which have no case here.
     */
    private <T> Object analysisData(JSONObject jsonObj, int type) {
        switch (type) {
            case POST_REQUEST_DETAIL_DATA:
                try {
                    return PaseJsonUtils.paseJson(jsonObj.getString("message"), WineTalkBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case POST_REQUEST_COMMENT_DATA:
                try {
                    // Also stores the total, the next-page flag and the page number that the
                    // comment handler and the load listener read, so they are set before the
                    // returned list is posted.
                    WineTalkCommentMessageBean wineTalkCommentMessageBean = PaseJsonUtils.paseJson(jsonObj.get("message").toString(), WineTalkCommentMessageBean.class);
                    sortList(wineTalkCommentMessageBean.getList());
                    CommenttotalNum = wineTalkCommentMessageBean.getAllRow();
                    hasNextPage = wineTalkCommentMessageBean.isHasNextPage();
                    currentPage = wineTalkCommentMessageBean.getCurrentPage();
                    return wineTalkCommentMessageBean.getList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case POST_REQUEST_HEADER_IMAGE:
                try {
                    // Builds praisers by hand, reading id, imgUrl and loginType from each element
                    // of message.list; one missing key drops the whole list and null is returned.
                    List<UserBean> list = new ArrayList<UserBean>();
                    JSONObject message = jsonObj.getJSONObject("message");
                    JSONArray arr = message.getJSONArray("list");
                    for (int i = 0; i < arr.length(); i++) {
                        UserBean tempBean = new UserBean();
                        tempBean.setId(arr.getJSONObject(i).getInt("id"));
                        tempBean.setImgUrl(arr.getJSONObject(i).getString("imgUrl"));
                        tempBean.setLoginType(arr.getJSONObject(i).getString("loginType"));
                        list.add(tempBean);
                    }
                    return list;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
        }
        return null;
    }

    /**
     * Marks each comment with a nonzero parent id as a reply, then sorts the page newest first by
     * times parsed as yyyy-MM-dd HH:mm:ss. The comparator returns -1 when the first is later, 1
     * when it is earlier and 0 when the times are equal, and since Collections.sort is stable,
     * equal times keep their order.
     */
    private void sortList(List<WineTalkCommentBean> list) {
        for (WineTalkCommentBean element : list) {
            if (element.getParentID() != 0) {
                element.setReplied(true);
            }
        }
        Collections.sort(list, new Comparator<WineTalkCommentBean>() {

            @Override
            public int compare(WineTalkCommentBean obj1, WineTalkCommentBean obj2) {
                Date date1 = DateUtils.parseStringDateToDate(obj1.getTime(), "yyyy-MM-dd HH:mm:ss");
                Date date2 = DateUtils.parseStringDateToDate(obj2.getTime(), "yyyy-MM-dd HH:mm:ss");
                return date1.after(date2) ? -1 : date1.before(date2) ? 1 : 0;
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void postRequest(String url, Map<String, String> map, final int type) {
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    String code = String.valueOf(jsonObj.getInt("code"));
                    if ("1001".equals(code)) {
                        // Parsing runs in the response listener, and the result is posted to a
                        // handler that updates the views when it handles the message.
                        Message msg = new Message();
                        switch (type) {
                            case POST_REQUEST_DETAIL_DATA:
                                msg.obj = analysisData(jsonObj, POST_REQUEST_DETAIL_DATA);
                                detailDataHandler.sendMessage(msg);
                                break;
                            case POST_REQUEST_COMMENT_DATA:
                                msg.obj = analysisData(jsonObj, POST_REQUEST_COMMENT_DATA);
                                commentDataHandler.sendMessage(msg);
                                break;
                            case POST_REQUEST_HEADER_IMAGE:
                                msg.obj = analysisData(jsonObj, POST_REQUEST_HEADER_IMAGE);
                                userHeaderHandler.sendMessage(msg);
                                break;
                            case POST_REQUEST_SAVE_COMMENT:
                                // After a saved comment the input is emptied and paging restarts
                                // at page 1. The next comment page then replaces the list, so the
                                // new comment is loaded along with the rest.
                                mEditText.setText("");
                                // A saved reply ends reply mode, so the next text is a comment again.
                                mEditText.setHint("");
                                currentPage = 0;
                                mSendButton.setEnabled(true);
                                isResetLoad = true;
                                getArticleCommentDetail();
                                break;
                            case POST_REQUEST_SOME_PRAISE:
                                // If the user had praised, the praise has now been withdrawn.
                                // Otherwise only the text changes, and isParise stays false until
                                // the refreshed praiser list requested next contains the current
                                // id.
                                if (isParise) {
                                    isParise = false;
                                    mPraiseImageTextButton.setText("点赞");
                                } else {
                                    mPraiseImageTextButton.setText("取消赞");
                                }
                                getPraiseUserHeader();
                                break;
                            case POST_REPORT:
                                Toast.makeText(WineTalkDetailActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                                break;
                            default:
                                break;
                        }
                    } else if (code.equals(String.valueOf(1011))) {
                        loginDialog();
                    } else {
                        // The map value is shown as the toast text.
                        Toast.makeText(WineTalkDetailActivity.this, SingleCodeMap.getInstance().get(code), Toast.LENGTH_SHORT).show();
                        if (type == POST_REQUEST_SAVE_COMMENT) {
                            mSendButton.setEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the reply has no integer code; analysisData catches its own
                    // parse errors.
                    Toast.makeText(WineTalkDetailActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network failures show a toast; a failed save leaves Send usable again, and a
                // failed page of comments ends the list's loading, so the next load asks again.
                Toast.makeText(WineTalkDetailActivity.this, "访问网络失败了，先检查一下网络吧！", Toast.LENGTH_SHORT).show();
                if (type == POST_REQUEST_SAVE_COMMENT) {
                    mSendButton.setEnabled(true);
                } else if (type == POST_REQUEST_COMMENT_DATA) {
                    mListView.onLoadComplete();
                }
            }
        }, map);
        // Every request goes onto the single queue obtained from SingleRequestQueue.
        SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);
    }

    /**
     * Shown when the server answers 1011. Confirm opens the login screen; either button re-enables
     * Send, which a save left disabled.
     */
    private void loginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WineTalkDetailActivity.this);
        builder.setMessage("您还未登录，是否先进行登录？");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UiController.toLoginActivity(WineTalkDetailActivity.this);
                mSendButton.setEnabled(true);
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mSendButton.setEnabled(true);
            }
        });
        builder.create().show();
    }

    private void initPopupWindow() {
        view = LayoutInflater.from(WineTalkDetailActivity.this).inflate(R.layout.report_layout, null);
        // The popup fills the window, takes focus and uses the half-transparent colour as
        // background; a tap on its root view outside the controls closes it.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_50));
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        Button subButton = (Button) view.findViewById(R.id.report_sub_button);
        Button cancleButton = (Button) view.findViewById(R.id.report_cancle_button);
        // 获取举报类型
        final RadioGroup reportTypeRadioGroup = (RadioGroup) view.findViewById(R.id.report_type_radiogroup);

        // Submit and cancel are handled by this activity's onClick, which reads the report text
        // through view.
        subButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

        reportTypeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) reportTypeRadioGroup.findViewById(checkedId);
                // Each radio button's tag holds the report type value that is sent.
                reportType = rb.getTag().toString();
            }
        });
        // When nothing has been chosen yet, the tag of the radio button the layout checks by
        // default is used. This relies on the layout having one button checked. Later popups
        // check the button of the kept type, so what is shown is what is sent.
        if (StringUtils.isEmpty(reportType)) {
            RadioButton radioButton = (RadioButton) reportTypeRadioGroup.findViewById(reportTypeRadioGroup.getCheckedRadioButtonId());
            reportType = radioButton.getTag().toString();
        } else {
            ((RadioButton) reportTypeRadioGroup.findViewWithTag(reportType)).setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_sub_button:
                EditText messageEdit = (EditText) view.findViewById(R.id.report_message_textedit);
                String message = messageEdit.getText().toString();
                JSONObject jsonObj = new JSONObject();
                try {

                    int currentLoginId = 0;
                    String loginId = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "current_id");
                    if (!StringUtils.isEmpty(loginId)) {
                        currentLoginId = Integer.valueOf(loginId);
                    }
                    String currentLoginType = SharedPreferencesUtils.getDatasFromSharedPreferences(this, "user_login_file", Context.MODE_PRIVATE, "user_type");
                    jsonObj.put("mobile_id", currentLoginId);
                    jsonObj.put("mobile_type", currentLoginType);
                    jsonObj.put("type", "bbs");
                    jsonObj.put("report_id", articleId);
                    jsonObj.put("mobile_content", message);
                    jsonObj.put("report_type", reportType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The popup stays open until the server confirms; postRequest closes it in the
                // success branch.
                report(jsonObj);
                break;
            case R.id.report_cancle_button:
                popupWindow.dismiss();
                break;
        }
    }
}
