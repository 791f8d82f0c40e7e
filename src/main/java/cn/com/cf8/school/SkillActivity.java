/*
 * Shows the skill-topic directory. onCreate builds the title bar and the list, then requestLessons
 * fetches topic text from ServerUrls.COLUMN_LIST_URL. The HTTP listener hands the raw text to
 * postResult, which sends message 4100 to handler on the main thread. handler dismisses the
 * progress dialog, runs parseLessons to refill the shared lessons list and tells SkillAdapter to
 * redraw. Each lessons entry is one record split on "~": field 0 is the row text and field 1 the
 * new-badge flag. Tapping a row opens SkillLesson for that topic.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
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
 * 主题目录界面 <br/>
 */
public class SkillActivity extends TitleBarActivity {

    /**
     * Filled only by parseLessons, on the main thread, and read by the adapter and the click
     * listener; a row's position is its index in this list.
     */
    private List<String[]> lessons = new ArrayList<String[]>();// 主题数据（每个主题为字符串数组）
    private ListView listView = null;
    private SkillAdapter adapter;
    private TextView emptyView;// 内容为空时显示的界面

    private TextView titleView;
    private ImageView backButton;// 返回按钮

    /** 主题列表的监听器 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // The category id comes from the row position, not from the record: the third row (pos 2)
        // sends cid 3. Field 0 of that record becomes the next screen's title.
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            Intent intent = new Intent(SkillActivity.this, SkillLesson.class);
            Bundle bundle = new Bundle();
            bundle.putInt("cid", pos + 1);
            bundle.putString("title", lessons.get(pos)[0]);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_lesson);

        listView = (ListView) findViewById(R.id.lelist);
        emptyView = (TextView) findViewById(R.id.kc);

        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("实战技巧");
        backButton = (ImageView) findViewById(R.id.leftBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestLessons();

        adapter = new SkillAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        requestLessons();
        // The dialog is shown after the request is issued, but the 4100 message can only be
        // handled once onCreate has returned to the main looper, so dismissProgress in handler
        // never runs before this show.
        DialogUtil.showProgress(SkillActivity.this, "数据读取中 请稍后...");
    }

    // 获取实战技巧的主题数据
    private void requestLessons() {
        // 请求查询索引
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.params = null;
        httpRequest.method = HttpMethod.GET;
        httpRequest.responseType = ResponseType.TEXT;
        httpRequest.cacheMode = CacheMode.DYNAMIC;
        httpRequest.url = ServerUrls.COLUMN_LIST_URL;
        httpRequest.listener = new HttpResponseListener() {
            @Override
            public void onResponse(HttpRequest request, byte[] data, int statusCode, String response) {
                // statusCode is not checked here; parseLessons alone decides whether the text is
                // usable.
                postResult(4100, response);
            }
        };
        HttpClient.getInstance().execute(httpRequest);
    }

    // 解析主题数据
    private boolean parseLessons(String readString) {
        synchronized (new byte[0]) {
            try {
                // Null or empty text returns false before clear(), so the previous list stays on
                // screen.
                if (readString == null || readString.length() == 0) {
                    return false;
                }

                lessons.clear();
                // Records are separated by '|' and fields by '~'. For example,
                // "A~1||B~0|#end#~x|C~1" yields [A,1] and [B,0]: the empty record is skipped and
                // the #end# marker stops the loop, so C is never read.
                String[] strRecord = readString.split("\\|");
                for (int i = 0; i < strRecord.length; i++) {
                    if (strRecord[i].length() == 0) {
                        continue;
                    }
                    String[] strUnit = strRecord[i].split("\\~");
                    if (strUnit[0].equals("#end#")) {
                        break;
                    }
                    // The record array is stored as split and its field count is not checked, so
                    // every reader must cope with short arrays.
                    lessons.add(strUnit);
                }
            } catch (Exception ex) {
                // A parse error leaves lessons holding whatever records were added before it.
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
                // The empty view is only ever made visible here; nothing in this class hides it
                // again.
                if (lessons.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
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
        // The network check only warns; it does not stop or repeat the request started in
        // onCreate.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(SkillActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    // 定义ListView对应的适配器
    private class SkillAdapter extends BaseAdapter {
        /**
         * One holder field is reused across getView calls and refers only to the row being bound
         * in the current call.
         */
        SkillViewHolder holder = null;

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows carry no item object or id; the click listener reads lessons by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A new row is inflated once and its two TextViews are cached in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new SkillViewHolder();
                view = LayoutInflater.from(SkillActivity.this).inflate(R.layout.item_lesson, null);
                holder.nameView = (TextView) view.findViewById(R.id.LessonText);
                holder.newBadge = (TextView) view.findViewById(R.id.item_new);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SkillViewHolder) view.getTag();
            }
            try {
                String lesson[] = lessons.get(position);
                holder.nameView.setText(lesson[0]);
                // A record with no "~" has no lesson[1], and the exception is caught. Its name is
                // already set, but the badge keeps the visibility of the recycled view.
                if (lesson[1].equals("1")) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return view;
        }

        class SkillViewHolder {
            TextView nameView;
            TextView newBadge;
        }
    }

}
