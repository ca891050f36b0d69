/*
 * Stores and reads values in one private SharedPreferences file named by PREFS_NAME. Writes choose
 * the typed putter from the value's runtime class, and reads choose the typed getter from the
 * default's class. A key must therefore be read with a default of the type it was written with.
 * Every write goes through EditorCommitter.applyOrCommit, so callers get no success result.
 */
package com.dalsaria.dangbeipaysdknew.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefs
{
	public static final String PREFS_NAME = "share_data";

	/**
	 * 清除sharedPreferences
	 * 
	 * @param context
	 */
	public static void clear(Context context)
	{
		SharedPreferences s = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.clear();
		EditorCommitter.applyOrCommit(editor);
	}

	/**
	 * 移除sharedPreferences中存的key值
	 * 
	 * @param context
	 * @param key
	 */
	public static void remove(Context context, String key)
	{
		SharedPreferences s = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.remove(key);
		EditorCommitter.applyOrCommit(editor);
	}

	/**
	 * 存数据到sharedPreferences
	 * 
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void put(Context context, String key, Object object)
	{
		SharedPreferences s = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();

		// Types other than String, Integer, Boolean, Float and Long are stored as their toString
		// text. For example, a Double 1.5 becomes "1.5" and must be read with a String default. A
		// null object throws NullPointerException.
		if (object instanceof String)
		{
			editor.putString(key, (String) object);
		} else if (object instanceof Integer)
		{
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float)
		{
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long)
		{
			editor.putLong(key, (Long) object);
		} else
		{
			editor.putString(key, object.toString());
		}

		EditorCommitter.applyOrCommit(editor);
	}

	/**
	 * 从sharedPreferences中取数据
	 * 
	 * @param context
	 * @param key
	 * @param defaultObject
	 * @return Object
	 */
	public static Object get(Context context, String key, Object defaultObject)
	{
		SharedPreferences s = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// A null default, or a default of any other type, returns null without reading. Reading a
		// key stored with a different type throws ClassCastException, e.g. get with default ""
		// after put with 5.
		if (defaultObject instanceof String)
		{
			return s.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer)
		{
			return s.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean)
		{
			return s.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float)
		{
			return s.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long)
		{
			return s.getLong(key, (Long) defaultObject);
		}

		return null;
	}

	public static Map getAll(Context context)
	{
		SharedPreferences s = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns the platform's map of every stored key to its value.
		return s.getAll();
	}

	public static boolean contains(Context context, String key)
	{
		SharedPreferences s = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return s.contains(key);
	}
}
