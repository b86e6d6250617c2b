/*
 * A module wrapper that resolves a preferences file name and opens that file through a weakly held
 * Context, so the helper does not keep the context alive. onDestroy drops the reference and leaves
 * the event bus. After that, getContext returns null and isDestroyed reports true.
 */
package com.solvavex.solitaire.helpers.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.modules.IModule;

import java.lang.ref.WeakReference;

public class SharedPreferencesHelper implements IModule
{

	private String mFile = "default_prefs";

	private WeakReference<Context> mContext;

	public SharedPreferencesHelper(Context c)
	{
		mContext = new WeakReference<>(c);
	}

	/**
	 * getFile can be overridden, so an empty result falls back to the stored name. This needs a
	 * live context: after onDestroy, or once the context has been collected, it dereferences null
	 * and throws.
	 */
	public SharedPreferences getSharedPrefs() {
		String file = getFile();
		if (TextUtils.isEmpty(file)) {
			file = mFile;
		}
		return mContext.get().getSharedPreferences(file, 0);
	}

	public SharedPreferencesHelper(Context c, String file)
	{
		this(c);
		mFile = file;
	}

	@Override
	public void onCreate()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onDestroy()
	{
		mContext.clear();
		mContext = null;
		unregisterFromBus();
	}
	
	public void unregisterFromBus()
	{
		try
		{
			// Failures here are logged and not rethrown, so the teardown in onDestroy still
			// completes.
			GlobalEventBus.get().unregister(this);
		} catch (Exception e)
		{
			AnalyticsHelper.logCrashlyticsException(e);
		}
	}
	
	public void registerOnBus()
	{
		GlobalEventBus.get().register(this);
	}
	
	public String getFile()
	{
		return mFile;
	}
	
	protected Context getContext()
	{
		return mContext!=null ? mContext.get() : null;
	}
	
	protected boolean isDestroyed()
	{
		return getContext()==null;
	}
	
	@Override
	public boolean isGlobal()
	{
		return true;
	}
	
	public boolean hasContext()
	{
		return mContext!=null && mContext.get()!=null;
	}
}
