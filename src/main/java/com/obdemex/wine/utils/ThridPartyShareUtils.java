/*
 * Builds share requests for one fixed piece of content taken from Constants (title, summary,
 * target URL, image) and hands them to the WeChat, QQ, Qzone, Tencent Weibo and Sina Weibo SDK
 * objects that callers create and pass in. Each share method fills that platform's request type
 * and sends it, and the outcome comes back through an SDK callback; several of these callbacks
 * show a toast on the given activity. shareToQQWeibo stores its activity in a static field so that
 * the static login listener can later save the QQ openid, token and expiry to the
 * "user_login_file" preferences. Sina sharing reads a "sina_access_token" from that same file.
 */
package com.obdemex.wine.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.wine.android.constants.Constants;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThridPartyShareUtils {
	
	/**
	 * Set by shareToQQWeibo and read by QQTrirdPartyLoginLstener.onComplete as the Context for
	 * saving login data, so it holds whichever activity called shareToQQWeibo last.
	 */
	private static Activity LocalActivity = null;
	/**
	 * Sends a webpage message to WeChat with the default title, summary and target URL; only the
	 * scene value differs from shareToWechat.
	 */
	public static void shareToWechatFriend(
			IWXAPI wxapi,
			int WXSupportAPINo){
		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = Constants.getShareTargetUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = wxWebpageObject;
		msg.title = Constants.SHARE_DEFAULT_TITLE;
		msg.description = Constants.SHARE_DEFAULT_SUMMARY;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is "webpage" followed by the millisecond clock value, built by buildTransaction.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// 1: share to the WeChat moments timeline
		req.scene = 1;
		wxapi.sendReq(req);
	}
	
	/**
	 * Builds the same webpage request as shareToWechatFriend but targets a chat session instead of
	 * the timeline.
	 */
	public static void shareToWechat(
			IWXAPI wxapi,
			int WXSupportAPINo){
		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = Constants.getShareTargetUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = wxWebpageObject;
		msg.title = Constants.SHARE_DEFAULT_TITLE;
		msg.description = Constants.SHARE_DEFAULT_SUMMARY;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// 0: share to a WeChat chat session
		req.scene = 0;
		wxapi.sendReq(req);
	}
	
	/**
	 * Handler shape for WeChat callbacks, where onResp tells success, user cancel and auth denial
	 * apart by resp.errCode; any other code matches no case.
	 */
	class myWxHandler implements IWXAPIEventHandler{

		@Override
		public void onReq(BaseReq req) {
			
		}

		@Override
		public void onResp(BaseResp resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				
				break;
			
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				
				break;
			}
		}
		
	}
	
	/**
	 * shareType is sent as "req_type" and mExtarFlag as "cflag".
	 */
	public static void shareToQQ(Tencent mTencent,final Activity activity,int shareType,int mExtarFlag){
		 // These keys are the names the Tencent SDK reads for a QQ share, and the image is passed
		 // as a URL string rather than a local file.
		 Bundle bundle = new Bundle();
	        bundle.putString("targetUrl", Constants.getShareTargetUrl());
	        bundle.putString("title",Constants.SHARE_DEFAULT_TITLE);
	        bundle.putString("imageUrl",Constants.getShareImageUrl());
	        bundle.putString("summary",Constants.SHARE_DEFAULT_SUMMARY);
	        bundle.putString("appName",Constants.PARAM_APP_NAME);
	        bundle.putInt("req_type", shareType);
	        bundle.putInt("cflag", mExtarFlag);
	        // The listener captures the final activity parameter so that onError can show a toast
	        // with UiError.errorDetail appended.
	        mTencent.shareToQQ(activity, bundle, new IUiListener(){
				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Object obj) {
					JSONObject jsonResponse = (JSONObject) obj;
					
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(activity, "分享失败：message \n" +e.errorDetail, Toast.LENGTH_SHORT).show();
				}			
			});
	        return;
	}
	/**
	 * qzone_shareType is sent as "req_type", while shareType only decides whether a target URL is
	 * added. QzoneShare is built from mTencent's QQ token, and images go as a one-element list
	 * under "imageUrl", unlike the single string used for QQ.
	 */
	public static void shareToQzone(final Activity activity,int qzone_shareType,int shareType,Tencent mTencent){
		 QzoneShare mqQzoneShare = new QzoneShare(activity, mTencent.getQQToken());
		 Bundle params = new Bundle();
		 params.putInt("req_type", qzone_shareType);
		 params.putString("title", Constants.SHARE_DEFAULT_TITLE);
         params.putString("summary",Constants.SHARE_DEFAULT_SUMMARY);
         // type 6 (app share) carries no target URL
         if(shareType!=6){
        	 params.putString("targetUrl",Constants.getShareTargetUrl());
         }
         ArrayList<String> imageUrls = new ArrayList<String>();
         imageUrls.add(Constants.getShareImageUrl());
         params.putStringArrayList("imageUrl", imageUrls);
		 // Each of the three outcomes shows a short toast on the activity: cancel, success, or
		 // failure with errorDetail appended.
		 mqQzoneShare.shareToQzone(activity, params, new IUiListener(){

				@Override
				public void onCancel() {
					Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();	
				}

				@Override
				public void onComplete(Object obj) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();	
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(activity, "分享失败：message \n" +e.errorDetail, Toast.LENGTH_SHORT).show();
				}			
			});
	 }
	
	/**
	 * LocalActivity is assigned before any login starts because the login listener needs it as a
	 * Context when the result arrives. A login is started only when the session is invalid, and
	 * the text is sent right after without waiting for that login to finish.
	 */
	public static void shareToQQWeibo(Tencent mTencent,final Activity activity,Weibo mWeibo){
		LocalActivity = activity;
		if(!mTencent.isSessionValid()){
			mTencent.login(activity, "all", new QQTrirdPartyLoginLstener());
		}
		// For example, title "T", content "C" and url "U" give "T \n|| C \n|| U"; a null title
		// becomes "null".
		String content = Constants.SHARE_DEFAULT_TITLE + " \n|| "
			+ Constants.SHARE_DEFAULT_CONTENT + " \n|| "
			+ Constants.getShareTargetUrl();
		mWeibo.sendText(content, new IUiListener(){

			@Override
			public void onCancel() {
				Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onComplete(Object obj) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(activity, "分享失败：message \n" +e.errorDetail, Toast.LENGTH_SHORT).show();
			}			
		});
		
		
	}
	
	/**
	 * Reads openid, access_token and expires_in from the QQ login JSON and persists them. If any
	 * key is missing, getString throws JSONException, which is caught and printed, so nothing is
	 * saved.
	 */
	public static class QQTrirdPartyLoginLstener implements IUiListener{

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(Object obj) {
				JSONObject response = (JSONObject)obj;
				try {
					String openid= response.getString("openid");
					String access_token= response.getString("access_token");
					String expires_in= response.getString("expires_in");
					// expires_in is in seconds from now. For example, "7776000" read at clock
					// value t gives t + 7776000000, an absolute expiry in milliseconds. A
					// non-numeric value throws NumberFormatException, which this catch block does
					// not handle.
					Long expiresing_in = System.currentTimeMillis()+Long.parseLong(expires_in)*1000;
					Map<String,String> map = new HashMap<String, String>();
					map.put("qq_openid",openid);
					map.put("qq_access_token",access_token);
					map.put("qq_token_expires_time",String.valueOf(expiresing_in));
					// The data is written to the private "user_login_file" with LocalActivity as
					// the Context, so shareToQQWeibo must have run first.
					SharedPreferencesUtils.saveDatasInSharedPreferences(LocalActivity, "user_login_file", Context.MODE_PRIVATE, map);
				} catch (JSONException e) {
					e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError arg0) {
			
		}
	}
	
	
	
	/**
	 * Sends the multi-message from initSendMultiMessage through the Sina share API, together with
	 * an AuthInfo holding the redirect URL and whatever "sina_access_token" is stored. When
	 * authorization completes, the returned bundle is parsed into an Oauth2AccessToken.
	 */
	public static void shareToSina(Activity activity,int mShareType,int SHARE_CLIENT,IWeiboShareAPI mWeiboShareAPI){
	        AuthInfo authInfo = new AuthInfo(activity, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
	        String token =SharedPreferencesUtils.getDatasFromSharedPreferences(
	        		activity, "user_login_file", Context.MODE_PRIVATE, "sina_access_token");
	        mWeiboShareAPI.sendRequest(activity, initSendMultiMessage(activity), authInfo, token, new WeiboAuthListener() {
				
				@Override
				public void onWeiboException(WeiboException arg0) {
					
				}
				
				@Override
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				}
				
				@Override
				public void onCancel() {
					
				}
			});
	}
	
	/**
	 * Pairs a text object carrying only the title with a webpage object that holds the URL, title,
	 * summary, default text and a thumbnail. The cast requires R.drawable.app_icon to resolve to a
	 * bitmap drawable.
	 */
	public static SendMultiMessageToWeiboRequest initSendMultiMessage(Activity activity) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = Constants.SHARE_DEFAULT_TITLE;

		
        WebpageObject mediaObject = new WebpageObject();
		mediaObject.actionUrl = Constants.getShareTargetUrl();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = Constants.SHARE_DEFAULT_TITLE;
		mediaObject.description = Constants.SHARE_DEFAULT_SUMMARY;
		BitmapDrawable mBitmapDrawable = (BitmapDrawable)activity.getResources().getDrawable(R.drawable.app_icon);
		mediaObject.setThumbImage(mBitmapDrawable.getBitmap());
		mediaObject.defaultText = Constants.SHARE_DEFAULT_CONTENT;
		weiboMessage.mediaObject = mediaObject;
		weiboMessage.textObject = textObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The transaction is the millisecond clock as a string, so two requests built in the same
		// millisecond share it.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		return request;
	}
	
	/**
	 * Single-message variant with the same webpage fields but no text object and no thumbnail,
	 * which is why it needs no Activity to load resources.
	 */
	public static SendMessageToWeiboRequest initSendSingleMessage() {
		WeiboMessage weiboMessage = new WeiboMessage();
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = Constants.SHARE_DEFAULT_TITLE;
		mediaObject.description = Constants.SHARE_DEFAULT_SUMMARY;
		mediaObject.actionUrl = Constants.getShareTargetUrl();
		mediaObject.defaultText = Constants.SHARE_DEFAULT_CONTENT;
		weiboMessage.mediaObject = mediaObject;
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		return request;
	}
	
	/**
	 * Appends the millisecond clock to type; a null type yields just the clock digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
