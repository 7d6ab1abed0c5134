/*
 * Stand-in for the Sina Weibo SDK's WebpageObject: a web page attached to a Weibo share message.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;
	public String defaultText;
	public Bitmap thumbImage;

	/**
	 * Keeps the Bitmap itself; the SDK stores it as compressed thumbData bytes.
	 */
	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
