/*
 * Static configuration for social sign-in and sharing: app identifiers, an OAuth redirect address,
 * token-field key names, and the default share title, texts and relative paths. The two getters
 * join the relative share paths onto fixed server prefixes.
 */
package com.obdemex.wine.android.constants;

public class Constants {
	public static final String SCOPE = "";//应用申请的高级权限
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	public static final String TENCENT_ACCESS_TOKEN = "access_token";
	/**
	 * 分享所需的参数key
	 */
	public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";//在微信开放平台注册的APPID
	public static String PARAM_APP_NAME = "约茶";//应用名字
	public static String SHARE_DEFAULT_TITLE = "约茶";//分享默认标题
	public static String SHARE_DEFAULT_CONTENT = "约茶我要约茶";//分享默认描述
	public static String SHARE_DEFAULT_SUMMARY = "约茶我要约茶";//分享简介
	public static String SHARE_DEFAULT_TARGET_URL = "resource/download";//分享下载路径
	public static String SHARE_DEFAULT_IMAGE_URL = "upload/default/logo/logo.png";//分享默认使用图片
	
	/**
	 * 分享所需的参数
	 */
	public static String getShareTargetUrl(){
		return "http://app.example:10000/Wine/"+Constants.SHARE_DEFAULT_TARGET_URL;
	}
	
	public static String getShareImageUrl(){
		return "http://app.example:10000/"+Constants.SHARE_DEFAULT_IMAGE_URL;
	}
	
	public static final String TENCENT_OPENID = "openid";
	public static final String TENCENT_EXPIRES_IN = "expires_in";
}
