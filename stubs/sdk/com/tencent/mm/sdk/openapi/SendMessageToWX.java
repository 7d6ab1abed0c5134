/*
 * Stand-in for the WeChat SDK's SendMessageToWX: its Req shares a message to a chat (scene 0) or
 * to the timeline (scene 1).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/**
		 * A plain int here; the SDK names these scenes WXSceneSession and WXSceneTimeline.
		 */
		public int scene;
	}
}
