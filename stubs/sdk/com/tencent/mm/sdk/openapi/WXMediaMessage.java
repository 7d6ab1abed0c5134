/*
 * Stand-in for the WeChat SDK's WXMediaMessage: a WeChat share message (title, description, web
 * page).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public WXWebpageObject mediaObject;
}
