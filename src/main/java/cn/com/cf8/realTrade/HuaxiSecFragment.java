/*
 * Provides two buttons. The first, on API 10 or higher, constructs an AccountLauncher for a fixed
 * package name and opens a fixed web page if that constructor throws; older systems get a short
 * toast. The second always opens another fixed web page. The view is inflated once in onCreate and
 * returned from onCreateView.
 */
package cn.com.cf8.realTrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.cf8.action.AccountLauncher;
import cn.com.cf8.school.R;
import cn.com.cf8.util.ToastUtil;

public class HuaxiSecFragment extends Fragment {
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_huaxi_securities, null);
		rootView.findViewById(R.id.hxsec_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) ToastUtil.showShort(getActivity(), "您的系统版本过低，请选择其他券商");
				else
					try { new AccountLauncher(getActivity(), "com.hxzq.mobile.account"); } catch(Exception e) {
						Intent nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://o2o.hx168.com.cn/mncg/index.html"));
						startActivity(nextIntent);
					}
			}
		});
		
		// This button has no version check; it only needs an activity that can handle the
		// ACTION_VIEW intent.
		rootView.findViewById(R.id.hxsec_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://trade.hx168.com.cn/"));
				startActivity(nextIntent);
			}
		});
	}

}
