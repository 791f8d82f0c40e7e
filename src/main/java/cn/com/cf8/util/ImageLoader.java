/*
 * Loads images from URLs into ImageViews, checking a memory cache, then a file cache, then the
 * network. The display methods record which URL each view last asked for, show the loading
 * resource, and answer at once on a memory hit. Otherwise a pool thread downloads the image,
 * caches it in memory and posts the result to the UI thread. Each stage rechecks the view's
 * recorded URL and drops stale results, so a recycled view never receives an old image. One of the
 * init methods must run before any display call, since the executor and disk cache start out null.
 */
package cn.com.cf8.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private MemoryCache memoryCache = new MemoryCache();
	private FileCache diskCache = null;

	/**
	 * Weak keys let views be collected once nothing else holds them. The map is synchronized
	 * because pool threads read it while the UI thread writes it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(
			new WeakHashMap<ImageView, String>());
	private ExecutorService executor;//线程池
	private static ImageLoader instance = null;// 单例

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void initWithCache(FileCache cache) {
		diskCache = cache;
		executor = Executors.newFixedThreadPool(5);//线程池数量
		clearCaches();
	}

	/**
	 * Unlike initWithThreads alone, this also clears the view map and the memory cache and trims
	 * the disk cache. Trimming deletes every cached file once 200 or more exist.
	 */
	public void init(Context context) {
		initWithThreads(context, 5);//线程池数量
		clearCaches();
	}

	public void initWithThreads(Context context, int threadCount) {
		diskCache = new FileCache(context, "imageCache");
		executor = Executors.newFixedThreadPool(threadCount);
	}

	public void displayImage(String url, ImageView imageView,
			DisplayOptions options, ImageLoadingListener listener) {
		displayImageInternal(url, imageView, options, listener, false);
	}

	/**
	 * Routes to displayImageOnLoad, so the bitmap is placed in the view exactly as
	 * displayImageOnLoadWithOptions does.
	 */
	public void displayImageWithOptions(String url, ImageView imageView,
			DisplayOptions options) {
		displayImageOnLoad(url, imageView, options, emptyListener);
	}

	public void displayImageWithListener(String url, ImageView imageView,
			ImageLoadingListener listener) {
		displayImage(url, imageView, new DisplayOptions(), listener);
	}

	/**
	 * Reads the disk or the network on the calling thread and never touches the memory cache;
	 * returns null on any failure.
	 */
	public Bitmap getBitmap(String url) {
		return downloadBitmap(url);
	}

	public void displayImageOnLoad(String url, ImageView imageView,
			DisplayOptions options, ImageLoadingListener listener) {
		displayImageInternal(url, imageView, options, listener, true);
	}

	public void displayImageOnLoadWithOptions(String url, ImageView imageView,
			DisplayOptions options) {
		displayImageOnLoad(url, imageView, options, emptyListener);
	}

	public void displayImageOnLoadWithListener(String url, ImageView imageView,
			ImageLoadingListener listener) {
		displayImageOnLoad(url, imageView, new DisplayOptions(), listener);
	}

	public void displayImageDefault(String url, ImageView imageView) {
		displayImageOnLoad(url, imageView, new DisplayOptions(), emptyListener);
	}

	// No op empty listener
	private ImageLoadingListener emptyListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingFailed(String imageUri, View view) {}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
	};

	/**
	 * imageOnLoad decides whether the loaded bitmap is put into the view. When it is false, the
	 * view keeps the loading resource and only the listener receives the bitmap, so the caller can
	 * display it itself.
	 */
	private void displayImageInternal(String url, ImageView imageView,
			DisplayOptions options, ImageLoadingListener listener,
									  boolean imageOnLoad) {

		// Recorded first, so that a later request for the same view replaces this URL and the
		// pending task then sees itself as stale.
		imageViews.put(imageView, url);
		imageView.setImageResource(options.loadingResId);
		listener.onLoadingStarted(url, imageView);

		// check in cache (memory)
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			// hey, this image was already in memory cache!
			if (imageOnLoad) {
				imageView.setImageBitmap(bitmap);
			}
			listener.onLoadingComplete(url, imageView, bitmap);
			return;
		}

		// Add to pending tasks and execute task
		// Queue image load task to thread pool
		ImageTask task = new ImageTask(url, imageView);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				if (isViewReused(task)) {
					return;
				}

				// The bitmap is stored in memory even if the view was reused in the meantime, so
				// the next request for this URL is served immediately.
				final Bitmap bitmap = downloadBitmap(task.url);
				memoryCache.put(task.url, bitmap);
				// The result is posted through the view's context, which therefore has to be an
				// Activity.
				if (isViewReused(task)) {
					return;
				}

				((Activity) task.view.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked a third time on the UI thread, because the view may have been
						// rebound between posting and running.
						if (isViewReused(task)) {
							return;
						}

						if (bitmap != null) {
							if (imageOnLoad) {
								task.view.setImageBitmap(bitmap);
							}
							listener.onLoadingComplete(task.url, task.view, bitmap);
						} else {
							// A null bitmap means both the file and the network failed, so the
							// fail resource is shown regardless of imageOnLoad.
							task.view.setImageResource(options.failResId);
							listener.onLoadingFailed(task.url, task.view);
						}
					}
				});
			}
		});
	}

	private Bitmap downloadBitmap(String url) {
		// The cache file name is the URL's hashCode, so two URLs with equal hashes share one file.
		File f = diskCache.getFile(url);
		
		// from SD cache
		Bitmap bitmap = decodeFile(f);
		if (bitmap != null) {
			return bitmap;
		}
		
		// from web
		HttpURLConnection conn = null;
		try {
			URL imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// The response is streamed straight into the cache file and then decoded from it, so
			// the same file serves later calls.
			try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
				copyStream(is, os);
			}
			bitmap = decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Removes a partly written file so that the next call downloads again instead of
			// decoding a broken file.
			f.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return bitmap;
	}

	// decodes the image file at full size
	private Bitmap decodeFile(File f){
		// A missing or unreadable file lands in the catch and yields null, which downloadBitmap
		// treats as a cache miss.
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = 1;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	private boolean isViewReused(ImageTask task) {
		String url = imageViews.get(task.view);
		// The task is stale when the view has since been bound to another URL, or was dropped from
		// the map by clearCaches.
		if (url == null || !url.equals(task.url)) {
			return true;
		} else {
			return false;
		}
	}

	public void clearCaches() {
		imageViews.clear();
		memoryCache.clear();
		diskCache.trimCache();
	}

	public interface ImageLoadingListener {
		void onLoadingStarted(String url, View view);
		void onLoadingComplete(String url, View view, Bitmap bitmap);
		void onLoadingFailed(String url, View view);
	}

	private class ImageTask {
		public String url;
		public ImageView view;

		public ImageTask(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}
	}

	private void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		
		while (true) {
			int bytes = is.read(buffer, 0, buffer.length);
			if (bytes == -1) break;
			os.write(buffer, 0, bytes);
		}
	}
}
