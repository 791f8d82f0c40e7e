package cn.com.cf8.scan;

/**
 * 搜索页的索引助手。SearchAllActivity 只创建它，没有调用任何方法；
 * 索引列表由页面自己用 PinyinHelper 和 IndexedItem 建立。
 */
public class ScanHelper {

    public ScanHelper() {
    }
}
