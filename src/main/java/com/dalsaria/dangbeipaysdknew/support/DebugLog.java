/*
 * Static wrappers over android.util.Log that write only while the public debug flag is true. The
 * flag starts false, so nothing is logged until code sets it. Single-argument forms log under an
 * empty tag.
 */
package com.dalsaria.dangbeipaysdknew.support;

import android.util.Log;

public class DebugLog
{
	/**
	 * Always throws, so the class is used only through its static methods.
	 */
	private DebugLog()
	{
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}  
	
	public static boolean debug = false;
	
	public static void info(String msg)
	{
		if(debug)
		{
			Log.i("", msg);
		}
	}
	
	public static void info(String tag, String msg)
	{
		if(debug)
		{
			Log.i(tag, msg);
		}
	}
	
	public static void debug(String msg)
	{
		if(debug)
		{
			Log.d("", msg);
		}
	}
	
	public static void debug(String tag, String msg)
	{
		if(debug)
		{
			Log.i(tag, msg);
		}
	}
	
	public static void error(String msg)
	{
		if(debug)
		{
			Log.e("", msg);
		}
	}
	
	public static void error(String tag, String msg)
	{
		if(debug)
		{
			Log.i(tag, msg);
		}
	}
	
	public static void verbose(String msg)
	{
		if(debug)
		{
			Log.v("", msg);
		}
	}
	
	public static void verbose(String tag, String msg)
	{
		if(debug)
		{
			Log.i(tag, msg);
		}
	}
	
}
