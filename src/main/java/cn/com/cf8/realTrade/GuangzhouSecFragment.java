/*
 * Shows an account-opening layout whose button, on API 14 or higher, constructs an AccountLauncher
 * for a fixed package name and opens a fixed web page instead if that constructor throws; older
 * systems get a long toast. The view is built once in onCreate.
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
 * 广州证券
 */
public class GuangzhouSecFragment extends Fragment {
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate rather than inflating here, so every call hands back
		// that same view, inflated without a parent.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guangzhou_securities, null);
		rootView.findViewById(R.id.gzsec_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ICE_CREAM_SANDWICH is API 14; below it the launcher is never constructed.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ToastUtil.showLong(getActivity(), "您的系统版本过低，请选择其他券商");
				else
					try { new AccountLauncher(getActivity(), "cn.com.gzs.kh"); } catch(Exception e) {
						Intent nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://121.33.247.54:8090/servlet/WlBindAction?company=aDVuaW1sTzBsWEhkZ3BQMXBZc0w0UT09"));
						startActivity(nextIntent);
					}
			}
		});
	}

}
