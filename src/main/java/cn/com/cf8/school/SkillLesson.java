/*
 * Lists the lessons of one skill topic, a page at a time, in a pull-to-refresh XListView. The
 * topic id and title arrive as Intent extras, and onCreate starts a first refresh.
 * RefreshListener's onRefresh resets page to 1 and onLoadMore keeps the current page; both call
 * requestLessons, which formats the topic id and page into TITLE_LIST_URL. The HTTP listener posts
 * message 4100 to handler, which runs parseLessons, toggles the empty view and stops both
 * XListView spinners. lessons and page are the shared state, and page is advanced after each
 * accepted response.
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

import com.lib.net.http.core.HttpClient;
import com.lib.net.http.core.HttpMethod;
import com.lib.net.http.core.HttpRequest;
import com.lib.net.http.core.HttpResponseListener;
import com.lib.net.http.core.CacheMode;
import com.lib.net.http.core.ResponseType;

import java.util.ArrayList;
import java.util.List;

/**
 * 实战技巧列表界面 <br/>
 */
public class SkillLesson extends TitleBarActivity {

    private XListView listView;
    /**
     * Next page to request, starting at 1; onRefresh resets it and parseLessons increments it
     * after each response it accepts.
     */
    private int page = 1;
    private TextView emptyView;// 内容为空时显示的界面

    private List<String[]> lessons = new ArrayList<String[]>();
    private LessonAdapter adapter;
    /**
     * Stays 0 if the Intent has no extras, because onCreate then skips the reads; Bundle.getInt
     * also yields 0 when "cid" is absent.
     */
    private int categoryId;
    private String categoryTitle;
    private String lessonTitle;
    private Handler refreshHandler = new Handler();

    private TextView titleView;
    private ImageView backButton;// 返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        titleView = (TextView) findViewById(R.id.titleText);
        backButton = (ImageView) findViewById(R.id.leftBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 接收Intent传过来的参数
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            categoryId = bundle.getInt("cid");
            lessonTitle = bundle.getString("title");
            categoryTitle = lessonTitle;
        }
        listView = (XListView) findViewById(R.id.xlv);
        emptyView = (TextView) findViewById(R.id.kc);

        titleView.setText(categoryTitle);

        // 控件中的下拉刷新设置
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new RefreshListener());

        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
        // 触发首次刷新，由刷新监听器加载第一页
        listView.startRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    Intent intent = new Intent(SkillLesson.this, ContentActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped position is shifted down by one to index lessons, so position 0
                    // is treated as a non-data row. A tap with no matching record, such as
                    // position 0 giving index -1, throws and is swallowed by the empty catch.
                    // Field 3 is the content URL and field 1 the title.
                    bundle.putString("txUrl", lessons.get(position - 1)[3]);
                    bundle.putString("title", lessons.get(position - 1)[1]);
                    bundle.putString("htmlname", "internet");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception ex) {

                }
            }
        });

        // The request itself is deferred through refreshHandler and handled on the main looper
        // only after onCreate returns, so dismissProgress in handler always comes after this show.
        DialogUtil.showProgress(SkillLesson.this, "数据读取中 请稍后...");
    }

    // 实现XListView的刷新加载监听器
    private class RefreshListener implements XListView.ListViewListener {
        @Override
        public void onRefresh() {
            // postDelayed with 0 runs the reload on a later pass of the main loop, after the
            // XListView callback has returned; resetting page inside the runnable keeps it on the
            // same thread as parseLessons.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    requestLessons();
                }
            }, 0);
        }

        @Override
        public void onLoadMore() {
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requests whatever page the last parse left: after page 1 was parsed, page is
                    // 2, so this fetches page 2.
                    requestLessons();
                }
            }, 0);
        }
    }

    // 查询主题题目
    private void requestLessons() {
        // 请求查询索引
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.params = null;
        httpRequest.method = HttpMethod.GET;
        httpRequest.responseType = ResponseType.TEXT;
        httpRequest.cacheMode = CacheMode.DYNAMIC;
        // For example, categoryId 3 and page 2 are substituted, in that order, into the format
        // specifiers of TITLE_LIST_URL.
        httpRequest.url = String.format(ServerUrls.TITLE_LIST_URL, categoryId, page);
        httpRequest.listener = new HttpResponseListener() {
            @Override
            public void onResponse(HttpRequest request, byte[] data, int statusCode, String response) {
                // statusCode is not checked; the text goes to parseLessons as received.
                postResult(4100, response);
            }
        };
        HttpClient.getInstance().execute(httpRequest);
    }

    // 解析主题题目
    private boolean parseLessons(String readString) {
        synchronized (new byte[0]) {
            try {
                // Rejected text changes neither lessons nor page, so the next load-more asks for
                // the same page again.
                if (readString == null || readString.length() == 0) {
                    return false;
                }
                // A first-page response replaces the list; later pages append to it.
                if (page == 1) {// 如果是第一页则清除Adapter列表内容
                    lessons.clear();
                    listView.setPullLoadEnable(true);
                }

                // Records are split on '|' and fields on '~'. For example,
                // "7~Intro~1~u1|8~Lines~0~u2|#end#" adds two lessons, and reaching #end# disables
                // load-more.
                String[] strRecord = readString.split("\\|");
                for (int i = 0; i < strRecord.length; i++) {
                    if (strRecord[i].length() == 0) {
                        continue;
                    }
                    String[] strUnit = strRecord[i].split("\\~");
                    if (strUnit[0].equals("#end#")) {
                        listView.setPullLoadEnable(false);
                        break;
                    }
                    lessons.add(strUnit);
                }
                // This is reached even when #end# stopped the loop, so page moves past the last
                // page. Load-more stays off until a refresh resets page to 1.
                page++; // 刷新完一页后页号加1
            } catch (Exception ex) {
                // A parse error leaves page unchanged and keeps any records added before it.
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 把从服务器读取到的数据通过Handler消息机制返回处理
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String resultBuffer = (String) msg.obj;
            // 4100: 请求返回的消息
            if (msg.what == 4100) {
                DialogUtil.dismissProgress();
                parseLessons(resultBuffer);
                // An empty list, such as a first page that begins with #end#, shows the empty view
                // and turns off load-more. Any later non-empty load hides the empty view again.
                if (lessons.size() == 0) {
                    listView.setPullLoadEnable(false);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Both spinners are stopped whichever of refresh or load-more started the request,
                // and also after rejected text.
                listView.stopLoadMore();
                listView.stopRefresh();
                adapter.notifyDataSetChanged();
            }
        }
    };

    protected void postResult(int what, String result) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(SkillLesson.this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    // 定义ListView对应的适配器
    private class LessonAdapter extends BaseAdapter {
        LessonViewHolder holder = null;

        @Override
        public int getCount() {
            return lessons.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                holder = new LessonViewHolder();
                view = LayoutInflater.from(SkillLesson.this).inflate(R.layout.item_lesson, null);
                holder.nameView = (TextView) view.findViewById(R.id.LessonText);
                holder.newBadge = (TextView) view.findViewById(R.id.item_new);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (LessonViewHolder) view.getTag();
            }
            try {
                // Field 1 is the row text and field 2 the new-badge flag. A record with fewer than
                // three fields throws after the name is set, so the badge keeps the recycled
                // view's visibility.
                String lesson[] = lessons.get(position);
                holder.nameView.setText(lesson[1]);
                if (lesson[2].equals("1")) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }

        class LessonViewHolder {
            TextView nameView;
            TextView newBadge;
        }
    }
}
