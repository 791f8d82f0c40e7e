/*
 * Keeps decoded bitmaps in memory by key and tracks their total byte size. Once that size passes a
 * quarter of the maximum heap, the least recently used entries are evicted.
 */
package cn.com.cf8.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存 (ImageLoader 使用). 按最近使用排序, 总大小超过可用内存的四分之一时移除最久未用的图片.
 */
public class MemoryCache {

    /**
     * The third constructor argument turns on access order. get therefore moves an entry to the
     * end, and iteration starts at the least recently used entry.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0; // 当前占用字节数
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        // 下载失败时 bitmap 为 null, 不缓存
        if (bitmap == null) {
            return;
        }
        synchronized (cache) {
            Bitmap old = cache.put(id, bitmap);
            if (old != null) {
                size -= sizeOf(old);
            }
            size += sizeOf(bitmap);
            trim();
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }

    private void trim() {
        Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
        // Removes entries from the oldest end until the total is within the limit. A single bitmap
        // larger than the limit ends up removed as well.
        while (size > limit && iter.hasNext()) {
            size -= sizeOf(iter.next().getValue());
            iter.remove();
        }
    }

    private long sizeOf(Bitmap bitmap) {
        // Bytes per row times the number of rows. For example, a 100×50 ARGB_8888 bitmap has
        // 400-byte rows, giving 20000.
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
