package cn.com.cf8.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.ab;
import android.support.v4.app.ak;

import java.util.List;

public class FragmentSwitcher {
	private List<Fragment> fragments;
	private ab fragmentManager;
	private int currentIndex;
	private int containerId;
	private OnSwitchListener listener;

	public FragmentSwitcher(ab fragmentManager,
	                        List<Fragment> fragments, int containerId) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;
		ak ft = fragmentManager.j().a();
		ft.a(containerId, fragments.get(0));
		try {
			ft.i();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.onSwitch(0);
		}
	}

	private void updateVisibility(int index) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			ak ft = beginTransaction(index);
			if (index == i) {
				ft.c(fragment);
			} else {
				ft.b(fragment);
			}
			ft.i();
		}
		currentIndex = index;
	}

	private ak beginTransaction(int index) {
		ak ft = fragmentManager.j().a();
		return ft;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentIndex);
	}

	public void select(int i) {
		Fragment fragment = fragments.get(i);
		Fragment current = getCurrentFragment();
		ak ft = beginTransaction(i);

		current.onPause(); // 暂停当前的Fragment

		if (fragment.isAdded()) {
			fragment.onResume(); // 启动目标tab的onResume()
		} else {
			ft.a(containerId, fragment);
		}
		updateVisibility(i);
		ft.i();
		if (listener != null) {
			listener.onSwitch(i);
		}
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	public interface OnSwitchListener {
		public void onSwitch(int position);
	}

}
