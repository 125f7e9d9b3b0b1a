// Stand-in for the Sina Weibo SDK, which no registry serves: an error from Weibo.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
