package cn.com.cf8.jiaoyi;

/** 交易指南 = school/RealTradeActivity */
public class GuideActivity extends cn.com.cf8.school.RealTradeActivity {
}
