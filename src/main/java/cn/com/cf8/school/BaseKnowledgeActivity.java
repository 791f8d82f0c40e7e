/*
 * Shows a three-column grid of twelve fixed stock-basics topics, followed by promotional items
 * fetched from the server, and highlights items already opened. displayNames holds sectionNames
 * followed by the names in remoteItems, which rebuildDisplayNames reloads from the SpUtils cache.
 * requestRemoteItems fetches records, and parseResponse rewrites that cache and rebuilds the grid.
 * Tapping a topic opens ShowHTML. Tapping a remote item records its name in lookedItems, saves the
 * list as the comma-joined "isLookStr", and routes through ActivityRouter to a day or night
 * variant of its page. onStart reloads lookedItems before the adapter reads it.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaseKnowledgeActivity extends TitleBarActivity {
    private TextView titleText;
    private ImageView leftButton;
    private int screenWidth;// 屏幕宽
    private int columnWidth;// 单列宽
    private GridItemAdapter gridAdapter;
    private GridView gridView;

    // 点击后变色用
    private List<String> lookedItems;

    // 标题
    String[] sectionNames = {"为什么要买股票", "什么是股票", "股票种类", "股票红利",
            "股票指数", "股票市场", "股份公司", "股票发行", "股票风险", "股票术语", "股票获利来源", "认识除权除息"};

    /**
     * Grid labels in position order: all sectionNames first, then one per remote item, so position
     * minus sectionNames.length indexes remoteItems.
     */
    private List<String> displayNames = new ArrayList<>();

    // 运营活动
    private ArrayList<GGDate> remoteItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_knowledge);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("基础知识");

        leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        screenWidth = (int) ScreenUtil.getScreenWidth(this);
        // Integer division of the width less 20 by three; for example, a 1080-pixel screen gives
        // 1060 / 3 = 353.
        columnWidth = (screenWidth - 20) / 3;
        gridView = (GridView) findViewById(R.id.gview);
        screenWidth = (int) ScreenUtil.getScreenWidth(this);

        // 每个gridView项的宽度
        gridView.setColumnWidth(columnWidth);
        gridView = (GridView) findViewById(R.id.gview);
        gridAdapter = new GridItemAdapter(this);
        gridView.setAdapter(gridAdapter);
        // Must follow setAdapter, because rebuildDisplayNames calls notifyDataSetChanged on
        // gridAdapter.
        rebuildDisplayNames();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 11 are fixed topics, and position p opens page "0.p" under
                // "jczsHtml/". For example, position 3 opens "0.3" titled with sectionNames[3].
                if (position < sectionNames.length) {
                    Intent intent = new Intent(BaseKnowledgeActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "jczsHtml/");
                    bundle.putString("htmlname", "0." + position);
                    bundle.putString("title", sectionNames[position]);
                    bundle.putString("isBase", "base");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent); // 开启新的Activity
                } else {
                    // 运营位的单条
                    try {
                        // For example, with twelve topics, position 13 reads remoteItems index 1.
                        GGDate ggDate = remoteItems.get(position - sectionNames.length);
                        boolean isLooked = false;
                        for (String name : lookedItems) {
                            if (TextUtils.equals(name, ggDate.name)) {
                                isLooked = true;
                            }
                        }
                        // Only a first visit writes preferences, and the whole list is rewritten
                        // each time.
                        if (!isLooked) {
                            // 没有看过
                            lookedItems.add(ggDate.name);
                            LogUtil.logInfo("这个内容", "没有看过");
                            StringBuffer buffer = new StringBuffer();
                            for (String name : lookedItems) {
                                buffer.append(name).append(",");
                            }
                            // Drops the trailing comma, e.g. "A,B," becomes "A,B".
                            String outStr = buffer.toString();
                            // The list is never empty here, since a name was just added. If that
                            // single name is empty, the buffer is just "," (length 1), so the key
                            // is removed instead of being saved.
                            if (outStr.length() > 1) {
                                outStr = outStr.substring(0, outStr.length() - 1);
                                SpUtils.getInstance(BaseKnowledgeActivity.this).putCache("isLookStr", outStr);
                            } else {
                                SpUtils.getInstance(BaseKnowledgeActivity.this).removeCache("isLookStr");
                            }
                        }
                        String loadUrl;
                        // With night mode on, "x.html" becomes "x_night.html", otherwise
                        // "x_day.html". replace changes every ".html" in the URL.
                        if (SpUtils.getInstance(BaseKnowledgeActivity.this).getPreferences().getBoolean("theme", false)) {
                            loadUrl = ggDate.tourl.replace(".html", "_night.html");
                        } else {
                            loadUrl = ggDate.tourl.replace(".html", "_day.html");
                        }
                        ActivityRouter.route(BaseKnowledgeActivity.this,
                                ggDate.businessid, "" + ggDate.type, loadUrl);
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }

                }
            }
        });
        // The grid first shows the cached items from rebuildDisplayNames; this request may replace
        // them once the reply arrives.
        requestRemoteItems();
    }

    /**
     * Clears both lists and refills them from sectionNames and the cached records. If reading the
     * cache throws, remoteItems becomes empty, so only the fixed topics show.
     */
    private void rebuildDisplayNames() {
        try {
            if (displayNames.size() > 0)
                displayNames.clear();
            Collections.addAll(displayNames, sectionNames); // 公共的
            if (remoteItems.size() > 0)
                remoteItems.clear();
            try {
                remoteItems.addAll(SpUtils.getInstance(this).getObject(
                        "BaseKnowledgeActivity_List_GGDatas", new ArrayList<GGDate>()));
            } catch (Exception e) {
                remoteItems = new ArrayList<>();
                LogUtil.logException(e);
            }
            for (GGDate date : remoteItems) {
                // 运营活动的
                displayNames.add(date.name);
            }
            gridAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh list each start; for example, a saved "A,B" gives [A, B]. Without a saved value
        // the list stays empty and nothing is highlighted.
        lookedItems = new ArrayList<>();
        String isLooks = SpUtils.getInstance(BaseKnowledgeActivity.this).getPreferences()
                .getString("isLookStr", null);
        if (isLooks != null) {
            String[] items = isLooks.split(",");
            lookedItems.addAll(Arrays.asList(items));
        }
        gridAdapter.notifyDataSetChanged();
    }

    public void requestRemoteItems() {
        // Network errors are ignored, so the grid keeps whatever the cache held.
        getNetworkHelper().sendGet(
                String.format(ServerUrls.PUB_URL, 107), new NetworkHelper.ResultCallback() {

                    @Override
                    public void onSuccess(String result) {
                        parseResponse(result);
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                }

        );
    }

    /**
     * The reply is split on "<|>". replyFields[0] "1" means success, and replyFields[2] holds the
     * records or "0". A "0" clears the cache and the grid. A reply with too few fields throws and is
     * only logged. When replyFields[0] is not "1", the grid is rebuilt from the old cache.
     */
    private void parseResponse(String resData) {
        try {
            String[] replyFields = AppUtil.splitNonEmpty(resData, "<\\|>");
            LogUtil.logSplitLines("resData==>>" + resData);
            if (TextUtils.equals(replyFields[0], "1")) {
                if (TextUtils.equals(replyFields[2], "0")) {
                    // 先清除缓存中该条部分的缓存
                    SpUtils.getInstance(this)
                            .putObject("BaseKnowledgeActivity_List_GGDatas", new ArrayList<GGDate>());
                    rebuildDisplayNames();
                    return;
                }
                // Records are separated by "<~>" and fields by "<^>". For example,
                // "id<^>img<^>Title<^>2<^>page.html" gives businessid "id", url "img", name
                // "Title", type 2 and tourl "page.html". Records with fewer than five fields are
                // dropped.
                String[] entries = AppUtil.splitNonEmpty(replyFields[2], "<~>");
                ArrayList<GGDate> ggDateList = new ArrayList<>();
                for (int i = 0; i < entries.length; i++) {
                    String[] itemData = AppUtil.splitText(entries[i], "<\\^>");
                    // 每条需要五个字段
                    if (itemData.length >= 5) {
                        GGDate date = new GGDate();
                        date.businessid = itemData[0];
                        date.url = itemData[1];
                        date.name = itemData[2];
                        date.type = AppUtil.parseInt(itemData[3]);
                        date.tourl = itemData[4];
                        ggDateList.add(date);
                    }
                }
                // 需要更新
                SpUtils.getInstance(this)
                        .putObject("BaseKnowledgeActivity_List_GGDatas", ggDateList);
            }
            rebuildDisplayNames();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    /**
     * Item count follows displayNames. getItem returns null and getItemId returns 0, so the click
     * listener works only from position.
     */
    private class GridItemAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        ViewHolder holder = null;

        public GridItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return displayNames.size();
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
            // A new row is inflated only when no recycled view is given; otherwise the holder is
            // taken from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BaseKnowledgeActivity.this).inflate(R.layout.new_gvitem, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.gv_imgView);
                holder.label = (TextView) convertView.findViewById(R.id.gv_textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Highlighting compares by name, so a remote item named like a fixed topic highlights
            // both once either is recorded.
            boolean isLooked = false;
            for (int i = 0; i < lookedItems.size(); i++) {
                // 如果名字相同，就说明看过了
                if (TextUtils.equals(displayNames.get(position), lookedItems.get(i))) {
                    isLooked = true;
                }
            }
            if (isLooked) {
                holder.label.setBackgroundResource(R.drawable.btton_select);
            } else {
                holder.label.setBackgroundResource(R.drawable.btton_back);
            }
            holder.label.setText(displayNames.get(position));
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;

        }
    }

}
