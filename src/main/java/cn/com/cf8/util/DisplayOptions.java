/*
 * Holds three drawable resource ids for the loading, empty and failure states, each 0 until set;
 * the setters return this, so calls can be chained.
 */
package cn.com.cf8.util;

public class DisplayOptions{
	public int loadingResId = 0, emptyResId = 0, failResId = 0;
	public DisplayOptions setLoadingResId(int resId) {
		loadingResId = resId;
		return this;
	}
	public DisplayOptions setEmptyResId(int resId) {
		emptyResId = resId;
		return this;
	}
	public DisplayOptions setFailResId(int resId) {
		failResId = resId;
		return this;
	}

}
