/*
 * Looks up a single ID-value pair in an APK signing block and returns its value as UTF-8 text.
 * read finds the central directory offset through the end-of-central-directory record and checks
 * the 24-byte footer just before it. It then reads the whole block into memory and walks its pairs
 * in order. Every failure, from an unreadable file to a malformed length, ends in null rather than
 * an exception.
 */
package com.talletra.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * 读取 APK 签名块(APK Signing Block，v2 签名时位于 ZIP 中央目录之前)中的 ID-value 对。
 *
 * 签名块格式(小端):
 * <pre>
 *   uint64 块大小(不含本字段)
 *   若干 ID-value 对: uint64 长度(含 ID 的 4 字节), uint32 ID, 值
 *   uint64 块大小(同上)
 *   16 字节魔数 "APK Sig Block 42"
 * </pre>
 * 中央目录的位置取自 ZIP 末尾的 EOCD 记录。
 */
public final class EncodedFileReader {

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int FOOTER_SIZE = 24; // 块大小 8 字节 + 魔数 16 字节

    private EncodedFileReader() {
    }

    /**
     * @param apkFile apk 文件
     * @param id      ID-value 对的 ID
     * @return 该 ID 的值(UTF-8 文本)；文件读不了、没有签名块或没有该 ID 时为 null
     */
    public static String read(File apkFile, int id) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apkFile, "r");
            long cdOffset = findCentralDirectoryOffset(raf);
            // Also catches the -1 returned when no EOCD record is found, and any offset too small
            // to have a footer before it.
            if (cdOffset < FOOTER_SIZE) {
                return null;
            }
            ByteBuffer footer = readAt(raf, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return null;
            }
            // The size field counts everything after the leading 8-byte size, so the block starts
            // blockSize + 8 bytes before the central directory. For example, with the directory at
            // 10000 and blockSize 4096, the block starts at 5896 and 4104 bytes are read.
            long blockStart = cdOffset - blockSize - 8;
            // The upper bound keeps blockSize + 8 within an int for the array length.
            if (blockSize < FOOTER_SIZE || blockStart < 0 || blockSize > Integer.MAX_VALUE - 8) {
                return null;
            }
            ByteBuffer block = readAt(raf, blockStart, (int) (blockSize + 8));
            if (block.getLong(0) != blockSize) {
                return null;
            }
            // ID-value 对位于开头的块大小与结尾的 footer 之间
            int pos = 8;
            int end = block.capacity() - FOOTER_SIZE;
            // A pair takes at least 12 bytes: an 8-byte length and a 4-byte ID.
            while (pos + 12 <= end) {
                long pairLength = block.getLong(pos);
                // The length must cover at least the ID and must not run past the footer. For
                // example, a pair at pos 8 with length 10 has its ID at 16, a 6-byte value at 20
                // to 25, and the next pair at 26.
                if (pairLength < 4 || pairLength > end - pos - 8) {
                    return null;
                }
                int pairId = block.getInt(pos + 8);
                if (pairId == id) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    block.position(pos + 12);
                    block.get(value);
                    return new String(value, Charset.forName("UTF-8"));
                }
                pos += 8 + (int) pairLength;
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 从文件末尾向前找 EOCD 记录(其后可能跟最长 65535 字节的注释)，返回中央目录偏移；找不到时为 -1
     */
    private static long findCentralDirectoryOffset(RandomAccessFile raf) throws IOException {
        long fileLength = raf.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailLength = (int) Math.min(fileLength, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = readAt(raf, fileLength - tailLength, tailLength);
        for (int i = tailLength - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                int commentLength = tail.getShort(i + 20) & 0xffff;
                // The record plus its comment must end exactly at the end of the file, which rules
                // out the signature bytes turning up inside a comment.
                if (i + EOCD_MIN_SIZE + commentLength == tailLength) {
                    // The central directory offset sits at byte 16 of the record as an unsigned
                    // 32-bit value.
                    return tail.getInt(i + 16) & 0xffffffffL;
                }
            }
        }
        return -1;
    }

    private static ByteBuffer readAt(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
