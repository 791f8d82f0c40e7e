/*
 * Shows three account-opening fragments in one container and highlights the tab of the one shown.
 * Fragments and tab views are added in matching order, so index i ties tab i to fragment i.
 * Tapping a tab asks FragmentSwitcher to select that index, and the switch callback repaints every
 * tab with the item background before giving the selected one the plain background.
 */
package cn.com.cf8.school;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.com.cf8.action.FragmentSwitcher;
import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.realTrade.GuangfaSecFragment;
import cn.com.cf8.realTrade.GuolianSecFragment;
import cn.com.cf8.realTrade.HuaxiSecFragment;

import java.util.ArrayList;
import java.util.List;

public class RealTradeActivity extends TitleBarActivity{
    private FragmentSwitcher tabController;
    private java.util.List<Fragment> fragments = new ArrayList<>();//分页
    private ArrayList<View> tabViews = new ArrayList<>();//分页的控制按钮
    private TextView headButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_trade);
        setHeadTitle("实盘开户");
        headButton = (TextView) findViewById(R.id.head_btn);
        // The title bar's extra button is hidden on this page.
        headButton.setVisibility(View.GONE);
        //分页创建
        fragments.add(new GuangfaSecFragment());
        fragments.add(new GuolianSecFragment());
        fragments.add(new HuaxiSecFragment());
        tabViews.add(findViewById(R.id.rt_gf));
        tabViews.add(findViewById(R.id.rt_guolian));
        tabViews.add(findViewById(R.id.rt_huaxi));
        //分页控制器调用
        tabController = new FragmentSwitcher(this,fragments,R.id.rt_content);
        tabController.setOnSwitchListener(new FragmentSwitcher.OnSwitchListener() {
            @Override
            public void onSwitch(int index) {
                for (int i = 0; i < tabViews.size(); i++) {
                    // All tabs are reset first, so only the selected index keeps the highlight.
                    tabViews.get(i).setBackgroundColor(getResources().getColor(R.color.l_white_itembgcolor));
                }
                tabViews.get(index).setBackgroundColor(getResources().getColor(R.color.l_white_bgcolor));
            }
        });
        //按钮绑定，控制分页控制器
        for (int i = 0; i < tabViews.size(); i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int index = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabController.select(index);
                }
            });
        }
    }

    public  void  back(){
        finish();
    }
}
