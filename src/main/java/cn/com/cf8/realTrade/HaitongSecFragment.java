/*
 * Inflates its layout once in onCreate and returns it from onCreateView. The button delegates to
 * the shared HaitongAppLauncher, which handles the version check, the app launch and the download
 * prompt.
 */
package cn.com.cf8.realTrade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.cf8.school.R;

/**
 * 海通证券 
 */
public class HaitongSecFragment extends Fragment {
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_haitong_securities, null);
		rootView.findViewById(R.id.htsec_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HaitongAppLauncher.getInstance().openApp(getActivity());
			}
		});
	}
	
}
