// Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk), which no registry serves: an SDK failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
