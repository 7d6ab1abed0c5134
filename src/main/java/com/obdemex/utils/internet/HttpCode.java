/*
 * Holds the app's own result codes for network calls, with 1001 for success and 1002 to 1013 for
 * kinds of failure, plus the server base addresses.
 */
package com.obdemex.utils.internet;

/**
 * The codes sit outside the HTTP status range of 100 to 599, so they cannot be mistaken for real
 * server statuses.
 */
public final class HttpCode {
	
	/** 正常 **/
	public static final int HTTP_NORMAL = 1001;
	
	/** IO异常 **/
	public static final int HTTP_IO_EXCEPTION = 1002;

	/** 连接异常 **/
	public static final int HTTP_CONNECTION_EXCEPTION = 1003;

	/** 网路连接超时 **/
	public static final int HTTP_CONNECTION_BEYOND_TIME_LIMIT = 1004;
	
	/** 链接参数错误 **/
	public static final int HTTP_PARAMETER_INVALID = 1005;
	
	/** 空指针异常 **/
	public static final int HTTP_NONE_POINTER_EXCEPTION = 1006;
	
	/** http地址异常 **/
	public static final int HTTP_URL_EXCEPTION = 1007;
	
	/** unknown host异常 **/
	public static final int HTTP_UNKNOWN_HOST = 1008;
	
	/** 服务器连接异常 **/
	public static final int HTTP_SERVER_CONNECTION_FAILED = 1009;
	
	/** 解析异常 **/
	public static final int HTTP_PARSING_EXCEPTION = 1010;
	
	/** accessToken获取异常 **/
	public static final int HTTP_ACCESS_TOKEN_ERROR = 1011;
	
	/** Validate Code获取异常 **/
	public static final int HTTP_VALIDATE_CODE_ERROR= 1012;
	
	/** UNKNOWN ERROR异常 **/
	public static final int HTTP_UNKNOWN_ERROR = 1013;
	
	/** 正式地址 **/
	public static final String URL = "http://www.shop.example:10000/Wine/";
	/**
	 * Server root without the application path that URL carries; RequestUtil.getRequestUrl builds
	 * request addresses from URL only.
	 */
	public static final String IMAGE_URL = "http://www.shop.example:10000/";
	
}
