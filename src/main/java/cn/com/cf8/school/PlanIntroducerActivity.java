/*
 * Shows one plan's introduction screen from three string extras: a cover drawable looked up by
 * name, a title and a body text. The title bar back button only finishes the activity.
 */
package cn.com.cf8.school;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.TitleBarActivity;

/**
 * 计划介绍：计划的封面图（extra "img" 是 drawable 的名字）、计划名（"title"）和介绍文字（"content"）。
 */
public class PlanIntroducerActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_introducer);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("计划介绍");
        ImageView leftButton = (ImageView) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle b = getIntent().getExtras();
        String content = b.getString("content");
        String img = b.getString("img");
        String title = b.getString("title");

        // 找不到这个名字的图片时 getIdentifier 返回 0，图片不显示
        ImageView introImage = (ImageView) findViewById(R.id.introducer_img);
        // The image name is resolved at run time against the app's own package, so an img extra of
        // "plan_a" finds R.drawable.plan_a.
        int resId = getResources().getIdentifier(img, "drawable", getApplicationInfo().packageName);
        if (resId != 0) {
            introImage.setImageResource(resId);
        } else {
            // GONE rather than INVISIBLE, so the missing image takes no space in the layout.
            introImage.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.introducer_title)).setText(title);
        // JustifiedTextView 要求纯 String 文字
        ((TextView) findViewById(R.id.introducer_content)).setText(content == null ? "" : content);
    }
}
