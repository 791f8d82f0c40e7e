/*
 * Shows a paged list of recommended articles fetched as delimited text, and opens the tapped
 * article in ContentActivity. A pull refresh resets page to 1, while a load-more keeps the current
 * page. Both go through requestData, whose reply is posted to messageHandler, parsed by parseData
 * into items and drawn by RecommendAdapter. page, items and the list's load-more switch are the
 * shared state: parseData clears items only on page 1, advances page after each non-empty reply,
 * and turns load-more off at the end marker.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.scan.XListView;
import cn.com.cf8.util.DefaultOptions;
import cn.com.cf8.util.DialogUtil;
import cn.com.cf8.util.ImageLoader;
import cn.com.cf8.util.NetworkUtil;

import com.lib.net.http.core.CacheMode;
import com.lib.net.http.core.HttpClient;
import com.lib.net.http.core.HttpMethod;
import com.lib.net.http.core.HttpRequest;
import com.lib.net.http.core.HttpResponseListener;
import com.lib.net.http.core.ResponseType;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends TitleBarActivity {

	/**
	 * Next page to request. It starts at 1, a refresh resets it to 1, and parseData advances it
	 * after each non-empty reply, so after the first load it is 2 and a load-more asks for page 2.
	 */
	private int page = 1;

	private RecommendAdapter adapter;
	private XListView listView;
	/**
	 * One entry per parsed row, holding that row's '~'-split fields: index 2 is the title, 3 the
	 * summary, 4 the image URL, 5 the column, 6 the time and 7 the link handed to ContentActivity.
	 */
	private List<String[]> items = new ArrayList<String[]>();
	private TextView emptyView;

	private Handler delayHandler = new Handler();
	/**
	 * Created while the activity is constructed on its thread, so parsing and view updates run
	 * there whatever thread delivers the HTTP reply.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			if (msg.what == 4098) {
				DialogUtil.dismissProgress();
				parseData(response);
				// An empty list, whether from an empty first reply or a first page with no rows,
				// turns off load-more and shows the empty text.
				if (items.size() == 0) {
					listView.setPullLoadEnable(false);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// Both stops are called because one reply may answer either a refresh or a
				// load-more.
				listView.stopRefresh();
				listView.stopLoadMore();
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		setHeadTitle("精品推荐");
		showError();
		listView = (XListView) findViewById(R.id.xlv);
		emptyView = (TextView) findViewById(R.id.kc);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new PagingListener());
		adapter = new RecommendAdapter();
		listView.setAdapter(adapter);
		listView.autoRefresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				try {
					intent = new Intent(RecommendActivity.this,
							ContentActivity.class);
					Bundle bundle = new Bundle();
					// Rows are read at position - 1, so list position 1 maps to items[0]; an
					// out-of-range position or a short row throws, and the empty catch ignores the
					// tap.
					bundle.putString("txUrl", items.get(position - 1)[7]);
					bundle.putString("title", items.get(position - 1)[2]);
					bundle.putString("htmlname", "internet");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		// The progress dialog is dismissed only in messageHandler, once a reply arrives.
		DialogUtil.showProgress(RecommendActivity.this, "数据读取中 请稍后...");
	}

	private void requestData() {
		HttpRequest request = new HttpRequest();
		request.params = null;
		request.method = HttpMethod.GET;
		request.responseType = ResponseType.TEXT;
		request.cacheMode = CacheMode.DYNAMIC;
		// page is read when the request is built, so a refresh must reset it to 1 before this
		// call, as onRefresh does.
		request.url = String.format(ServerUrls.RECOMMEND_ARTICLE_URL, page);

		request.listener = new HttpResponseListener() {

			@Override
			public void onResponse(HttpRequest request, byte[] data,
					int statusCode, String response) {
				// Every reply, including a null or empty one, is routed through messageHandler
				// with code 4098.
				postMessage(4098, response);
			}

		};
		HttpClient.getInstance().execute(request);
	}

	private boolean parseData(String message) {
		synchronized (new byte[0]) {
			try {
				// A null or empty reply leaves both items and page unchanged.
				if (message == null || message.length() == 0) {
					return false;
				}
				if (page == 1) {
					items.clear();
					listView.setPullLoadEnable(true);
				}
				// rows are separated by '|', fields by '~'
				String[] rows = message.split("\\|");
				for (int i = 0; i < rows.length; i++) {
					// Empty pieces, such as the one a trailing '|' leaves, are skipped.
					if (rows[i].length() == 0) {
						continue;
					}
					String[] cols = rows[i].split("\\~");
					// The end-marker row stops parsing and disables load-more; rows before it are
					// kept and rows after it are ignored.
					if (cols[0].equals("#end#")) {
						listView.setPullLoadEnable(false);
						break;
					} else {
						items.add(cols);
					}
				}

				// Advanced even when the reply held only the end marker.
				page++;

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	private class PagingListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// A zero delay still defers the request until this listener callback has returned.
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					requestData();
				}

			}, 0);
		}

		@Override
		public void onLoadMore() {
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestData();
				}

			}, 0);
		}

	}

	private class RecommendAdapter extends BaseAdapter {

		/**
		 * A single holder shared by the adapter and reassigned on each getView call to the new or
		 * recycled row's holder.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RecommendActivity.this)
						.inflate(R.layout.net_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.experience_title);
				holder.message = (TextView) convertView
						.findViewById(R.id.experience_message);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.experience_photo);
				holder.column = (TextView) convertView
						.findViewById(R.id.experience_column);
				holder.time = (TextView) convertView
						.findViewById(R.id.experience_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				String[] row = items.get(position);
				holder.title.setText(row[2]);
				holder.message.setText(row[3]);
				// The image view is hidden when the row has no image URL and loaded otherwise,
				// because a recycled row may still show an earlier row's state.
				if (row[4] != null && row[4].length() != 0) {
					holder.photo.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImageOnLoadWithOptions(
							row[4], holder.photo,
							DefaultOptions.getDefaultOptions());
				} else {
					holder.photo.setVisibility(View.GONE);
				}
				holder.column.setText(row[5]);
				if (row[6] != null && row[6].length() != 0) {
					holder.time.setText(row[6]);
					holder.time.setVisibility(View.VISIBLE);
				} else {
					holder.time.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// A row with too few fields throws here; the trace is printed, and views not yet
				// set keep the recycled row's content.
				e.printStackTrace();
			}

			return convertView;

		}

		class ViewHolder {
			TextView header;
			TextView title;
			TextView message;
			TextView column;
			TextView time;
			ImageView photo;
		}
	}

	protected void postMessage(int what, String response) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = response;
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		// Only warns; the activity still resumes and later requests still go out.
		if (!NetworkUtil.isConnected(RecommendActivity.this)) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}
}
