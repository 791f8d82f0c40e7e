/*
 * Builds an alphabetical index of stock terms from two raw JSON resources and shows one row per
 * initial letter, with that letter's terms and their count. buildGroups runs once in onCreate,
 * before the adapter is attached, and fills three parallel lists that share one index. The adapter
 * and the click handler both read those lists by position, so row i shows and opens group i. Terms
 * without a usable page entry are dropped while the lists are built, so every listed name has a
 * page name to open.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.scan.IndexedItem;
import cn.com.cf8.scan.PinyinHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票术语索引：R.raw.stockterms 的术语按拼音首字母分成 A-Z 和 #，每个字母一行。
 * 点一行：只有一个术语时直接打开它的页面（GPSYContentActivity，rmHtml/ 下，页面名取自
 * R.raw.contents 的 "html" 表第 3 段），有几个时打开 StockContentActivity 列出这个字母下的术语。
 */
public class StockTermsActivity extends TitleBarActivity {

    private static final String NAME_COLOR = "#d9363e";

    private ListView listView;
    private TermsAdapter adapter;
    // 按字母排好的分组；每组里是术语名和对应的页面名
    private List<String> letters = new ArrayList<String>();
    /**
     * Kept in step by buildGroups: entry i of letters, groupNames and groupHtmls belongs to the
     * same letter, and within a group names.get(j) opens htmls.get(j). If a resource fails to
     * load, all three lists stay empty and the list shows no rows.
     */
    private List<List<String>> groupNames = new ArrayList<List<String>>();
    private List<List<String>> groupHtmls = new ArrayList<List<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_terms);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("股票术语");
        ImageView leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the adapter is created, because getCount and getView read the lists
        // directly and nothing notifies the adapter of later changes.
        buildGroups();

        listView = (ListView) findViewById(R.id.stock_terms_list);
        adapter = new TermsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight onto the group lists, since the adapter has one row per
                // letter.
                List<String> names = groupNames.get(position);
                List<String> htmls = groupHtmls.get(position);
                // A letter with one term skips the intermediate list and opens that term's page
                // directly. With two or more terms, the whole group is passed on as parallel
                // arrays.
                if (names.size() == 1) {
                    Intent intent = new Intent(StockTermsActivity.this, GPSYContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "rmHtml/");
                    bundle.putString("htmlname", htmls.get(0));
                    bundle.putString("title", names.get(0));
                    intent.putExtras(bundle);
                    // With CLEAR_TOP, if the target activity is already in this task, the
                    // activities above it are closed rather than a copy being stacked on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StockTermsActivity.this, StockContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("names", names.toArray(new String[names.size()]));
                    bundle.putStringArray("htmls", htmls.toArray(new String[htmls.size()]));
                    bundle.putInt("spotcolor", R.drawable.ownb_spot);
                    bundle.putString("namecolor", NAME_COLOR);
                    bundle.putString("name", letters.get(position));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /** 读术语表，建索引（与 SearchAllActivity 的索引相同），按字母分组，"#" 排最后 */
    private void buildGroups() {
        // Both resources must parse. If either one is empty or malformed, the lists stay empty.
        JSONObject root = readFirstLine(R.raw.stockterms);
        JSONObject contents = readFirstLine(R.raw.contents);
        if (root == null || contents == null) {
            return;
        }
        JSONArray terms = root.optJSONArray("name");
        // html maps a term name to a "~"-separated string. Its third segment (index 2) is the page
        // file name used by the click handler.
        JSONObject html = contents.optJSONObject("html");
        if (terms == null || html == null) {
            return;
        }
        final PinyinHelper pinyinHelper = PinyinHelper.getInstance();
        List<IndexedItem> items = new ArrayList<IndexedItem>();
        for (int i = 0; i < terms.length(); i++) {
            String name = terms.optString(i);
            // In the filter below, a value of "a~b~c" splits into three parts and is kept, while
            // "a~b" or a missing key (read as "") gives fewer parts and the term is skipped. An
            // empty pinyin is skipped too, because substring(0, 1) needs one character.
            String py = pinyinHelper.getPinyin(name);
            // 没有页面的术语打不开，不列出
            if (TextUtils.isEmpty(py) || html.optString(name, "").split("~").length < 3) {
                continue;
            }
            IndexedItem item = new IndexedItem();
            item.setName(name);
            // Only the first pinyin character decides the group. "gupiao" gives "G", while a digit
            // or any other character outside A-Z falls into "#".
            String index = py.substring(0, 1).toUpperCase();
            item.setSortLetter(index.matches("[A-Z]") ? index : "#");
            items.add(item);
        }
        // Sorting by full pinyin before grouping fills each group's list in pinyin order, because
        // items are appended in that order. The comparator recomputes the pinyin on every
        // comparison.
        Collections.sort(items, new Comparator<IndexedItem>() {
            @Override
            public int compare(IndexedItem a, IndexedItem b) {
                return pinyinHelper.getPinyin(a.getName()).compareTo(pinyinHelper.getPinyin(b.getName()));
            }
        });
        // "#" 的字符码比字母小，单独放到最后
        Map<String, List<IndexedItem>> groups = new TreeMap<String, List<IndexedItem>>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                if (a.equals(b)) {
                    return 0;
                }
                // Returning 1 whenever a is "#" places it after every letter, so the keys "#",
                // "B", "A" iterate as A, B, #.
                if (a.equals("#")) {
                    return 1;
                }
                if (b.equals("#")) {
                    return -1;
                }
                return a.compareTo(b);
            }
        });
        for (IndexedItem item : items) {
            List<IndexedItem> group = groups.get(item.getSortLetter());
            if (group == null) {
                group = new ArrayList<IndexedItem>();
                groups.put(item.getSortLetter(), group);
            }
            group.add(item);
        }
        // Walks the keys in TreeMap order and appends to all three lists in the same pass, which
        // keeps their indexes aligned.
        for (Map.Entry<String, List<IndexedItem>> entry : groups.entrySet()) {
            List<String> names = new ArrayList<String>();
            List<String> htmls = new ArrayList<String>();
            for (IndexedItem item : entry.getValue()) {
                names.add(item.getName());
                // Index 2 always exists here, because the filter above dropped every term whose
                // entry splits into fewer than three parts.
                htmls.add(html.optString(item.getName()).split("~")[2]);
            }
            letters.add(entry.getKey());
            groupNames.add(names);
            groupHtmls.add(htmls);
        }
    }

    /** 整个 JSON 在资源的第一行 */
    private JSONObject readFirstLine(int raw) {
        try {
            InputStream is = getResources().openRawResource(raw);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Only the first line is read, and any later lines are ignored. An empty resource
            // gives a null line, and the method then returns null.
            String line = br.readLine();
            br.close();
            if (line != null) {
                return new JSONObject(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class TermsAdapter extends BaseAdapter {

        LayoutInflater inflater;

        TermsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return letters.size();
        }

        @Override
        public Object getItem(int position) {
            return letters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. findViewById runs only when a row is first inflated; after that,
            // the holder stored in the view's tag is reused.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_stock_terms, parent, false);
                holder = new ViewHolder();
                holder.letter = (TextView) convertView.findViewById(R.id.stock_terms_letter);
                holder.names = (TextView) convertView.findViewById(R.id.stock_terms_names);
                holder.count = (TextView) convertView.findViewById(R.id.stock_terms_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            List<String> names = groupNames.get(position);
            holder.letter.setText(letters.get(position));
            // For a group ["A1", "A2"], the row shows "A1、A2" and the count text "共2条".
            holder.names.setText(TextUtils.join("、", names));
            holder.count.setText("共" + names.size() + "条");
            return convertView;
        }

        class ViewHolder {
            TextView letter;
            TextView names;
            TextView count;
        }
    }
}
