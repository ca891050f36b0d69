/*
 * Keeps the screen size in static fields, filled by initFromActivity or initFromContext, and
 * converts between design units and pixels. Until an init method runs both sizes are 0. The scale
 * methods then return 0, and the toDesign methods throw ArithmeticException on division by zero.
 */
package com.dalsaria.dangbeipaysdknew.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenAdapter
{
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	
	public static int getScreenWidth()
	{
		return screenWidth;
	}

	/**
	 * Multiplies before dividing to keep precision, then truncates; e.g. 100 on a 1280-wide screen
	 * gives 100*1280/1920 = 66.
	 */
	public static int scaleWidth(int value)
	{
		return value*screenWidth/Config.DESIGN_WIDTH;
	}
	


	
	public static void initFromActivity(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Reported heights of 672 and 1008 are replaced by 720 and 1080; the width is kept as
		// reported.
		if(screenHeight ==672){
			screenHeight= 720;
		}else if(screenHeight ==1008){
			screenHeight =1080;
		}
	}

	public static void initFromContext(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics(); 
		screenWidth =dm.widthPixels;
		screenHeight = dm.heightPixels;
		if(screenHeight ==672){
			screenHeight= 720;
		}else if(screenHeight ==1008){
			screenHeight =1080;
		}
	}
	
	public static int getScreenHeight()
	{
		return screenHeight;
	}

	public static int scaleHeight(int value)
	{
		return value*screenHeight/Config.DESIGN_HEIGHT;
	}

	/**
	 * 将屏幕相关的数值转换成为与 屏幕设定无关的数值
	 */
	public static int toDesignWidth(int value)
	{
		return value*Config.DESIGN_WIDTH/screenWidth;
	}

	public static int toDesignHeight(int value)
	{
		return value*Config.DESIGN_HEIGHT/screenHeight;
	}
	
	/**
	 * Scales by the shorter screen side against the shorter design side; e.g. on 1280x720, 100
	 * gives 100*720/1080 = 66.
	 */
	public static int scaleByMinSide(int value)
	{
		return value*Math.min(screenWidth, screenHeight)/Math.min(Config.DESIGN_WIDTH, Config.DESIGN_HEIGHT);
	}
}
