/*
 * Shows the software-basics menu as a grid of icon-and-label cells and opens the matching bundled
 * HTML page in ShowHTML when a cell is tapped. GridAdapter reads labels and iconIds at the same
 * position. The click listener maps that same position to a folder, a page name and a title,
 * passed as Intent extras. onResume and onPause report the screen's visibility to Umeng analytics.
 */
package cn.com.cf8.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.ScreenUtil;

/**
 * 软件入门界面
 */
public class SoftwareActivity extends TitleBarActivity {

    private GridView gridView;// 九宫格视图
    private GridAdapter adapter;
    private TextView titleView;
    private ImageView backButton;// 返回按钮

    /** 九宫格上显示的文本结果 */
    String labels[] = new String[]{"综合行情", "分时走势图", "K线走势图", "查各股行情", "炒股软件的评价", "常用的快捷键"};
    String descriptions[] = new String[]{"", "", "", "", "", ""};

    int screenWidth;
    int cellWidth;

    /** 九宫格上显示的图标结果 */
    int iconIds[] = new int[]{R.drawable.icon_zhhq, R.drawable.icon_fs,
            R.drawable.icon_zs, R.drawable.icon_se, R.drawable.icon_cjrj,
            R.drawable.icon_cykjj, R.drawable.icon_gdk, R.drawable.icon_jyfs,
            R.drawable.icon_rjrm, R.drawable.icon_ipo, R.drawable.icon_zhzn,
            R.drawable.icon_cyb};

    /**
     * 当Activity开始创建时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software);

        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("软件入门");
        backButton = (ImageView) findViewById(R.id.leftBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // GridView所有图示的宽度
        screenWidth = (int) ScreenUtil.getScreenWidth(this);
        // The screen width less 20 is split into three columns with integer division; for a width
        // of 1080, each cell is (1080 - 20) / 3 = 353.
        cellWidth = (screenWidth - 20) / 3;

        gridView = (GridView) findViewById(R.id.gview);
        adapter = new GridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // Positions 0 to 4 open pages from the nrjrmHtml/ folder. Any other position,
                // which with six labels can only be position 5, opens gprj from rjrmHtml/.
                if (pos == 0) {
                    Intent intent = new Intent(SoftwareActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    // Each branch differs only in these three extras: the folder, the page name
                    // and the title-bar text that ShowHTML receives.
                    bundle.putString("file", "nrjrmHtml/");
                    bundle.putString("htmlname", "asiz");
                    bundle.putString("title", "综合行情");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (pos == 1) {
                    Intent intent = new Intent(SoftwareActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "nrjrmHtml/");
                    bundle.putString("htmlname", "fszs");
                    bundle.putString("title", "分时走势图");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (pos == 2) {
                    Intent intent = new Intent(SoftwareActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "nrjrmHtml/");
                    bundle.putString("htmlname", "kxzs");
                    bundle.putString("title", "K线走势图");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (pos == 3) {
                    Intent intent = new Intent(SoftwareActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "nrjrmHtml/");
                    bundle.putString("htmlname", "cxhq");
                    bundle.putString("title", "查个股行情");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (pos == 4) {
                    Intent intent = new Intent(SoftwareActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "nrjrmHtml/");
                    bundle.putString("htmlname", "sccg");
                    bundle.putString("title", "炒股软件的评价");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SoftwareActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "rjrmHtml/");
                    bundle.putString("htmlname", "gprj");
                    bundle.putString("title", "常用的快捷键");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    // 定义GridView适配器，用来显示九宫格上的图像和文本
    private class GridAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        GridViewHolder holder = null;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            // The grid exposes no item objects or ids; the click listener works from position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A cell is inflated once from publicgvitem and its two views are cached in the tag,
            // so recycled cells reuse them.
            if (convertView == null) {
                holder = new GridViewHolder();
                view = LayoutInflater.from(SoftwareActivity.this).inflate(R.layout.publicgvitem, null);
                holder.iconView = (ImageView) view.findViewById(R.id.gvImgView);
                holder.labelView = (TextView) view.findViewById(R.id.gvTextView);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridViewHolder) view.getTag();
            }
            // Label and icon are set on every call, recycled or not, so a reused cell never keeps
            // another position's content.
            holder.labelView.setText(labels[position]);
            holder.iconView.setImageResource(iconIds[position]);

            return view;
        }

        class GridViewHolder {
            ImageView iconView;
            TextView labelView;
        }

    }

    // 向友盟统计数据当Activity可见时
    @Override
    public void onResume() {
        super.onResume();
        // Each call here is paired with the MobclickAgent.onPause call below, as Umeng's page
        // tracking expects.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    // 向友盟统计数据当Activity不可见时
    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

}
