/*
 * Acts as a launch gate. Each time it comes to the foreground, it checks the write-storage and
 * phone-state permissions. If any is missing, it starts PermissionsActivity for a result;
 * otherwise it opens MainActivity and finishes itself. A denied result from that screen closes
 * this one, while any other result is handled by the next onResume, which checks again.
 */
package cn.com.cf8.school;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.com.cf8.application.PermissionChecker;

/**
 * a.解决Android 6.0及以上版本获取权限问题.
 */
public class InitializeActivity extends Activity {
    /**
     * Passed to PermissionsActivity and matched in onActivityResult, so that only results from
     * this request are acted on.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    };
    private PermissionChecker permissionChecker; // 权限检测器

    /**
     * TargetApi only quiets lint about the API level; it changes nothing at run time.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 动态申请权限
        permissionChecker = new PermissionChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking in onResume rather than onCreate makes the test run again after returning from
        // the permission screen, so granting everything there leads straight on to MainActivity.
        if (permissionChecker.hasMissingPermission(permissions)) { // 缺少权限时, 进入权限配置页面
            requestPermissions();
        } else { // 已全部授权
            startMainActivity();
        }
    }

    // 无权限时, 请求权限
    private void requestPermissions() {
        PermissionsActivity.startForResult(this, REQUEST_CODE, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码 1: 权限被拒绝
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            System.out.println("拒绝时, 关闭页面, 缺少主要权限, 无法运行");
            finish();
        }
    }

    // 全部权限均已获取
    private void startMainActivity() {
        Intent intent = new Intent(InitializeActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this gate from the back stack, so Back from MainActivity does not land
        // here.
        finish();
    }
}
