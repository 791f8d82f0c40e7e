/*
 * Runs one runtime permission request for the permissions passed in by startForResult, reports the
 * outcome to the calling activity as a result code and then closes itself. The caller receives
 * that code in its onActivityResult under the request code it chose.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 权限申请页面: 向用户申请传入的权限.
 * 结果码 0: 全部授予; 1: 有权限被拒绝.
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限请求码
    private static final String EXTRA_PERMISSIONS = "cn.com.cf8.school.permission.extra_permission"; // 权限参数

    /** 启动当前权限页面 */
    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        // requestCode is handed back to the caller unchanged. The permission names travel as a
        // String array extra and are read back in onCreate.
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时系统会继续上一次的请求, 只在第一次创建时请求
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to this activity's own request are turned into a result.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // 请求被打断时结果为空, 按拒绝处理
        boolean allGranted = grantResults.length > 0;
        // A single entry that is not granted is enough to report PERMISSIONS_DENIED, so {GRANTED,
        // DENIED} gives 1.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        setResult(allGranted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
        finish();
    }
}
