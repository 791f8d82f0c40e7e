/*
 * Builds the technical-analysis screen: a fixed four-item menu grid that opens the K-line,
 * volume-price, trend and indicator screens, with a list of banner images below it. Banners are
 * first loaded from the SpUtils cache so the list shows at once. requestBanners then fetches the
 * server list, and handleResponse parses it into GGDate objects, writes them back under the same
 * cache key and reloads the list from that cache. Tapping a banner hands its business id, type and
 * target URL to ActivityRouter. Menu taps and screen resume and pause are reported to the
 * analytics agent.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.NetworkHelper;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.application.ServerUrls;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.ScreenUtil;
import cn.com.cf8.util.SpUtils;
import cn.com.cf8.weiget.NoScrollGridView;
import cn.com.cf8.weiget.NoScrollListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class TechnologyActivity extends TitleBarActivity {
    private ImageView leftButton;/* 返回按钮 */
    private NoScrollGridView gridView;
    private NoScrollListView listView;
    private MenuAdapter menuAdapter;
    private BannerAdapter bannerAdapter;
    int screenWidth;
    int itemWidth;
    private TextView titleView;/* 标题 */
    /**
     * Labels and icons are parallel arrays. MenuAdapter takes its count from menuLabels and
     * indexes both arrays by position, and the grid click handler's branches assume this same
     * order.
     */
    String[] menuLabels = {"K线学习","量价关系","趋势形态","技术指标"};
    int[] menuIcons = { R.drawable.icon_kx,R.drawable.icon_ljgx,R.drawable.icon_qsxt,R.drawable.icon_kdj };
    /**
     * BannerAdapter reads this field on every call, so both refilling it in place and reassigning
     * it are picked up after notifyDataSetChanged.
     */
    private ArrayList<GGDate> banners = new ArrayList<GGDate>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technology);
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("技术分析");
        leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // itemWidth splits the screen width minus 20 px into three equal parts. For example, a
        // 1080 px screen gives (1080 - 20) / 3 = 353 after integer division.
        screenWidth = (int) ScreenUtil.getScreenWidth(this);
        itemWidth = (screenWidth - 20) / 3;

        // Banners cached from an earlier reply are shown before the network answers. A failed
        // cache read leaves an empty list instead of failing onCreate.
        try {
            banners.addAll(SpUtils.getInstance(this).getObject("TechnologyActivity_List_GGDatas", new ArrayList<GGDate>()));
        } catch (Exception e) {
            banners = new ArrayList<GGDate>();
            LogUtil.logException(e);
        }

        listView = (NoScrollListView) findViewById(R.id.lv_gg);
        bannerAdapter = new BannerAdapter();
        listView.setAdapter(bannerAdapter);
        gridView = (NoScrollGridView) findViewById(R.id.gview);

        menuAdapter = new MenuAdapter(TechnologyActivity.this);
        gridView.setAdapter(menuAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch sets the analytics event id and starts its screen; the event is sent
                // once per tap after the branch runs.
                String eventId;
                if (position == 0) {
                    eventId = "jsfx_kxxx";
                    Intent intent = new Intent(TechnologyActivity.this, NewKLineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (position == 1) {
                    eventId = "jsfx_ljgx";
                    Intent intent = new Intent(TechnologyActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    // Volume-price opens page "9" from the ljgxHtml/ folder directly in ShowHTML.
                    bundle.putString("file", "ljgxHtml/");
                    bundle.putString("htmlname", "9");
                    bundle.putString("title", "量价关系");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (position == 2) {
                    eventId = "jsfx_qsxt";
                    Intent intent = new Intent(TechnologyActivity.this, ShowHTML.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "qsxtHtml/");
                    bundle.putString("htmlname", "qsxt");
                    bundle.putString("title", "趋势形态");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else {
                    eventId = "jsfx_jszb";
                    Intent intent = new Intent(TechnologyActivity.this, KLineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("file", "jszbHtml/");
                    bundle.putInt("typeid", 1);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                com.umeng.analytics.MobclickAgent.onEvent(TechnologyActivity.this, eventId);
            }
        });
        // Called after the banner adapter is set, so a reply can refresh a list that is already
        // bound.
        requestBanners();
    }

    public void requestBanners() {
        // 105 is filled into the shared PUB_URL format template to build this request's URL.
        String url = String.format(ServerUrls.PUB_URL, 105);
        getNetworkHelper().sendGet(url, new NetworkHelper.ResultCallback() {
            @Override
            public void onSuccess(String resData) {
                handleResponse(resData);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Reply fields are separated by "<|>". Field 0 equal to "1" means the list part is present,
     * and field 2 holds either "0" for no banners or the banner records. Any other status skips
     * parsing, and the list is refilled from whatever is already cached. Any exception, such as a
     * "1" reply with fewer than three fields, is logged and leaves the shown list as it was.
     */
    private void handleResponse(String resData) {
        try {
            String[] replyFields = AppUtil.splitNonEmpty(resData, "<\\|>");
            LogUtil.logSplitLines("resData==>>" + resData);
            if (TextUtils.equals(replyFields[0], "1")) {
                if (TextUtils.equals(replyFields[2], "0")) {
                    //清除缓存数据
                    SpUtils.getInstance(this).putObject("TechnologyActivity_List_GGDatas", new ArrayList<GGDate>());
                    banners.clear();
                    bannerAdapter.notifyDataSetChanged();
                    return;
                }
                //解析广告列表并缓存
                String[] banns = AppUtil.splitNonEmpty(replyFields[2], "<~>");
                // Records are split on "<~>", and each record's fields on "<^>". A record needs at
                // least five fields (business id, image URL, name, numeric type, target URL);
                // shorter ones are skipped. For example, "a<^>u<^>n<^>2<^>t" becomes one GGDate
                // with type 2.
                ArrayList<GGDate> bannerList = new ArrayList<GGDate>();
                for (int i = 0; i < banns.length; i++) {
                    String[] ban = AppUtil.splitText(banns[i], "<\\^>");
                    if (ban.length >= 5) {
                        GGDate gg = new GGDate();
                        gg.businessid = ban[0];
                        gg.url = ban[1];
                        gg.name = ban[2];
                        gg.type = AppUtil.parseInt(ban[3]);
                        gg.tourl = ban[4];
                        bannerList.add(gg);

                    }
                }
                // The parsed list replaces the cache even when every record was skipped, so the
                // cache can end up empty.
                SpUtils.getInstance(this).putObject("TechnologyActivity_List_GGDatas", bannerList);
            }
            // The shown list is rebuilt from the cache rather than from bannerList, so one path
            // serves both a fresh "1" reply and any other status.
            if (banners.size() > 0) {
                banners.clear();
            }

            try {
                banners.addAll(SpUtils.getInstance(this).getObject("TechnologyActivity_List_GGDatas", new ArrayList<GGDate>()));
            } catch (Exception e) {
                banners = new ArrayList<GGDate>();
                LogUtil.logException(e);
            }

            bannerAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }


    /**
     * 菜单适配器
     */

    private class MenuAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        /**
         * A single holder reference shared across getView calls; each call reassigns it before
         * use.
         */
        MenuHolder holder = null;
        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuLabels.length;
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
            // A row is inflated only once and its views are kept in a MenuHolder tag, so recycled
            // rows only rebind the label and icon.
            if (convertView == null) {
                holder = new MenuHolder();
                convertView = LayoutInflater.from(TechnologyActivity.this).inflate(R.layout.publicgvitem, null);
                holder.image = (ImageView) convertView.findViewById(R.id.gvImgView);
                holder.text = (TextView) convertView.findViewById(R.id.gvTextView);
                convertView.setTag(holder);
            } else {
                holder = (MenuHolder) convertView.getTag();
            }
            holder.text.setText(menuLabels[position]);
            holder.image.setImageResource(menuIcons[position]);
            return convertView;
        }

        class MenuHolder {
            ImageView image;
            TextView text;
        }
    }

    private class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return banners.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            BannerHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(TechnologyActivity.this).inflate(R.layout.item_gg_iv, null);
                holder = new BannerHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_gg);
                convertView.setTag(holder);
            } else {
                holder = (BannerHolder) convertView.getTag();
            }
            GGDate gg = banners.get(position);
            // The image spans the screen width minus 22 dp, matching the 11 dp left and right
            // margins, and keeps a 720:200 ratio. On a 1080 px screen where 22 dp converts to 66
            // px, the width is 1014 and the height is 1014 * 200 / 720 = 281 after truncation.
            float width = ScreenUtil.getScreenWidth(TechnologyActivity.this) - ScreenUtil.dipToPx(TechnologyActivity.this, 22);
            LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams((int) width, (int) (width * 200 / 720));
            lpa.setMargins(ScreenUtil.dipToPx(TechnologyActivity.this, 11), 0, ScreenUtil.dipToPx(TechnologyActivity.this, 11), 0);
            holder.image.setLayoutParams(lpa);
            ImageUtils.loadUrlWithPlaceholder(5, gg.url, holder.image, null);
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The banner is looked up again at click time. If the list has shrunk
                        // since the row was bound, the index error is caught and logged.
                        GGDate gg = banners.get(position);
                        // The numeric type is passed on as its decimal string.
                        ActivityRouter.route(TechnologyActivity.this, gg.businessid, gg.type + "", gg.tourl);
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                }
            });
            return convertView;
        }

        class BannerHolder {
            ImageView image;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause below, so the analytics agent sees when this screen is visible.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

}
