/*
 * Stand-in for the Tencent open SDK's UiError: the error of a QQ request.
 */
package com.tencent.tauth;

public class UiError {
	/**
	 * The SDK's UiError also carries errorCode and errorMessage.
	 */
	public String errorDetail;
}
