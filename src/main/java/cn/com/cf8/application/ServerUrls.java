package cn.com.cf8.application;

/**
 * 服务器接口地址。格式参数：PUB_URL(广告位)、RECOMMEND_ARTICLE_URL(页码)、INVESTMENT_TIPS_URL(页码)、
 * TITLE_LIST_URL(栏目 id, 页码)、COURSE_URL(type, 密码)；APK_UPDATE_URL 后面接版本名。
 */
public class ServerUrls {
    public static final String HOST = "http://api.cf8.example";

    /** 广告位 (ad slot id) */
    public static final String PUB_URL = HOST + "/pub.php?id=%d";
    /** 课程页顶部和底部广告 */
    public static final String PUB_06_URL = HOST + "/pub06.php";
    /** 推荐文章 (page) */
    public static final String RECOMMEND_ARTICLE_URL = HOST + "/recommend.php?page=%d";
    /** 栏目更新数 */
    public static final String UPDATE_COLUMNS_URL = HOST + "/columns_update.php";
    /** 版本检查, the version name is appended */
    public static final String APK_UPDATE_URL = HOST + "/apk_update.php?ver=";
    /** 实战技巧栏目 */
    public static final String COLUMN_LIST_URL = HOST + "/columns.php";
    /** 栏目文章 (cid, page) */
    public static final String TITLE_LIST_URL = HOST + "/titles.php?cid=%d&page=%d";
    /** 投资心得 (page) */
    public static final String INVESTMENT_TIPS_URL = HOST + "/tips.php?page=%d";
    /** 意见反馈 (POST contents, qq) */
    public static final String FEEDBACK_URL = HOST + "/feedback.php";
    /** 课程密码 (type, password) */
    public static final String COURSE_URL = HOST + "/course.php?type=%d&pwd=%s";
    /** 学习计划视频地址 (POST id) */
    public static final String PLAN_VIDEOS_URL = HOST + "/plan_videos.php";
}
