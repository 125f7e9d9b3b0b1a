// Stand-in for the Sina Weibo SDK, which no registry serves: an error of the sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
