package org.cocos2dx.pay.wxpay;

public class WxConstants {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String SECRET = "YOUR_WX_APP_SECRET";

	// Set by TencentWX for its requests to WeChat's server.
	public static String CODE;
	public static String Refresh_Token;
}
