/*
 * Supplies shared DisplayOptions for ImageLoader, each created on first request and then reused.
 * Both sets show the same drawable while loading, on failure and for an empty value. init must run
 * before any loading, because it creates ImageLoader's disk cache and thread pool and clears its
 * caches.
 */
package cn.com.cf8.util;

import android.content.Context;

import cn.com.cf8.school.R;

public class DefaultOptions {
	private static DisplayOptions defaultOptions = null;
	private static DisplayOptions fallbackOptions = null;
	
	public static void init(Context context) {
		ImageLoader.getInstance().init(context);
	}
	
	public static DisplayOptions getDefaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = new DisplayOptions()
					.setLoadingResId(R.drawable.morentu)
					.setFailResId(R.drawable.morentu)
					.setEmptyResId(R.drawable.morentu);
		}
		return defaultOptions;
	}
	
	public static DisplayOptions getFallbackOptions() {
		if (fallbackOptions == null) {
			fallbackOptions = new DisplayOptions()
					.setLoadingResId(R.drawable.morentu)
					.setFailResId(R.drawable.morentu)
					.setEmptyResId(R.drawable.morentu);
		}
		return fallbackOptions;
	}
}
