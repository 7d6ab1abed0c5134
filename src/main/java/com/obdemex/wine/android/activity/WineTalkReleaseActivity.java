/*
 * Lets a user write a post of up to 120 characters, optionally attach a cropped album picture and
 * a topic, and send it to the server. The release button either posts the text straight through
 * releaseWineTalk or first uploads the picture on a background thread, whose result reaches
 * releaseWineTalk through releaseHandler on the main thread. The topic button fetches a topic list
 * with a Volley GET; analysisData parses it and getTopicHandler shows it in a full-screen popup,
 * where a choice sets topicName and topicId for the later post. Failure paths in the upload and
 * release steps call releaseFailed, and a static lastMillis timestamp throttles both the release
 * and topic buttons.
 */
package com.obdemex.wine.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.internet.InternetUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.map.SingleCodeMap;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.obdemex.wine.android.adapter.WineTalkTopicAdapter;
import com.obdemex.wine.javabean.TopicBean;
import com.obdemex.wine.utils.AlbumUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles clicks only for the picture and topic buttons; the back and release
 * buttons get their own anonymous listeners in initViews.
 */
public class WineTalkReleaseActivity extends BaseActivity implements View.OnClickListener{

    private EditText contentEdittext;
    private ImageView photographImageview;
    private ImageButton mPhotographImagebutton;
    private TextView wordNumTextview;
    private Button topicButton;
    /**
     * Empty by default, so with no topic bbs_content is just the typed text; with topic "abc" and
     * text "hi" it becomes "#abc#hi".
     */
    private String topicName = "";
    /**
     * Sent as bbs_topic_id; it stays -1 unless a topic is picked from the list, because a typed
     * topic changes only topicName.
     */
    private int topicId = -1;
    private View topicView;
    private List<TopicBean> mWineTalkTopicList;
    private WineTalkTopicAdapter mWineTalkTopicAdapter;
    private ListView mListView;
    private PopupWindow translucencePopup;
    /**
     * Static, so one timestamp is shared by the release and topic buttons and by every instance of
     * this activity. Release needs a gap of at least 2000 ms, topic more than 2000 ms: a release
     * at 10000 followed by a topic tap at 11500 gives 1500 and shows the toast instead.
     */
    private static long lastMillis=0;
    /**
     * Null until a crop finishes; the release button uses it to choose between a text-only post
     * and an upload first.
     */
    private Uri picUri;
    private String content;
    private Uri uri;
    private static final int albumRequestCode = 5;
    /**
     * Passed to openAlbum; it equals albumRequestCode, so the album's result lands in the first
     * case of onActivityResult.
     */
    private int requestCode = albumRequestCode;
    private AlbumUtils albumUtils;
    private static final int albumRequestCutCode = 200;
    /**
     * Created by the release button and dismissed by releaseFailed, which therefore relies on a
     * release having been started first.
     */
    private ProgressDialog progressDialog;

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wine_talk_release_layout);

        this.initViews();
    }

    @Override
    protected void initViews() {

        contentEdittext= (EditText) this.findViewById(R.id.wine_talk_content_edittext);
        topicButton= (Button) this.findViewById(R.id.wine_talk_topic_button);
        wordNumTextview= (TextView) this.findViewById(R.id.wine_talk_word_num_textview);
        mPhotographImagebutton= (ImageButton) this.findViewById(R.id.photograph_imagebutton);
        Button centerButton= (Button) this.findViewById(R.id.center_button);
        Button backButton= (Button) this.findViewById(R.id.back_button);
        final Button releaseButton= (Button) this.findViewById(R.id.right_button);
        photographImageview= (ImageView) this.findViewById(R.id.photograph_imageview);

        // Starts at "0/120" to match the empty field; textWatcher keeps it current afterwards.
        wordNumTextview.setText("0/"+ WineTalkReleaseActivity.Limit);
        // Returning null from an InputFilter accepts the input unchanged, so this filter has no
        // effect and the LengthFilter after it does the limiting.
        InputFilter inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                return null;
            }
        };
        // LengthFilter truncates any edit or paste that would push the text past Limit characters.
        contentEdittext.setFilters(new InputFilter[]{inputFilter,new InputFilter.LengthFilter(Limit)});
        contentEdittext.addTextChangedListener(textWatcher);
        centerButton.setText(R.string.tea_talk);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first; the transition animation is then applied to that
                // exit.
                WineTalkReleaseActivity.this.finish();
                WineTalkReleaseActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        releaseButton.setText("发布");
        releaseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Kept in a field, not a local, because releaseHandler needs the text later, after
                // the picture upload returns.
                content=contentEdittext.getText().toString();
                if(StringUtils.isEmpty(content)){
                    Toast.makeText(WineTalkReleaseActivity.this,"输入点内容再发布吧？",Toast.LENGTH_SHORT).show();
                }else{
                    // Taps within 2000 ms of the last throttled action are rejected with a toast,
                    // and no dialog or request starts.
                    long currMillis=System.currentTimeMillis();
                    if(currMillis-lastMillis>=2000){
                        lastMillis=currMillis;
                        // Not cancelable, so the dialog stays until releaseFailed dismisses it or
                        // the activity finishes after a successful post.
                        progressDialog=ProgressDialog.show(WineTalkReleaseActivity.this,
                                WineTalkReleaseActivity.this.getResources().
                                        getString(R.string.app_name), "正在发布信息", true);

                        progressDialog.setCancelable(false);
                        // The branch depends on picUri, the cropped image that onActivityResult
                        // stored after a finished crop step; the upload sends it.
                        if(StringUtils.isEmpty(picUri)){
                            releaseWineTalk(content,"","");
                            // The button is disabled after sending, so the same post is not
                            // submitted twice; a failure enables it again (releaseFailed).
                            releaseButton.setText("发布中");
                            releaseButton.setEnabled(false);
                        }else{
                            // Returns at once; the post itself is sent later from releaseHandler
                            // once the upload thread reports back.
                            uploadPicture(picUri);
                            releaseButton.setText("发布中");
                            releaseButton.setEnabled(false);
                        }
                    }else {
                        Toast.makeText(WineTalkReleaseActivity.this,"请勿频繁操作！",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        mPhotographImagebutton.setOnClickListener(this);
        topicButton.setOnClickListener(this);

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Picking an image takes two steps. The album result (code 5) starts a crop with code 200,
        // and a finished crop's result is read back from albumUtils' temp uri.
        switch (requestCode) {
            case albumRequestCode:
                try {
                    // If the album returns without data the intent can be null; the exception is
                    // caught and logged and no crop starts.
                    uri = intent.getData();
                    albumUtils.cutPhoto(uri, albumRequestCutCode);
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage(), e);
                }

                break;

            // 处理结果
            case albumRequestCutCode:
                // albumUtils is always set here, because the crop can only follow openAlbum, which
                // creates it first.
                // A cancelled crop keeps the picture chosen before, if any.
                if (resultCode == RESULT_OK) {
                    picUri = albumUtils.getTempPicUri();
                    // Shows a 180x180 preview of the cropped picture; the full picUri is what gets
                    // uploaded.
                    Picasso.with(this).load(picUri).resize(180, 180).into(photographImageview);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photograph_imagebutton:
                // Created lazily and kept, because onActivityResult and uploadPicture use the same
                // instance and its temp uri.
                if(albumUtils==null){
                    albumUtils=new AlbumUtils(WineTalkReleaseActivity.this);
                }
                albumUtils.openAlbum(requestCode);
                break;

            case R.id.wine_talk_topic_button:
                long currMillis=System.currentTimeMillis();
                // Inflated on every tap, even a throttled one; getTopicHandler reads this field,
                // so the popup uses the view of the most recent tap.
                topicView = this.getLayoutInflater().inflate(R.layout.topic_select_layout,null);
                if(currMillis-lastMillis>2000){
                    lastMillis=currMillis;
                    getTopic();
                }else {
                    Toast.makeText(WineTalkReleaseActivity.this, "请勿频繁操作！", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * This handler is created on the main thread, so messages posted from the upload thread are
     * handled there, and the Toast and releaseWineTalk run on the UI thread. msg.obj is either an
     * error code or the success "message" text, or null when the upload failed. A string that
     * SingleCodeMap maps to a message is treated as a code and shown. Any other string is parsed
     * as JSON holding imgUrl and imgRealPath.
     */
    private final Handler releaseHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // sendEmptyMessage leaves obj null, which takes the network-failure branch below.
            String result = (String) msg.obj;
            if (!StringUtils.isEmpty(result)) {
                // The lookup decides the case: an upload code such as a non-success code with a
                // mapped text is shown as an error, while the success "message" text, not being a
                // known code, falls through to JSON parsing.
                String message = SingleCodeMap.getInstance().get(result);
                if (StringUtils.isEmpty(message)) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String imageUrl = jsonObj.getString("imgUrl");
                        String imageRealUrl = jsonObj.getString("imgRealPath");
                        // The upload's image paths continue into the post; the button stays
                        // disabled and the dialog stays up until the post answers.
                        releaseWineTalk(content, imageUrl, imageRealUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WineTalkReleaseActivity.this, "解析数据失败。", Toast.LENGTH_SHORT).show();
                        releaseFailed();
                    }
                } else {
                    Toast.makeText(WineTalkReleaseActivity.this, message, Toast.LENGTH_SHORT).show();
                    releaseFailed();
                }
            } else {
                Toast.makeText(WineTalkReleaseActivity.this, "访问网络失败了？检查下网络设置吧。", Toast.LENGTH_SHORT).show();
                releaseFailed();
            }
        }
    };

    /**
     * Used both by the counter text and by the LengthFilter, so the two always agree.
     */
    private static final int Limit = 120;
    //设置TextWatcher,计算输入的字数
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against the limit, for example "35/120"; the LengthFilter
            // keeps the first number at or below 120.
            wordNumTextview.setText(String.valueOf(s.length())
                    + "/"+Limit);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final Handler getTopicHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The list comes from analysisData and may be empty or partly filled if parsing
            // stopped early.
            mWineTalkTopicList = (List<TopicBean>) msg.obj;

            mWineTalkTopicAdapter = new WineTalkTopicAdapter(WineTalkReleaseActivity.this, mWineTalkTopicList);
            mListView= (ListView)topicView.findViewById(R.id.wine_talk_topic_listview);
            Button mTopicButton=(Button)topicView.findViewById(R.id.create_topic_button);
            mListView.setAdapter(mWineTalkTopicAdapter);

            // The last argument makes the popup focusable, so the topic EditText inside it can
            // take typed input.
            translucencePopup = new PopupWindow(topicView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            translucencePopup.setOutsideTouchable(false);
            translucencePopup.setBackgroundDrawable(WineTalkReleaseActivity.this.getResources()
                    .getDrawable(R.color.transparent_50));
            translucencePopup.showAtLocation(topicButton.getRootView(),
                    Gravity.BOTTOM, 0, 0);


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen topic is wrapped in hashes, e.g. "abc" becomes "#abc#", and both
                    // its name and id are stored for the post.
                    topicName="#"+mWineTalkTopicList.get(position).getContent()+"#";
                    topicId=mWineTalkTopicList.get(position).getId();
                    topicButton.setText(topicName);

                    translucencePopup.dismiss();
                }
            });
            mTopicButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looked up when the button is tapped, so it reads whatever the user has typed
                    // into this popup.
                    EditText mInputTopicEdittext=(EditText)topicView.findViewById(R.id.topic_edittext);

                    String topic=mInputTopicEdittext.getText().toString();
                    // Empty input does nothing and leaves the popup open.
                    if(!StringUtils.isEmpty(topic)){

                        // Only the name changes; topicId keeps -1 or the id of an earlier list
                        // choice.
                        topicName="#"+mInputTopicEdittext.getText().toString()+"#";
                        topicButton.setText(topicName);

                        translucencePopup.dismiss();
                    }


                }
            });

        }
    };

    private void releaseWineTalk(String content,String imageUrl,String imageRealUrl) {
        JSONObject json=new JSONObject();
        // The session-based URL is built from the "user_login_file" preferences, which also supply
        // the publisher fields below.
        String url= RequestUtil.getRequestUrl(WineTalkReleaseActivity.this, "mobile/bbs/save_article_second", true,"user_login_file",Context.MODE_PRIVATE);
        try {
            json.put("bbs_publisher_id",SharedPreferencesUtils.getDatasFromSharedPreferences(WineTalkReleaseActivity.this, "user_login_file", Context.MODE_PRIVATE, "current_id"));
            json.put("mobile_type", SharedPreferencesUtils.getDatasFromSharedPreferences(WineTalkReleaseActivity.this, "user_login_file", Context.MODE_PRIVATE, "user_type"));
            json.put("bbs_title", "");
            // topicName is prefixed to the text, so the topic travels inside the content as well
            // as in bbs_topic_id.
            json.put("bbs_content", topicName+content);
            // Empty strings here mark a text-only post; after an upload they hold the two paths
            // the upload returned.
            json.put("bbs_img_url", imageUrl);
            json.put("bbs_img_real_path",imageRealUrl);
            json.put("bbs_topic_id",topicId);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectPostRequest jsonPost = new JsonObjectPostRequest(url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        try {
                            // getInt throws when "code" is missing or not a number, which lands in
                            // the catch and re-enables the button.
                            String code = String.valueOf(jsonObj.getInt("code"));
                            if(!StringUtils.isEmpty(code)){
                                // On code 1001 the activity shows a toast and finishes; the
                                // throttle timestamp stays set.
                                if(code.equals("1001")){
                                    Toast.makeText(WineTalkReleaseActivity.this, "发布成功。", Toast.LENGTH_SHORT).show();
                                    WineTalkReleaseActivity.this.finish();
                                    WineTalkReleaseActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

                                }else{
                                    // Any other code shows its mapped text and resets the button
                                    // so the user can try again.
                                    Toast.makeText(WineTalkReleaseActivity.this, SingleCodeMap.getInstance().get(code), Toast.LENGTH_SHORT).show();
                                    releaseFailed();
                                }
                            }else{
                                Toast.makeText(WineTalkReleaseActivity.this, "获取数据失败了？再重新试试吧。", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(WineTalkReleaseActivity.this, "解析数据失败。", Toast.LENGTH_SHORT).show();
                            releaseFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(WineTalkReleaseActivity.this, "访问网络失败了？检查下网络设置吧。", Toast.LENGTH_SHORT).show();
                releaseFailed();
            }
        }, RequestUtil.getRequestMap(json));


        // Volley delivers the listener callbacks on the main thread, so the toasts and finish
        // calls above run there.
        SingleRequestQueue.getInstance(this).add(jsonPost);
    }

    /**
     * A release that failed: the progress dialog goes and the button can be tapped again.
     */
    private void releaseFailed() {
        // Safe to call only after the release button has created progressDialog, which holds for
        // every caller in this class.
        progressDialog.dismiss();
        // Looked up again because the release button is only a local variable inside initViews.
        Button releaseButton = (Button) this.findViewById(R.id.right_button);
        releaseButton.setText("发布");
        releaseButton.setEnabled(true);
    }

    private void getTopic() {
        // A GET with no body; unlike the post URL this one is built without the login file.
        String url=RequestUtil.getRequestUrl(WineTalkReleaseActivity.this,"/bbs/allTalkingContent_scend",false,null,Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonPost = new JsonObjectPostRequest(Request.Method.GET,
                url,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    String code = String.valueOf(jsonObj.getInt("code"));
                    if(!StringUtils.isEmpty(code)){
                        if(code.equals("1001")){
                            // The list is handed to getTopicHandler, which builds and shows the
                            // popup from it on the main thread.
                            Message msg = new Message();
                            msg.obj = analysisData(jsonObj);
                            getTopicHandler.sendMessage(msg);
                        }else{
                            // A non-success code only shows a toast; no popup opens and topicName
                            // stays as it was.
                            Toast.makeText(WineTalkReleaseActivity.this, SingleCodeMap.getInstance().get(code), Toast.LENGTH_SHORT).show();

                        }
                    }else{
                        Toast.makeText(WineTalkReleaseActivity.this, "获取数据失败了？再重新试试吧。", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WineTalkReleaseActivity.this, "解析数据失败。", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(WineTalkReleaseActivity.this, "访问网络失败了？检查下网络设置吧。", Toast.LENGTH_SHORT).show();
            }
        },null);


        SingleRequestQueue.getInstance(this).add(jsonPost);
    }

    /**
     * The file upload runs on its own thread because it is a blocking network call. An empty
     * result or any exception posts an empty message to releaseHandler, which reports the failure.
     */
    private void uploadPicture(final Uri url){

        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = "http://upload.example:10000/Wine/upload-file";
                String result;
                try {
                    // Normally already created by the picture button; this covers the case where
                    // it is not, creating it on this background thread.
                    if(albumUtils==null){
                        albumUtils=new AlbumUtils(WineTalkReleaseActivity.this);
                    }
                    // The content uri is resolved to a file path, and that file is posted; a
                    // blocking call, hence the separate thread.
                    result = InternetUtils.sendPostContainerFile(requestUrl, "",
                            albumUtils.getImageRealPath(url));
                    if(!StringUtils.isEmpty(result)){
                        Message message=releaseHandler.obtainMessage();
                        JSONObject jsonObj = new JSONObject(result);
                        String code =String.valueOf(jsonObj.getInt("code"));
                        // On success the "message" field is posted, which releaseHandler parses as
                        // JSON with imgUrl and imgRealPath; any other code is posted as a plain
                        // code string.
                        if(code.equals("1001")){
                            message.obj = jsonObj.getString("message");
                            releaseHandler.sendMessage(message);
                        }else{
                            message.obj = code;
                            releaseHandler.sendMessage(message);
                        }
                    }else{
                        releaseHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including bad JSON in the reply, ends as an empty message and
                    // so as the network-failure toast.
                    releaseHandler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    private List<TopicBean> analysisData(JSONObject jsonObj) {
        try {
            // A new list replaces the field each call. A parse error partway returns the items
            // read so far: if the third entry lacks "id", two topics are returned.
            mWineTalkTopicList = new ArrayList<TopicBean>();
            JSONArray jsonArr = jsonObj.getJSONArray("message");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                TopicBean topicBean=new TopicBean();
                topicBean.setId(obj.getInt("id"));
                topicBean.setContent(obj.getString("content"));
                mWineTalkTopicList.add(topicBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also stored in mWineTalkTopicList; getTopicHandler later assigns the same list to it
        // again.
        return mWineTalkTopicList;
    }
}
