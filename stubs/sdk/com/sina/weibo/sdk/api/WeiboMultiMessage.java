/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage: a share message with text and a web page.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public WebpageObject mediaObject;
}
