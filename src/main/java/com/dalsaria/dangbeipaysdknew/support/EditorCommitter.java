package com.dalsaria.dangbeipaysdknew.support;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A helper class which allows using the new APIs in {@link SharedPreferences.Editor} while
 * maintaining backward compatibility with older Android platforms.
 * 
 */
class EditorCommitter
{
	private EditorCommitter()
	{
	};

	private static final Method applyMethod = findApplyMethod();

	
	private static Method findApplyMethod()
	{
		Method method = null;

		try
		{
			/* Attempt to get the new API method reference. */
			method = SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e)
		{
			/* We are running on an old platform. */
		}

		return method;
	}

	/**
	 * Commits a preference editor either synchronously, or asynchronously on
	 * newer platforms which support it. Note: Will not return the success of
	 * the commit, so only use if you don't care if it successfully writes to
	 * disk.
	 */
	public static void applyOrCommit(SharedPreferences.Editor editor)
	{
		try
		{
			if (null != applyMethod)
			{
				/* Attempt to use new method. */
				applyMethod.invoke(editor);
				return;
			}
		} catch (IllegalArgumentException e)
		{
			/* Fall through to platform-compatible method */
		} catch (IllegalAccessException e)
		{
			/* Fall through to platform-compatible method */
		} catch (InvocationTargetException e)
		{
			/* Fall through to platform-compatible method */
		}
		editor.commit();
	}
	
}
