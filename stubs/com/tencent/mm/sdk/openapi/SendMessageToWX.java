// Stand-in for the WeChat SDK, which no registry serves: the request that shares a message, to a
// chat (scene 0, the default) or to the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
