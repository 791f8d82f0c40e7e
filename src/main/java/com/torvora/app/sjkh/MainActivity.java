package com.torvora.app.sjkh;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 开户模块的入口界面，只承载 MainFragment。
 * 启动参数(type、channel 等)留在启动 Intent 里，MainFragment 自己从 getActivity().getIntent() 读；
 * 不给 fragment 传 arguments(有 arguments 时，Intent 里没有的参数会被读成 null)。
 * 返回键用默认行为(关闭)。
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时 fragment 由系统恢复，不再重复添加
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainFragment())
                    .commit();
        }
    }
}
