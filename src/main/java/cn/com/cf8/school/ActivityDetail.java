package cn.com.cf8.school;

/** 按 "name" 打开术语页 = ArticleDetailActivity */
public class ActivityDetail extends ArticleDetailActivity {
}
