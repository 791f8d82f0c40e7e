package cn.com.cf8.school;

/** 股票术语内容页 = ShowHTML (file, htmlname, title) */
public class GPSYContentActivity extends ShowHTML {
}
