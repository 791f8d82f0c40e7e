/*
 * Lists the offline article topics whose html folder exists on external storage and opens the
 * chosen one in PushDownActivity. TITLES, the folder numbers and two parallel lists are tied
 * together: TITLES[i] is folder i+1, and names and fileIds hold matching entries for the topics
 * found. A list position therefore maps straight to a folder number. The list is rebuilt on every
 * onResume, so topics downloaded in the meantime show up.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线内容的"文章"页：列出已下载到 <ext>/htmldownload/N 的专题（N 从 1 开始，与 DownActivity 的
 * 行号对应）。点一个专题，和 DownActivity 一样读出文章名，打开 PushDownActivity {namearr, fileid}。
 */
public class DownArticleFragment extends Fragment {

    // 与 DownActivity 的 11 个专题相同，第 i 个对应文件夹 i+1
    private static final String[] TITLES = {"炒股技巧", "看盘技巧", "选股技巧", "买入技巧", "卖出技巧",
            "短线技巧", "解套技巧", "波段技巧", "止损技巧", "揭秘庄家", "投资心得"};
    /**
     * The path segment under each topic folder where the html and txt folders sit.
     */
    private static final String TEMPLET_PATH = "/home/web/web/v6-old/school/templets";

    private ListView listView;
    private TextView emptyView;
    /**
     * names backs the adapter, and fileIds holds the folder number at the same index.
     */
    private List<String> names = new ArrayList<String>();
    private List<Integer> fileIds = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_article, container, false);
        listView = (ListView) view.findViewById(R.id.down_article_list);
        emptyView = (TextView) view.findViewById(R.id.down_article_empty);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_down_article,
                R.id.down_article_name, names);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes fileIds because both lists are filled together in
                // loadTopics.
                openTopic(fileIds.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTopics();
    }

    private String topicPath(int fileId) {
        return Environment.getExternalStorageDirectory() + "/htmldownload/" + fileId;
    }

    /** 只列出文件夹存在的专题 */
    private void loadTopics() {
        names.clear();
        fileIds.clear();
        for (int i = 0; i < TITLES.length; i++) {
            // A topic counts as downloaded only when its html folder is a directory; e.g. if only
            // folders 2 and 5 exist, names holds TITLES[1] and TITLES[4] and fileIds holds 2 and
            // 5.
            if (new File(topicPath(i + 1) + TEMPLET_PATH + "/html").isDirectory()) {
                names.add(TITLES[i]);
                fileIds.add(i + 1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * txt/N.txt 是 GBK 编码的 JSON，键是 html 文件夹里的文件名，值是文章名（同 DownActivity）。
     */
    private void openTopic(int fileId) {
        File[] pages = new File(topicPath(fileId) + TEMPLET_PATH + "/html").listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then nothing opens.
        if (pages == null) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(topicPath(fileId) + TEMPLET_PATH + "/txt/" + fileId + ".txt");
            JSONObject root = new JSONObject(DownActivity.readStream(in));
            in.close();
            ArrayList<String> namearr = new ArrayList<String>();
            // The names follow listFiles order, which is not guaranteed to be sorted; a file name
            // missing from the JSON throws JSONException and nothing opens.
            for (int i = 0; i < pages.length; i++) {
                namearr.add(root.getString(pages[i].getName()));
            }
            Intent intent = new Intent(getActivity(), PushDownActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("namearr", namearr);
            bundle.putInt("fileid", fileId);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
