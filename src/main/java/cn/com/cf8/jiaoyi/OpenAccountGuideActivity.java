package cn.com.cf8.jiaoyi;

/** 营业部开户指南 = school/OpenActivity */
public class OpenAccountGuideActivity extends cn.com.cf8.school.OpenActivity {
}
