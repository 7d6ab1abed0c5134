/*
 * Stand-in for the Sina Weibo SDK's WeiboMessage: a share message with one web page.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}
