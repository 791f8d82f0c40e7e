/*
 * Lists downloaded plan videos by the names stored in the "LocalVedio" preference, keeping only
 * files still present in the app's video folder, and plays a tapped one with an external player.
 * editing and checked are shared by the click listener, the adapter, startEdit and cancelEdit. In
 * edit mode a tap toggles a name in checked instead of playing it, and the adapter draws the
 * checkboxes from the same state. deleteChecked removes the checked files, rewrites the preference
 * without them and reloads the list, which is also rebuilt on every onResume.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cf8.util.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 离线内容的"视频"页：列出学习计划里下载好的视频（PlanningDetailsActivity1 下载到
 * getExternalFilesDir("")，没有 SD 卡时 getFilesDir()，文件名记在 "LocalVedio"）。点一个视频用系统播放器播放。
 * 标题栏的删除按钮调 startEdit() 进入编辑：每行出现勾选框，底部弹出"删除"；点"删除"删掉勾选的视频；
 * cancelEdit() 收起底部的删除并退出编辑。
 */
public class DownVideoFragment extends Fragment {

    private ListView listView;
    private TextView emptyView;
    private View deleteBar;
    private VideoAdapter adapter;
    private List<String> videos = new ArrayList<String>();
    /**
     * The names ticked in edit mode; the set is cleared when edit mode starts or ends and after a
     * delete.
     */
    private Set<String> checked = new HashSet<String>();
    private boolean editing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_down_video, container, false);
        listView = (ListView) view.findViewById(R.id.down_video_list);
        emptyView = (TextView) view.findViewById(R.id.down_video_empty);
        deleteBar = view.findViewById(R.id.down_video_bar);
        adapter = new VideoAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String name = videos.get(position);
                if (editing) {
                    // remove returns false when the name was not ticked, so a single tap toggles
                    // it.
                    if (!checked.remove(name)) {
                        checked.add(name);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    play(name);
                }
            }
        });
        view.findViewById(R.id.down_video_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        // Reapplies the edit state if the view is recreated while editing.
        deleteBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideos();
    }

    /** 进入编辑（删除）状态：显示勾选框和底部的删除 */
    public void startEdit() {
        editing = true;
        checked.clear();
        // Before onCreateView the views are null, so only the flags change, and onCreateView shows
        // the bar later.
        if (deleteBar != null) {
            deleteBar.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /** 收起底部的删除，退出编辑状态 */
    public void cancelEdit() {
        editing = false;
        checked.clear();
        if (deleteBar != null) {
            deleteBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /** 视频所在的文件夹，与 PlanningDetailsActivity1 相同 */
    private String videoDir() {
        // This must be the same folder the videos were downloaded to, or every stored name is
        // filtered out as missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getActivity().getExternalFilesDir("") + "/";
        }
        return getActivity().getFilesDir().getAbsolutePath() + "/";
    }

    /** "LocalVedio" 是逗号连接的文件名（如 ",第一课.mp4,第二课.mp4"），只列出文件还在的 */
    private void loadVideos() {
        videos.clear();
        String stored = SpUtils.getInstance(getActivity()).getPreferences().getString("LocalVedio", "");
        // e.g. ",a.mp4,b.mp4,a.mp4" splits into "", "a.mp4", "b.mp4", "a.mp4"; the empty piece and
        // the repeat are skipped, leaving a.mp4 and b.mp4 if both files exist.
        for (String name : stored.split(",")) {
            if (!TextUtils.isEmpty(name) && !videos.contains(name) && new File(videoDir() + name).exists()) {
                videos.add(name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void play(String name) {
        File file = new File(videoDir() + name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getActivity(), "cn.com.cf8.school.fileProvider", file);
            intent.setDataAndType(uri, "video/*");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        }
        startActivity(intent);
    }

    /** 删掉勾选的视频文件，并从 "LocalVedio" 里去掉它们的名字 */
    private void deleteChecked() {
        SpUtils spUtils = SpUtils.getInstance(getActivity());
        String stored = spUtils.getPreferences().getString("LocalVedio", "");
        StringBuilder kept = new StringBuilder();
        // Rebuilds the list in the same leading-comma form, e.g. ",a.mp4,b.mp4,c.mp4" with b
        // ticked becomes ",a.mp4,c.mp4"; stored names whose files are gone are kept.
        for (String name : stored.split(",")) {
            if (!TextUtils.isEmpty(name) && !checked.contains(name)) {
                kept.append(',').append(name);
            }
        }
        for (String name : checked) {
            new File(videoDir() + name).delete();
        }
        spUtils.putCache("LocalVedio", kept.toString());
        // Edit mode stays on after deleting; only the ticks are cleared before the list is
        // reloaded.
        checked.clear();
        loadVideos();
    }

    private class VideoAdapter extends BaseAdapter {

        LayoutInflater inflater;

        VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_down_video, parent, false);
            }
            String name = videos.get(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.down_video_name);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.down_video_check);
            // 显示时去掉 ".mp4"
            nameView.setText(name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : name);
            checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            // Set on every bind because a recycled row keeps the previous row's check state.
            checkBox.setChecked(checked.contains(name));
            return convertView;
        }
    }
}
