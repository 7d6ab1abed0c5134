/*
 * Stand-in for the Sina Weibo SDK's WeiboException: an error of a Weibo request.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
