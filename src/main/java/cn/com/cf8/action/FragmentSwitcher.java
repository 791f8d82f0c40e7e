/*
 * Shows one fragment at a time in a container. The constructor adds the first fragment and leaves
 * currentIndex at 0. select adds the target fragment if needed, calls onPause and onResume
 * directly on the two fragments, and shows only the target while hiding every other one.
 * currentIndex is the state that getCurrentFragment and the listener rely on.
 */
package cn.com.cf8.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FragmentSwitcher {
	private List<Fragment> fragments;
	private FragmentActivity activity;
	private int currentIndex;
	private int containerId;
	private OnSwitchListener listener;

	public FragmentSwitcher(FragmentActivity activity,
	                        List<Fragment> fragments, int containerId) {
		this.fragments = fragments;
		this.activity = activity;
		this.containerId = containerId;
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(containerId, fragments.get(0));
		try {
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a separate transaction for each fragment, so one show or hide is committed per list
	 * entry. currentIndex is updated only after all of them are committed.
	 */
	private void updateVisibility(int index) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = beginTransaction(index);
			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentIndex = index;
	}

	private FragmentTransaction beginTransaction(int index) {
		return activity.getSupportFragmentManager().beginTransaction();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentIndex);
	}

	/**
	 * The lifecycle calls here bypass the FragmentManager. The target is resumed only when it is
	 * already added; a newly added fragment goes through its own lifecycle after commit.
	 */
	public void select(int i) {
		Fragment fragment = fragments.get(i);
		Fragment current = getCurrentFragment();
		FragmentTransaction ft = beginTransaction(i);

		current.onPause(); // 暂停当前的Fragment

		if (fragment.isAdded()) {
			fragment.onResume(); // 启动目标tab的onResume()
		} else {
			ft.add(containerId, fragment);
		}
		updateVisibility(i);
		// This transaction, which carries the add for a new fragment, is committed after the show
		// and hide transactions.
		ft.commit();
		if (listener != null) {
			listener.onSwitch(i);
		}
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
		// 构造时还没有监听器，设置时告诉它当前选中的页
		if (listener != null) {
			// A listener set after construction is told the current page at once, which is index 0
			// until select is called.
			listener.onSwitch(currentIndex);
		}
	}

	public interface OnSwitchListener {
		public void onSwitch(int position);
	}

}
