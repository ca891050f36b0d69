/*
 * Subclasses record themselves in a static field in onCreate and onResume. getCurrent therefore
 * returns the most recently created or resumed one, or null before any has been created.
 */
package com.dalsaria.dangbeipaysdknew.core;

import android.app.Activity;
import android.os.Bundle;

public class TopActivity extends Activity
{
	private static TopActivity current;

	public TopActivity()
	{
		super();
	}

	public static TopActivity getCurrent()
	{
		return current;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		current = this;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		current = this;
	}

}
