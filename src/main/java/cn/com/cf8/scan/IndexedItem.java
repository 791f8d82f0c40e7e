/*
 * Plain holder with a getter and setter for a display name and its sort letter; both start null
 * and nothing is checked.
 */
package cn.com.cf8.scan;

/**
 * 索引列表的一项：名字和它的拼音首字母（A-Z，其它为 "#"）。
 */
public class IndexedItem {

    private String name;
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
