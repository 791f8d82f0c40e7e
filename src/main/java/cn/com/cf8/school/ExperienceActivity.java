/*
 * Shows a paged list of investment articles fetched as plain text, supports pull to refresh and
 * pull to load more, and opens a tapped article in ContentActivity. requestPage asks for the page
 * held in pageNumber, and the listener posts the response as message 4099 to handler. The handler
 * parses it on the main thread into items, stops the list's animations and redraws. A refresh sets
 * the page back to 1 so the next parse clears items, and each parse that gets through its records
 * moves on to the next page.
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
import cn.com.cf8.util.DialogUtil;
import cn.com.cf8.util.NetworkUtil;

import com.lib.net.http.core.CacheMode;
import com.lib.net.http.core.HttpClient;
import com.lib.net.http.core.HttpMethod;
import com.lib.net.http.core.HttpRequest;
import com.lib.net.http.core.HttpResponseListener;
import com.lib.net.http.core.ResponseType;

import java.util.ArrayList;
import java.util.List;

/**
 * 投资心得
 */

public class ExperienceActivity extends TitleBarActivity {
    private TextView titleView;
    private ImageView leftButton;
    private XListView listView;
    private LessonAdapter adapter;
    /**
     * The page requested next, starting at 1.
     */
    private int pageNumber = 1;
    /**
     * One String array per article, split on "~": index 1 is the title, index 2 is "1" when the
     * new badge should show, and index 3 is the URL passed on when the article is opened.
     */
    private List<String[]> items = new ArrayList<String[]>();
    private Handler uiHandler = new Handler();
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // always call back to superclass
        setContentView(R.layout.activity_experience);

        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("投资心得");
        leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (XListView) findViewById(R.id.xlv);
        emptyView = (TextView) findViewById(R.id.kc);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new RefreshListener());
        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
        listView.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tap positions are one ahead of items, so position 1 opens items[0]. An
                // out-of-range position or a short record throws, and the tap is silently ignored.
                try {
                    Intent intent = new Intent(ExperienceActivity.this, ContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("txUrl", items.get(position-1)[3]);
                    bundle.putString("title", items.get(position-1)[1]);
                    bundle.putString("htmlname", "internet");

                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // The dialog stays up until the first response reaches handler.
        DialogUtil.showProgress(this, "数据读取中 请稍后...");
    }

    //请求当前页的列表数据
    private void requestPage() {
        HttpRequest request = new HttpRequest();
        request.params = null;
        request.method = HttpMethod.GET;        //采用GET请求方式
        request.responseType = ResponseType.TEXT;    //返回类型是文本
        request.cacheMode = CacheMode.DYNAMIC;
        // The page number fills the format slot in the URL template.
        request.url = String.format(ServerUrls.INVESTMENT_TIPS_URL, pageNumber);
        request.listener = new HttpResponseListener() {
            @Override
            public void onResponse(HttpRequest request, byte[] rawData, int statusCode, String response) {
                // The raw text, which may be null, goes through handler so that parsing and list
                // updates run on the main thread.
                sendMessage(4099, response);
            }
        };
        HttpClient.getInstance().execute(request);
    }

    //解析列表数据，成功返回true，不成功返回false
    private boolean parseResponse(String response) {
        synchronized (new byte[0]) {
            try {
                if (response == null || response.length() == 0)
                    return false;
                // The first page replaces the old items and turns load more back on in case an
                // earlier end marker turned it off.
                if (pageNumber == 1) {
                    items.clear();
                    listView.setPullLoadEnable(true);
                }
                String[] lessons = response.split("\\|");
                for (int i = 0; i < lessons.length; i++) {
                    if (lessons[i].length() == 0)
                        continue;
                    String[] lesson = lessons[i].split("\\~");
                    if (lesson[0].equals("#end#")) {
                        listView.setPullLoadEnable(false);
                        break;
                    }
                    items.add(lesson);
                }
                // The page advances even when this page held the end marker.
                pageNumber += 1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    protected void sendMessage(int type, String data) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String html = (String) msg.obj;
            switch (msg.what) {
                case 4099:
                    DialogUtil.dismissProgress();
                    parseResponse(html);
                    if (items.size() == 0) {
                        listView.setPullLoadEnable(false);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Both animations are stopped because the same message answers either a
                    // refresh or a load more.
                    listView.stopRefresh();// 刷新完毕要关闭动画
                    listView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // 网络不可用时提示
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
        super.onResume();
        // Reports resume and pause to the analytics agent so it can track time on this screen.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    private class LessonAdapter extends BaseAdapter {

        LessonViewHolder holder = null;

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
                holder = new LessonViewHolder();
                convertView = LayoutInflater.from(ExperienceActivity.this).inflate(R.layout.item_lesson, null);
                holder.newBadge = (TextView) convertView.findViewById(R.id.item_new);
                holder.titleView = (TextView) convertView.findViewById(R.id.LessonText);
                convertView.setTag(holder);
            } else {
                holder = (LessonViewHolder) convertView.getTag();
            }

            try {
                String[] item = items.get(position);
                holder.titleView.setText(item[1]);
                if (item[2].equals("1"))
                    holder.newBadge.setVisibility(View.VISIBLE);
                else
                    holder.newBadge.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class LessonViewHolder {
            TextView newBadge;
            TextView titleView;
        }
    }

    private class RefreshListener implements XListView.ListViewListener {

        @Override
        public void onRefresh() {
            // A delay of 0 runs the request after the current callback returns, still on the main
            // thread. Resetting the page first makes the parse clear the old items.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNumber = 1;
                    requestPage();
                }
            }, 0);
        }

        @Override
        public void onLoadMore() {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPage();
                }
            }, 0);
        }
    }
}
