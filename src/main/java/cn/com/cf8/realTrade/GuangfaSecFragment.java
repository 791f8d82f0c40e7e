/*
 * Shows an account-opening layout whose button, on API 10 or higher, constructs an AccountLauncher
 * for a fixed package name and opens a fixed web page instead if that constructor throws; older
 * systems get a long toast. The view is inflated once in onCreate and handed back from
 * onCreateView.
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
import android.widget.Button;

import cn.com.cf8.action.AccountLauncher;
import cn.com.cf8.school.R;
import cn.com.cf8.util.ToastUtil;

/**
 * 广发证券 
 */
public class GuangfaSecFragment extends Fragment {
	
	private View rootView;
	private Button button;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guangfa_securities, null);
		rootView.findViewById(R.id.gfsec_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GINGERBREAD_MR1 is API 10, so API 9 and below only see the toast.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) ToastUtil.showLong(getActivity(), "您的系统版本过低，请选择其他券商");
				else 
					try { new AccountLauncher(getActivity(), "com.thinkive.mobile.account_gf"); } catch(Exception e) {
						Intent nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://clickeggs.gf.com.cn/account/redirectPage?channel=bjdsck2"));
						startActivity(nextIntent);
					}
			}
		});
	}
	
}
