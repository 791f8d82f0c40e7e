/*
 * Shows an account-opening layout whose button, on API 6 or higher, constructs an AccountLauncher
 * for a fixed package name and opens a fixed web page instead if that constructor throws. The view
 * is inflated once in onCreate and returned from onCreateView.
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

/**
 * 国联证券
 */
public class GuolianSecFragment extends Fragment {
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guolian_securities, null);
		rootView.findViewById(R.id.glsec_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ECLAIR_0_1 is API 6; only systems below it get the short toast.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_0_1) 
					ToastUtil.showShort(getActivity(), "您的系统版本过低，请选择其他券商"); 
				else 
					try { new AccountLauncher(getActivity(), "com.glsc2"); } catch(Exception e) {
						Intent nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.glsc.com.cn/m/channel_reg.jsp?sourcesite=caifuyingjia"));
						startActivity(nextIntent);
					}
			}
		});
	}

}
