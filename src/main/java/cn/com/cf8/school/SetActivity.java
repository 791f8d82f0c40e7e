/*
 * Runs a settings screen that toggles a night theme, clears a download cache on external storage,
 * checks for an app update, and opens the about page and the store listing. The theme choice is
 * saved under the preference key theme, and the screen restarts itself so onCreate reads it again.
 * The update check sends the installed version name, posts the re-decoded reply to updateHandler
 * with code 4103 and splits it on '~' into updateInfo; the first field decides between an upgrade
 * offer and an up-to-date notice. upApp, about, clearSize and evaluate take a View, the signature
 * used for layout click handlers.
 */
package cn.com.cf8.school;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.AppUpdater;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.NetworkUtil;
import cn.com.cf8.util.SpUtils;

import com.lib.net.http.core.CacheMode;
import com.lib.net.http.core.HttpClient;
import com.lib.net.http.core.HttpMethod;
import com.lib.net.http.core.HttpRequest;
import com.lib.net.http.core.HttpResponseListener;
import com.lib.net.http.core.ResponseType;

import java.io.File;

public class SetActivity extends TitleBarActivity {

	private TextView titleText;
	private ImageView leftButton;
	private CheckBox themeCheckBox;
	private LinearLayout clearButton;

	private TextView contentSize;
	private String cachePath;

	private TextView infoText;
	private EditText inputOne, inputTwo, inputThree;
	private Button actionButton;
	private int retryCount = 0;
	private ProgressBar downloadProgress;
	private String[] updateInfo;
	View view;
	Dialog Progdialog;
	/**
	 * Package name whose installed version name is sent with the update request.
	 */
	String pkg = "cn.com.cf8.school";
	int mCode = 0;
	int u_ok = 1;

	private int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("设置");
		leftButton = (ImageView) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		themeCheckBox = (CheckBox) findViewById(R.id.set_theme_cbx);
		// Defaults to false when the preference has never been saved.
		boolean nightMode = SpUtils.getInstance(SetActivity.this)
				.getPreferences().getBoolean("theme", false);
		themeCheckBox.setChecked(nightMode);
		themeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				com.umeng.analytics.MobclickAgent.onEvent(SetActivity.this, "wo_sz_yjms");
				SpUtils.getInstance(SetActivity.this).putCache("theme",
						isChecked);
				// restart the screen so the new theme is applied
				finish();
				startActivity(new Intent(SetActivity.this, SetActivity.class));
				// Zero animations make the restart look like an in-place change.
				overridePendingTransition(0, 0);
			}
		});

		clearButton = (LinearLayout) findViewById(R.id.clear);

		view = LayoutInflater.from(SetActivity.this).inflate(
				R.layout.progressbar, null);
		downloadProgress = (ProgressBar) view
				.findViewById(R.id.downprogressbar);

		contentSize = (TextView) findViewById(R.id.contentsize);
		// Cache folder shown and cleared by this screen; clearSize compares its size text against
		// 0M.
		cachePath = Environment.getExternalStorageDirectory() + "/htmldownload";
		contentSize.setText(FileSizeUtils.getFileSize(cachePath));

	}

	public void upApp(View view) {
		// With no connection only a toast is shown and no request is made.
		if (!NetworkUtil.isConnected(SetActivity.this)) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		} else {
			requestUpdateInfo();
		}

	}

	private void postMessage(int what, String response) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = response;
		updateHandler.sendMessage(msg);
	}

	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			// Code 1 has no action; only 4103, from the update request, is handled.
			if (msg.what == 1) {

			} else if (msg.what == 4103) {
				if (!parseUpdateInfo(response)) {
					return; // no answer from the server (an error or an empty reply): nothing to offer
				}
				// A first field of 1 offers an update, with field 1 as the dialog text and field 2
				// passed to AppUpdater, so a reply of 1~text~x offers it. Any other first field,
				// such as 0, shows the up-to-date dialog.
				if (TextUtils.equals(updateInfo[0], "1")) {
					new AlertDialog.Builder(SetActivity.this)
							.setTitle("有新版本")
							.setMessage(updateInfo[1])
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setNegativeButton("升级",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new AppUpdater(SetActivity.this,
													updateInfo[2])
													.startUpdate();
										}
									}).show();

				} else {
					new AlertDialog.Builder(SetActivity.this)
							.setTitle("提示")
							.setMessage("您已是最新版本")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

				}

			}
		}
	};

	private void requestUpdateInfo() {
		HttpRequest request = new HttpRequest();
		request.params = null;
		request.method = HttpMethod.GET;
		request.responseType = ResponseType.TEXT;
		request.cacheMode = CacheMode.DYNAMIC;
		// 取当前应用的版本名称
		String versionName = null;
		try {
			// If the package lookup fails, versionName stays null and string concatenation appends
			// the text null to the URL.
			versionName = getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		request.url = ServerUrls.APK_UPDATE_URL + versionName;
		request.listener = new HttpResponseListener() {

			@Override
			public void onResponse(HttpRequest request, byte[] data,
					int statusCode, String response) {
				String ret = null;
				try {
					// The reply text is encoded as GBK and those bytes are decoded as UTF-8 before
					// posting.
					ret = new String(response.getBytes("gbk"), "utf-8");
				} catch (Exception e) { // a failed request has no text; ret stays null
					e.printStackTrace();
				}
				LogUtil.logInfo("++++++++++++++++++++++", ret);
				postMessage(4103, ret);
			}
		};
		HttpClient.getInstance().execute(request);
	}

	private boolean parseUpdateInfo(String message) {
		synchronized (new byte[0]) {
			try {
				if (message == null || message.length() == 0) {
					return false;
				}
				// A message without '~' becomes a one-element array.
				updateInfo = message.split("\\~");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public void about(View view) {
		Intent intent = new Intent(SetActivity.this, AboutUsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	public void clearSize(View view) {
		// Deletion is skipped when the label already reads 0M, as after an earlier clear; after
		// deleting, the label is set to 0M without measuring again.
		if (!contentSize.getText().equals("0M")) {
			File file = new File(cachePath);
			deleteRecursive(file);
			contentSize.setText("0M");
		}
		LogUtil.logInfo("嘿嘿", "走着了");
	}

	/**
	 * Deletes files and empties directories depth first. For htmldownload holding a.html and
	 * sub/b.html, a.html is deleted, the recursion deletes b.html, and the parent loop then
	 * deletes the now-empty sub. A directory that had children is kept itself, so the top folder
	 * remains. listFiles returning null on an I/O error is treated like an empty directory.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
				File[] files = fileOrDirectory.listFiles();
				if (files == null || files.length == 0) {
					fileOrDirectory.delete();
					return;
				} else {
					for (File child : files) {
						deleteRecursive(child);
						child.delete();
					}
				}
			}

		}
	}

	public void evaluate(View view) {
		try {
			// If no app handles the market scheme, startActivity throws and the toast reports it.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "手机中未安装应用市场", Toast.LENGTH_SHORT).show();
		}

	}

}
