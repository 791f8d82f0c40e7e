/*
 * Lists a fixed set of topic titles, lets each topic be downloaded once as a zip and unpacked
 * under the external storage folder htmldownload/N, and opens the pages of a downloaded topic.
 * Tapping a row's button checks the storage permission and the network. DownloadThread then
 * fetches the zip off the main thread, polls its parts and posts the zip path to handler, which
 * unzips into the numbered folder on the main thread. canDownload and downloadStates are shared by
 * these steps: the flag holds back a second download until unzip ends or fails, and each row's
 * state shows or hides its progress bar.
 */
package cn.com.cf8.school;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.NetworkUtil;
import cn.com.cf8.util.SpUtils;

import com.torvora.app.sjkh.util.CacheUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DownActivity extends TitleBarActivity {
	private TextView titleView;
	private ImageView leftButton;
	private ListView listView;
	private DownloadAdapter adapter;
	private View headerView;
	/**
	 * Written by the download thread: fileSize holds the response's content length, and
	 * downloadedSize holds the running sum that is polled each second.
	 */
	private int downloadedSize = 0;
	private int fileSize = 0;
	/**
	 * Allows one download at a time. It is set false when a download starts and set true again
	 * at the end of unzip, or when unzip fails.
	 */
	private boolean canDownload = true;
	/**
	 * Folder number of the latest download request, which is the adapter position plus one; it is
	 * set even when the click is refused because another download is running.
	 */
	private int currentId;
	/**
	 * One string per adapter position, read and set by that position: "1" while that row's
	 * download runs, which shows its progress bar, and "0" otherwise.
	 */
	private List<String> downloadStates;
	private static final int REQUEST_PERMISSION_CODE = 1;
	private static String[] PERMISSIONS = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	private SpUtils spUtils;
	boolean isFirstIn = false;
	private ImageView guideView;

	/**
	 * One entry per row; the row at adapter position p uses folder and download number p+1, so
	 * "卖出技巧" at position 4 is stored in folder 5.
	 */
	String titles[] = { "炒股技巧", "看盘技巧", "选股技巧", "买入技巧", "卖出技巧", "短线技巧",
			"解套技巧", "波段技巧", "止损技巧", "揭秘庄家", "投资心得" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // always call back to superclass
		setContentView(R.layout.activity_down);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("离线内容");
		leftButton = (ImageView) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		guideView = (ImageView) findViewById(R.id.isHidin);
		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				guideView.setVisibility(View.GONE);
			}
		});

		showGuideOnFirstVisit();

		downloadStates = new ArrayList<String>();
		// The header takes list position 0, so list click positions equal folder numbers, while
		// adapter positions are one less.
		headerView = LayoutInflater.from(this).inflate(R.layout.downhead, null);
		headerView.setClickable(false);
		listView = (ListView) findViewById(R.id.downLv);
		listView.addHeaderView(headerView);
		adapter = new DownloadAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// 第0项是列表头
				if (position == 0)
					return;

				// A click at list position 3 reads
				// htmldownload/3/home/web/web/v6-old/school/templets/txt/3.txt and lists the html
				// folder beside it.
				String topicPath = Environment
						.getExternalStorageDirectory()
						+ "/htmldownload/"
						+ position;
				String txtPath = topicPath
						+ "/home/web/web/v6-old/school/templets/txt/"
						+ position + ".txt";
				File txtFile = new File(txtPath);
				String topicDirPath = Environment
						.getExternalStorageDirectory()
						+ "/htmldownload/"
						+ position;
				File topicDir = new File(topicDirPath);
				File[] files = topicDir.listFiles();
				String htmlDirPath = Environment
						.getExternalStorageDirectory()
						+ "/htmldownload/"
						+ position + "/home/web/web/v6-old/school/templets/html";
				File htmlDir = new File(htmlDirPath);
				File[] pages = htmlDir.listFiles();

				// A folder that was never downloaded, or holds no html folder, lists as null, so the
				// click does nothing.
				if (files != null && pages != null) {
					ArrayList<String> namearr = new ArrayList<String>();
					try {
						// The txt file is decoded as GBK into a JSON object that maps each html
						// file name to its title. getString throws JSONException for a page with
						// no key; the catch below logs it and no screen opens. namearr keeps the
						// order listFiles returned.
						final FileInputStream placeIn = new FileInputStream(txtFile);
						final String json = readStream(placeIn);
						JSONObject root = new JSONObject(json);
						for (int i = 0; i < pages.length; i++) {
							namearr.add(root.getString(pages[i].getName()));
						}
						Intent intent = new Intent(DownActivity.this,PushDownActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("namearr", namearr);
						bundle.putInt("fileid", position);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Reads the whole stream as GBK text line by line and ends each line with a newline, so
	 * "a\r\nb" yields "a\nb\n". An empty stream gives "", and a read error returns what was read
	 * up to that point. The stream is not closed here.
	 */
	public static String readStream(InputStream in) {
		BufferedReader reader = null;
		String text = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(in, "gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		reader = new BufferedReader(inputStreamReader);
		StringBuffer buffer = new StringBuffer("");
		try {
			while ((text = reader.readLine()) != null) {
				buffer.append(text);
				buffer.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Reads a file with the platform's default charset and follows each line with a newline. A
	 * directory or a missing file gives "", and a read failure gives the lines read before the
	 * error.
	 */
	public static String readTextFile(String fileName) {
		String content = "";
		File file = new File(fileName);
		if (file.isDirectory()) {
			LogUtil.logPlain("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						content += line + "\n";
					}
					instream.close();
				}
			} catch (java.io.FileNotFoundException e) {
				LogUtil.logPlain("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				LogUtil.logPlain("TestFile", e.getMessage());
			}
		}
		return content;
	}

	/**
	 * Builds one row per title, each with a download button and a progress bar. Click handling and
	 * the downloaded check are both derived from the row's position.
	 */
	private class DownloadAdapter extends BaseAdapter {

		LayoutInflater inflater = null;
		ViewHolder holder = null;

		public DownloadAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the ViewHolder stored in its tag instead of looking its views
			// up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DownActivity.this).inflate(
						R.layout.item_down, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.downTitle);
				holder.actionButton = (TextView) convertView
						.findViewById(R.id.textBtton);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.downp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(titles[position]);
			downloadStates.add("0");

			// A new listener is set on every bind so the tap uses this row's position, replacing
			// the listener left from the position the row showed before.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// From API 23 storage access must be granted at run time; when it is
						// denied, this tap only asks for the permissions and starts no download.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// 获取当前权限
							int permission = ActivityCompat.checkSelfPermission(
									DownActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (permission == PackageManager.PERMISSION_GRANTED) {
								// 若已有权限，则执行任务
								handleDownload(position);

							} else if (permission == PackageManager.PERMISSION_DENIED) {
								// 若没有权限，则请求权限 0为允许，-1为禁止
								ActivityCompat.requestPermissions(DownActivity.this, PERMISSIONS,
										REQUEST_PERMISSION_CODE);
							}
						} else {
							handleDownload(position);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

			if (downloadStates.get(position).equals("1"))
				holder.progressBar.setVisibility(View.VISIBLE);
			else
				holder.progressBar.setVisibility(View.GONE);

			// Adapter position 0 checks htmldownload/1. A folder that lists files, even an empty
			// one, marks the row as downloaded and makes the button unclickable, and this
			// overrides the progress bar state set above.
			String filename = Environment.getExternalStorageDirectory()
					+ "/htmldownload/" + (position + 1);// 文件夹的文件名
			File file = new File(filename);
			File[] files = file.listFiles();
			if (files != null) {
				holder.actionButton.setText("已下载");
				holder.actionButton.setClickable(false);
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.actionButton.setText("下载");
				holder.actionButton.setClickable(true);
			}

			return convertView;
		}

		/**
		 * A tap while another download runs is ignored with no message. Otherwise the state, the
		 * flag and the redraw are set before the thread starts, so the bar shows at once. For
		 * example, position 2 gives currentId 3, URL cid=3.zip, local file 3.zip, and message what
		 * 3.
		 */
		private void handleDownload(int position) {
			LogUtil.logInfo("==============", "+++++++++++++++");
			currentId = (position + 1);
			if (canDownload) {
				// 若网络不可用，则提示信息
				if (!NetworkUtil.isNetworkAvailable(DownActivity.this)) {
					Toast.makeText(DownActivity.this, "网络不给力", Toast.LENGTH_SHORT)
							.show();
				} else {
					downloadStates.set(position, "1");
					canDownload = false;
					adapter.notifyDataSetChanged();

					startDownload(
							"http://knowledge.example/articledown.php?cid="
									+ currentId + ".zip", currentId + ".zip", currentId);
				}
			}

		}

		class ViewHolder {
			TextView titleView;
			TextView actionButton;
			ProgressBar progressBar;
		}

	}

	/**
	 * The zip is saved in htmldownload itself, beside the numbered folders it unpacks into; mkdirs
	 * makes that folder if needed.
	 */
	private void startDownload(String downurl, String filename, int position) {
		String downloadpath = Environment.getExternalStorageDirectory()
				+ "/htmldownload/";
		File folder = new File(downloadpath);
		folder.mkdirs();
		new DownloadThread(downurl, 1, downloadpath + filename, position)
				.start();
		LogUtil.logPlain(downurl);
		LogUtil.logPlain(downloadpath + "   " + filename);
	}

	/**
	 * Splits the content length into threadCount byte ranges, starts one PartDownloadThread per
	 * range, waits until all of them report finished, and then hands the file to the main thread.
	 */
	public class DownloadThread extends Thread {
		String path;
		String fileName;
		String filePath;
		int fileId;

		private int blockSize;
		private int remainder;
		private int threadCount = 5;

		public DownloadThread(String path, int threadCount, String filePath,
							  int position) {
			this.path = path;
			this.threadCount = threadCount;
			this.filePath = filePath;
			this.fileId = position;
		}

		@Override
		public void run() {

			PartDownloadThread[] threads = new PartDownloadThread[threadCount];
			try {
				URL url = new URL(path);
				URLConnection conn = url.openConnection();
				fileSize = conn.getContentLength();
				// With the single part passed by startDownload, blockSize equals fileSize and
				// remainder is 0, so the part covers byte 0 to fileSize-1. With 5 parts of a
				// 12-byte file, blockSize is 2, the ranges run 0–1 through 8–9, and remainder is
				// 2.
				blockSize = fileSize / threadCount;
				remainder = fileSize % threadCount;
				File t = new File(filePath);
				for (int i = 0; i < threadCount; i++) {
					PartDownloadThread downloadThread = new PartDownloadThread(url, t,
							i * blockSize, (i + 1) * blockSize - 1);
					downloadThread.setName("Thread" + i);
					downloadThread.start();
					threads[i] = downloadThread;
				}

				boolean isfinished = false;
				// Polls once a second until every part reports finished (a part that failed does
				// too), then posts the zip path to the main thread. The folder number goes in what.
				while (!isfinished) {

					// The total is rebuilt each round from remainder plus every part's count
					// rather than being added to.
					downloadedSize = remainder;
					isfinished = true;
					for (int i = 0; i < threads.length; i++) // 每一个线程有各自的文件的小块，读取每一个块的size,加起来就是总的size
					{
						downloadedSize += threads[i].getDownloaded();
						if (!threads[i].isFinished()) {
							isfinished = false;
						}
					}
					sleep(1000);
				}
				// If opening the URL or the connection throws, the catch below only logs it and no
				// message is posted.
				sendMessage(fileId, filePath);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits fullname on "/" and makes each missing parent folder in turn. For filepath "d" and
	 * fullname "/a/b.txt", the parts "", "a" and "b.txt" build "d/" and then "d/a/", and the
	 * result is File("d/a/", "b.txt"). A name with no "/" resolves directly under filepath.
	 */
	public static File createFileWithDirs(String filepath, String fullname) {
		File ret;
		String str[] = fullname.split("/");
		if (str.length > 1) {

			for (int i = 0; i < str.length - 1; i++) {
				filepath = filepath + str[i] + "/";
				File dirfile = new File(filepath);
				if (!dirfile.exists()) {
					dirfile.mkdirs();
					LogUtil.logPlain("getRealFileName", "create dir = " + filepath
							+ "/" + str[i]);
				}
			}

			ret = new File(filepath, str[str.length - 1]);
			LogUtil.logPlain("upZipFile", "2ret = " + ret);
		} else {
			ret = new File(filepath, fullname);
		}
		return ret;
	}

	/**
	 * Extracts entries whose canonical path lies under unzippath and skips the rest. Entry names
	 * are appended to unzippath with no separator added, so a name must begin with "/" to land
	 * inside the folder. Any IOException leaves the loop and reaches the caller.
	 */
	public int unzip(File zipfile, String unzippath) throws ZipException,
			IOException {
		ZipFile zf = new ZipFile(zipfile);
		String basePath = new File(unzippath).getCanonicalPath() + File.separator;
		Enumeration<? extends ZipEntry> enu = zf.entries();
		InputStream in;
		OutputStream out;
		byte[] buffer = new byte[1024];
		int len = -1;
		ZipEntry ze;
		while (enu.hasMoreElements()) {
			ze = enu.nextElement();
			if (ze.isDirectory()) {
				LogUtil.logPlain("upZipFile", "ze.getName() = " + ze.getName());
				String str = unzippath + ze.getName();
				// Directory names are re-read by taking their bytes as ISO-8859-1 and decoding
				// them as GB2312; file entry names are used as they are.
				str = new String(str.getBytes("8859_1"), "GB2312");
				LogUtil.logPlain("upZipFile", "str = " + str);

				File f = new File(str);
				if (!isInsideDir(basePath, f)) {
					continue;
				}
				f.mkdir();
				continue;
			}
			LogUtil.logPlain("upZipFile", "ze.getName() = " + ze.getName());
			if (!isInsideDir(basePath, new File(unzippath + ze.getName()))) {
				continue;
			}
			// createFileWithDirs makes the parent folders of a file entry, and the data is then
			// copied in 1 KB chunks.
			out = new BufferedOutputStream(new FileOutputStream(
					createFileWithDirs(unzippath, ze.getName())));
			in = new BufferedInputStream(zf.getInputStream(ze));
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		}
		zf.close();
		// Reached only when every entry is processed without an exception; it re-enables downloads
		// and redraws so the row shows 已下载. The return value is always 0.
		canDownload = true;
		adapter.notifyDataSetChanged();
		return 0;
	}

	/**
	 * Compares canonical paths. Because basePath ends with a separator, a sibling such as
	 * ".../htmldownload/31" does not match base ".../htmldownload/3/", and ".../3/../4/a" resolves
	 * to ".../4/a" and is rejected.
	 */
	private static boolean isInsideDir(String basePath, File target) throws IOException {
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Created during activity construction, so its messages run on the main thread. Each message
	 * carries the folder number in what and the zip path in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String zippath = (String) msg.obj;
			String unziphtmlpath = Environment.getExternalStorageDirectory()
					+ "/htmldownload/" + msg.what;
			LogUtil.logInfo("+++++=======+++++++++++", zippath);
			File zipfile = new File(zippath);
			zipfile.mkdirs();
			adapter.notifyDataSetChanged();
			try {
				unzip(zipfile, unziphtmlpath);
			} catch (IOException e) {
				e.printStackTrace();
				// A download that failed or came short does not unzip: the folder begun is
				// removed (it would list the row as downloaded), and the row may download again.
				CacheUtil.deleteDir(new File(unziphtmlpath));
				// msg.what - 1 maps the folder number back to the adapter position whose bar was
				// shown.
				downloadStates.set(msg.what - 1, "0");
				canDownload = true;
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void sendMessage(int fileId, String path) {
		Message msg = new Message();
		msg.what = fileId;
		msg.obj = path;
		handler.sendMessage(msg);
	}

	// 首次进入时显示引导图
	private void showGuideOnFirstVisit() {
		// The "isFirstIn" key defaults to true and is written as false on the first visit, so the
		// guide shows only once; tapping the guide hides it.
		spUtils = SpUtils.getInstance(this);
		final SharedPreferences preferences = spUtils.getPreferences();
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (isFirstIn) {
			guideView.setVisibility(View.VISIBLE);
			spUtils.putCache("isFirstIn", false);
		} else {
			guideView.setVisibility(View.GONE);
		}
	}
}
