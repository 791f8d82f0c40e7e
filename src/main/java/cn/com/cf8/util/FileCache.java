package cn.com.cf8.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache{
	private File cacheDir;
	public FileCache(Context context,String cacheName) {
		try {
			// Find the dir to save cached images
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				cacheDir = new File(context.getExternalCacheDir(),
						cacheName);
			else
				cacheDir = context.getCacheDir();
			if (!cacheDir.exists())
				cacheDir.mkdirs();
		} catch (Exception e) {

		}
	}

	public File getFile(String url) {
		// I identify images by hashcode. Not a perfect solution, good for the
		// demo.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir, filename);

	}

	public void trimCache() {
		File[] files = cacheDir.listFiles();
		if (files == null || files.length < 200) {
			return;
		}
		for (File f : files)
			f.delete();
	}

}
