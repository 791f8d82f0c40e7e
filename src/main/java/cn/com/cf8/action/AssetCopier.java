/*
 * Copies a named asset into the root of external storage only when no file of that name exists
 * there yet, so an existing copy is never overwritten, even by a changed asset.
 */
package cn.com.cf8.action;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier{
    /**
     * 将assets中的文件拷贝到storage中
     * @param context 应用上下文
     * @param file 待拷贝的文件名称
     */
    public static void copyAssetToStorage(Context context, String file) {
        String dataDirPath = Environment.getExternalStorageDirectory().getPath();
        String dataFilePath = dataDirPath + "/" + file;
        File dir = new File(dataDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dataFile = new File(dataFilePath);
        if (!dataFile.exists()) {//如果文件不存在，拷贝
            try (InputStream stream = context.getAssets().open(file);
                 FileOutputStream fos = new FileOutputStream(dataFilePath)) {
                // Streams in 1024-byte chunks until read returns -1 at end of stream; any failure
                // is only printed, never thrown to the caller.
                byte[] bt = new byte[1024];
                int count = -1;
                while ((count = stream.read(bt)) > 0) {
                    fos.write(bt, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
