/*
 * Shows an about screen with a title, a version label, a tappable service phone line, and two
 * methods that open fixed web addresses. onCreate reads the version name from the package manager
 * using the hard-coded packageName and shows it with a suffix. Tapping the phone line passes
 * serviceTel to dialPhone. Http1 and Http2 each take a View and start an ACTION_VIEW intent on
 * their own constant URL. The back image finishes the activity.
 */
package cn.com.cf8.school;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;
import cn.com.cf8.util.LogUtil;

public class AboutUsActivity extends TitleBarActivity {

    final String schoolUrl = "http://learn.sample.example";
    final String websiteUrl = "http://www.sample.example";

    String packageName = "cn.com.cf8.school";
    String serviceTel = "010-12345678";

    private TextView titleText;
    private TextView versionText;
    private TextView serviceTelText;
    private ImageView leftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("关于我们");

        leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionText = (TextView) findViewById(R.id.verson);
        // The lookup uses packageName, not the running package's own name; if that package is not
        // found, the exception is swallowed and the label keeps its layout text.
        try {
            PackageManager mpmPackageMgr = getPackageManager();
            PackageInfo packageInfo = mpmPackageMgr.getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            String versionName = packageInfo.versionName;
            // For example, versionName "1.2" is shown as "1.2   Beta", with three spaces.
            versionText.setText(versionName + "   Beta");
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        //客服电话
        serviceTelText = (TextView) findViewById(R.id.tv_service_tel);
        serviceTelText.setText("客服电话："+serviceTel);
        serviceTelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads serviceTel at click time, so the number dialed follows the field even
                // though the label was set once in onCreate.
                dialPhone(serviceTel);
            }
        });
    }

    public void Http1(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(schoolUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    public void Http2(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(websiteUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    public void dialPhone(String phone){

        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            StringBuffer stringBuffer = new StringBuffer();
            // Builds a "tel:" URI from the number. Any failure, such as no app handling the
            // intent, is caught and logged, so the screen stays open.
            Uri data = Uri.parse(stringBuffer.append("tel:").append(phone).toString());
            intent.setData(data);
            startActivity(intent);

        }catch (Exception e){
            LogUtil.logException(e);
        }

    }
}
