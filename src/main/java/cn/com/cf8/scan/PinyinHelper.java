/*
 * Converts text one character at a time through pinyin4j, using one shared format. getPinyin
 * appends each character's whole first reading, and getPinyinInitials appends only its first
 * letter. A character with no reading is appended in lower case, so the initials always have the
 * same length as the input. One instance is created on first use and shared.
 */
package cn.com.cf8.scan;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）。多音字取第一个读音；不是汉字的字符原样保留（字母转小写）。
 * 搜索页的匹配：标题含输入文字，或拼音首字母含输入（不分大小写），或全拼以输入开头。
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    private final HanyuPinyinOutputFormat format;

    private PinyinHelper() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized, so two threads calling at once cannot build two instances.
     */
    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * 全拼（小写），如 "股票术语" → "gupiaoshuyu"。首字母即 A-Z 索引用的字母。
     */
    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String py = toPinyin(c);
            if (py != null) {
                sb.append(py);
            } else {
                // Example: "K线" gives "k" plus "xian", that is "kxian".
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * 拼音首字母（小写），如 "股票术语" → "gpsy"，"K线" → "kx"。搜索页拿它做"包含"匹配。
     */
    public String getPinyinInitials(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String py = toPinyin(c);
            if (py != null) {
                sb.append(py.charAt(0));
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /** 一个汉字的拼音（第一个读音），不是汉字返回 null */
    private String toPinyin(char c) {
        try {
            // pinyin4j returns null for a character that is not Chinese; a format exception is
            // also turned into null here.
            String[] all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (all != null && all.length > 0) {
                return all[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }
}
