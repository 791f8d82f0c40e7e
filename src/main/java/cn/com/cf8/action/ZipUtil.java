/*
 * Extracts a zip archive into a directory and deletes single files. Each entry's path goes through
 * resolveEntry, which rejects any name that resolves outside the output directory. That
 * IOException stops extraction part-way, and entries already written stay on disk. deleteFile
 * records its result in static fields shared by all calls.
 */
package cn.com.cf8.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    private static boolean deleted;
    private static File cachedFile;

    /**
     * @param strZipPath   压缩文件的路径
     * @param outputPath 解压后的路径
     * @throws Exception
     */
    public static void unzip(String strZipPath, String outputPath)
            throws Exception {
        ZipInputStream inZip = new ZipInputStream(
                new FileInputStream(strZipPath));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                // 去掉末尾的分隔符得到目录名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveEntry(outputPath, szName);
                folder.mkdirs();
            } else {
                File file = resolveEntry(outputPath, szName);
                // Parent folders are created here because a file entry can come before its
                // directory entry, or have none at all.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // read (len) bytes into buffer
                while ((len = inZip.read(buffer)) != -1) {
                    // write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Compares canonical paths. For base "/data/out", the name "../x" resolves to "/data/x", which
     * lacks the prefix "/data/out/" and is rejected. The trailing separator also stops a sibling
     * such as "/data/outside" from passing.
     */
    private static File resolveEntry(String basePath, String name) throws IOException {
        String base = new File(basePath + File.separator).getCanonicalPath();
        File file = new File(basePath + File.separator + name);
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return file;
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return 文件是否存在并已执行删除
     */
    public static boolean deleteFile(String path) {
        deleted = false;
        cachedFile = new File(path);
        // Returns true only for an existing regular file. The result of delete() is not checked,
        // so true means a delete was attempted, not that it succeeded.
        if (cachedFile.isFile() && cachedFile.exists()) {
            cachedFile.delete();
            deleted = true;
        }
        return deleted;
    }
}
