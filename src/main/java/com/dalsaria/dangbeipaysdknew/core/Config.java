/*
 * Constants for the payment, WeChat and Alipay order-query, code-pay and SMS-pay endpoints, plus
 * the 1920x1080 design resolution that ScreenAdapter scales against.
 */
package com.dalsaria.dangbeipaysdknew.core;

public class Config
{
	public static final boolean DEBUG = false;
	
	//线上支付
	public static final String PAY_URL = "https://pay.tvpay.example/newapi/index.php";
	public static final String ORDER_QUERY_WX_URL = "https://pay.tvpay.example/newapi/wx/orderquery.php";
	public static final String ORDER_QUERY_ALIPAY_URL = "https://pay.tvpay.example/newapi/alipay/orderquery.php"; 
	public static final String CODE_PAY_URL ="https://pay.tvpay.example/newapi/vpay/codepayapi.php"; 
	//短信
	public static final String SMS_PAY_URL ="https://pay.tvpay.example/newapi/vpay/smspayapi.php"; 
	
	/**
	 * These are mutable statics that ScreenAdapter reads on every call, so changing them alters
	 * all later conversions.
	 */
	public static int DESIGN_WIDTH = 1920;
	public static int DESIGN_HEIGHT= 1080;
	
	static
	{
		new StringBuilder("http://pay.tvpay.example").append("/");
	}
}
