/*
 * Static helpers around Glide. Each method builds a request through buildRequest from a Fragment,
 * Activity or Context, then applies placeholders, caching options or bitmap transformations. It
 * attaches a GlideListener that forwards success and failure to an ImageLoadCallback. The ToView
 * methods, loadWithOptions and loadWithCallback start the load into a view or target and return
 * it. loadFile, loadResource, loadUrl, loadBitmap and loadSource only return a configured builder,
 * which does nothing until the caller calls into on it. The cache helpers act on Glide's shared
 * memory and disk caches.
 */
package cn.com.cf8.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;

import cn.com.cf8.school.R;
import cn.com.cf8.weiget.CustomImageView;

/**
 * 图片加载工具类
 */
public abstract class ImageUtils {

	public static int noImageRes = R.drawable.no_img_transparency;
	public static int defaultImageRes= R.drawable.morentu;

	/**
	 * Type tests run most specific first: the support Fragment, the platform Fragment, then
	 * Activity before Context. Every Activity is also a Context, and Glide ties the request to the
	 * lifecycle of whichever object it receives. Any other type, or an exception from Glide,
	 * returns null, which the builder-returning helpers pass on as a null result.
	 */
	private static <T,K> DrawableTypeRequest<K> buildRequest(T resourceType,K model){
		DrawableTypeRequest request = null;
		try {
			if(resourceType instanceof Fragment){
				request = Glide.with((Fragment)resourceType).load(model);
			}else if(resourceType instanceof android.app.Fragment){
				request = Glide.with((android.app.Fragment)resourceType).load(model);
			}else if(resourceType instanceof Activity){
				request = Glide.with((Activity)resourceType).load(model);
			}else if(resourceType instanceof Context){
				request = Glide.with((Context)resourceType).load(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 加载图片文件
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象
	 * @param imgFile    图片文件
	 * @param loadCallback 图片文件加载回调监听
	 */
	public static <T> DrawableRequestBuilder<File> loadFile(T resourceType,@NonNull File imgFile,@NonNull ImageLoadCallback<File, GlideDrawable> loadCallback){
		DrawableTypeRequest request = buildRequest(resourceType,imgFile);
		// The listener is attached but no target is given, so the load has not started when this
		// returns.
		return  (DrawableRequestBuilder<File>)(request !=null ?request.listener(new GlideListener(loadCallback,imgFile)):null);
	}

	/**
	 * 加载图片资源:即在drawable或者mipmap目录下的图片资源文件<br>
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象<br>
	 * @param resourceId    资源id<br>
	 * @param loadCallback  图片资源加载回调监听 <br>
	 */
	public static <T> DrawableRequestBuilder<Integer> loadResource(T resourceType,@android.support.annotation.DrawableRes int resourceId,@NonNull ImageLoadCallback<Integer, GlideDrawable> loadCallback){
		DrawableTypeRequest request = buildRequest(resourceType,resourceId);
		return  (DrawableRequestBuilder<Integer>)(request !=null ?request.listener(new GlideListener(loadCallback,resourceId)):null);
	}

	/**
	 * 根据指定的图片地址加载图片
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象
	 * @param url  图片路径
	 * @param loadCallback 图片加载回调监听
	 */
	public static <T> DrawableRequestBuilder<String> loadUrl(T resourceType,@NonNull String url,@NonNull ImageLoadCallback<String, GlideDrawable> loadCallback){
		DrawableTypeRequest request = buildRequest(resourceType,url);
		return  (DrawableRequestBuilder<String>)(request !=null ?request.listener(new GlideListener(loadCallback,url)):null);
	}

	/**
	 * 加载图片到指定的ImageView组件
	 * @param imgFile 图片文件
	 * @param imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 */
	public static com.bumptech.glide.request.target.Target<GlideDrawable> loadFileToView(@NonNull File imgFile, @NonNull ImageView imgView, ImageLoadCallback<File, GlideDrawable> loadCallback){
		// Neither Glide's disk cache nor its memory cache is used, so a file that changed under
		// the same path is read afresh each time. dontAnimate shows the image without a
		// transition.
		return buildRequest(imgView.getContext(),imgFile).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate()
				.listener(new GlideListener(loadCallback,imgFile,imgView))
				.into(imgView);
	}

	/**
	 * 加载图片资源:即在drawable或者mipmap目录下的图片资源文件
	 * @param resourceId 图片资源id	
	 * @param imgView 要显示图片的ImageView对象 <br>
	 * @param loadCallback 图片加载回调监听		 <br>
	 */
	public static com.bumptech.glide.request.target.Target<GlideDrawable> loadResourceToView(@android.support.annotation.DrawableRes int resourceId,@NonNull ImageView imgView, ImageLoadCallback<Integer, GlideDrawable> loadCallback){
		return buildRequest(imgView.getContext(),resourceId).listener(new GlideListener(loadCallback,resourceId,imgView)).into(imgView);
	}

	/**
	 * 加载指定的图片地址到指定的ImageView组件
	 * @param url 图片地址
	 * @param imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 * @param placeholderResId　占位图片和加载失败时显示的图片资源id
     */
	public static com.bumptech.glide.request.target.Target<GlideDrawable> loadUrlToView(@NonNull String url, @NonNull ImageView imgView, ImageLoadCallback<String, GlideDrawable> loadCallback,int... placeholderResId){
		// The varargs give up to two ids. With (a, b), a is the placeholder and b the error image;
		// a single id sets only the placeholder, and any further ids are ignored. The builder
		// calls are not reassigned because Glide's request builders change themselves and return
		// the same object.
		DrawableTypeRequest request = buildRequest(imgView.getContext(),url);
		if (placeholderResId!=null && placeholderResId.length>0) {
			request.placeholder(placeholderResId[0]);
			if (placeholderResId.length>1) {
				request.error(placeholderResId[1]);
			}
		}
		// The image is cut to a centred circle by CircleCropTransformation before it reaches the
		// view.
		request.transform(new BitmapTransformation[]{new CircleCropTransformation(imgView.getContext())});
		return (com.bumptech.glide.request.target.Target<GlideDrawable>)request.listener(new GlideListener(loadCallback,url,imgView)).into(imgView);
	}
	/**
	 * 加载指定的图片地址到指定的ImageView组件
	 * @param radiusDp　圆角半径(dp)
	 * imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 * @param placeholderResId　　　　占位图片和加载失败时显示的图片资源id
	 */
	public static com.bumptech.glide.request.target.Target<GlideDrawable> loadUrlWithPlaceholder(int radiusDp,String url,ImageView imgView, ImageLoadCallback loadCallback,int... placeholderResId){
		DrawableTypeRequest request = buildRequest(imgView.getContext(),url);
		if (placeholderResId!=null && placeholderResId.length>0) {
			request.placeholder(placeholderResId[0]);
			if (placeholderResId.length>1) {
				request.error(placeholderResId[1]);
			}
		}
		request.crossFade();
		// Centre-crop runs first, so the corners are rounded on the bitmap already cut to the
		// view's size. radiusDp is converted with the system display density; for example, 8 dp at
		// density 2 gives 16 px.
		request.transform(new BitmapTransformation[]{new CenterCrop(imgView.getContext()),new RoundedCornersTransformation(imgView.getContext(),radiusDp)});
		return (com.bumptech.glide.request.target.Target<GlideDrawable>)request.listener(new GlideListener(loadCallback,url,imgView)).into(imgView);
	}


	/**
	 * 根据指定的图片地址加载图片,并为图片指定参数
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象
	 * @param url  图片地址
	 * @param imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 * @param placeholderResId　占位图片和加载失败时显示的图片资源id
	 */
	public static <T> com.bumptech.glide.request.target.Target<GlideDrawable> loadWithOptions(T resourceType,@NonNull String url,@NonNull ImageView imgView,
	ImageLoadCallback<String, GlideDrawable> loadCallback,int... placeholderResId){
		DrawableTypeRequest request = buildRequest(resourceType,url);
		if (request != null) {
			request.asBitmap();
			if (placeholderResId!=null && placeholderResId.length>0) {
				request.placeholder(placeholderResId[0]);
				if (placeholderResId.length>1) {
					request.error(placeholderResId[1]);
				}
			}
			// Animation is turned off only when the view is a CustomImageView.
			if (imgView instanceof CustomImageView) {
				request.dontAnimate();
			}

			// Returns the Target Glide creates for the view, which the caller can hand to
			// Glide.clear to cancel the load.
			return request.listener(new GlideListener(loadCallback,url,imgView)).into(imgView);
		}
		return null;
	}


	/**
	 * 加载指定的图片地址到指定的ImageView组件
	 * @param url 图片地址
	 * @param imgView 要显示图片的ImageView对象
	 * @param placeholder　加载指定图片时的占位图
	 * @param callback 指定的图片加载后传回的回调事件监听
	 */
	public static <T> com.bumptech.glide.request.target.Target<GlideDrawable> loadWithCallback(T resourceType, @NonNull String url, @NonNull final ImageView imgView,final Drawable placeholder,final DrawableLoadCallback<String, GlideDrawable> callback){
		DrawableTypeRequest request = buildRequest(resourceType,url);
		if (request != null) {
			// A SimpleTarget built with no size loads the image at its original dimensions. Glide
			// does not set it on the view, so onResourceReady puts it there by hand.
			return request.into(new com.bumptech.glide.request.target.SimpleTarget<GlideDrawable>(){

				@Override
				public void onResourceReady(GlideDrawable resource,
						com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
					if (imgView!=null && resource!=null) {
						imgView.setImageDrawable(resource);
					}
					if (callback!=null) {
						callback.onResourceReady(url,imgView,resource);
					}
				}

				// This is the lifecycle start that Glide passes on from the owning Activity or
				// Fragment, not the start of the load, so the placeholder is set whenever that
				// start reaches this target.
				@Override
				public void onStart() {
					super.onStart();
					if (placeholder!=null && imgView!=null) {
						imgView.setImageDrawable(placeholder);
					}
				}

				@Override
				public void onLoadStarted(Drawable placeholder) {
					super.onLoadStarted(placeholder);
					if (callback!=null) {
						callback.onLoadStarted(url,placeholder);
					}
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
					if (callback!=null) {
						callback.onLoadFailed(url,errorDrawable,e);
					}
				}

			});
		}
		return null;
	}

	/**
	 * 加载图片地址图片资源
	 * 此方法只返回Bitmap对象
	 * loadCallback图片加载回调监听
	 * @return com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> 可以在返回后继续对加载图片的其它参数进行设置
	 */
	public static <T> com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> loadBitmap(T resourceType,@NonNull String url,@NonNull ImageLoadCallback<String, Bitmap> loadCallback){
		DrawableTypeRequest request = buildRequest(resourceType,url);
		// asBitmap switches the request to a bitmap builder, so the listener here receives a
		// Bitmap rather than a GlideDrawable; the caller can add more options before calling into.
		return  (com.bumptech.glide.BitmapRequestBuilder<String, Bitmap>)(request !=null ?
				request.asBitmap().listener(new GlideListener(loadCallback,url)):null);
	}


	public static <T> com.bumptech.glide.GifRequestBuilder<String> loadSource(T resourceType,@NonNull String url,@NonNull ImageLoadCallback<String, com.bumptech.glide.load.resource.gif.GifDrawable> loadCallback){
		DrawableTypeRequest request = buildRequest(resourceType,url);
		// DiskCacheStrategy.SOURCE keeps the original downloaded data on disk, so later loads of
		// the GIF reuse it rather than fetching it again.
		return  (com.bumptech.glide.GifRequestBuilder<String>)(request !=null ?
				request.asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new GlideListener(loadCallback,url)):null);
	}

	/**
	 * 加载图片url地址到指定的ImageView组件
	 * @param  url
	 * @param  imgView 要显示图片的ImageView对象
	 * @param  loadCallback
	 * @param  placeholder
	 */
	public static com.bumptech.glide.request.target.Target<Bitmap> loadBitmapToView(@NonNull String url,@NonNull ImageView imgView,ImageLoadCallback<String, Bitmap> loadCallback,Drawable placeholder){
		// Unlike loadUrl, this starts the load immediately. The callback gets a null ImageView,
		// because no view is handed to the listener.
		return buildRequest(imgView.getContext(),url).asBitmap()
				.placeholder(placeholder)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.listener(new GlideListener(loadCallback,url)).into(imgView);
	}

	/**
	 * 加载图片url地址到指定的ImageView组件
	 */
	public static com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> loadSourceToView(@NonNull String url,@NonNull ImageView imgView,
																						  ImageLoadCallback<String, com.bumptech.glide.load.resource.gif.GifDrawable> loadCallback){
		return buildRequest(imgView.getContext(),url).asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.listener(new GlideListener(loadCallback,url,imgView))
				.into(imgView);
	}


	/**
	 * 清除所有内存缓存
	 */
	public static void clearMemory(Context context){
		// Glide requires this call on the main thread, unlike clearDiskCache.
		Glide.get(context).clearMemory();
	}

	/**
	 * 停止正在加载的图片
	 * @param context
	 */
	public static void pauseRequests(Context context){
		Glide.with(context).pauseRequests();
	}

	/**
	 * 恢复已经被停止的加载请求
	 * @param context
	 */
	public static void resumeRequests(Context context){
		Glide.with(context).resumeRequests();
	}

	/**
	 * 在后台线程中清除磁盘缓存
	 */
	public static void clearDiskCache(Context context) {
		// Glide does not allow clearing the disk cache on the main thread, so each call starts its
		// own thread and returns before the clearing is done.
		new Thread(new Runnable(){
			@Override
			public void run() {
				Glide.get(context).clearDiskCache();
			}}).start();
	}

	/**
	 * 清除所有缓存
	 */
	public static void clearAllCaches(Context context) {
		// The disk clear is only started here and may still be running when this returns, while
		// the memory clear is finished.
		clearDiskCache(context);
		clearMemory(context);
	}

	/**
	 * 	Glide图片加载监听器
	 */
	private static class GlideListener<T,K,Z> implements com.bumptech.glide.request.RequestListener<T,K>{
		/**
		 * Z is the model type given to the callback, so callbacks receive the value the helper was
		 * called with rather than Glide's own model argument.
		 */
		ImageLoadCallback<Z, K> callback = null;
		ImageView view = null;
		Z model;
		GlideListener(ImageLoadCallback<Z, K> callback,Z model){
			this.callback = callback;
			this.model = model;
		}
		GlideListener(ImageLoadCallback<Z, K> callback,Z model,ImageView view){
			this.callback = callback;
			this.model = model;
			this.view = view;
		}
		/**
		 * With this constructor the callback stays null, so both events are ignored.
		 */
		GlideListener(Z model){
			super();
			this.model = model;
		}
		@Override
		public boolean onResourceReady(K resource, T model, com.bumptech.glide.request.target.Target<K> target,
				boolean isFromMemoryCache, boolean isFirstResource) {
			if (callback!=null) {
				if (view != null) {
					callback.onResourceReady(this.model, view, resource);
				}else {
					callback.onResourceReady(this.model, null, resource);
				}
			}
			// Returning false lets Glide go on and put the resource into the target itself;
			// returning true would mean the listener has handled it.
			return false;
		}

		@Override
		public boolean onException(Exception e, T model,
							  com.bumptech.glide.request.target.Target<K> target,
							  boolean isFirstResource) {
			if (callback!=null) {
				// The callback gets the stored model. Because false is returned, Glide then shows
				// the error drawable if one was set.
				callback.onLoadFailed(this.model,e);
			}
			return false;
		}
	};

	/**
	 * 	图片加载回调监听器
	 */
	public interface ImageLoadCallback<T,K> {
		/**
		 * 加载后调用
		 * @param model 要加载的图片对象
		 * @param imageView 要显示图片的控件对象
		 * @param resource 加载后的图片文件
		 */
		public void onResourceReady(T model,ImageView imageView,K resource);
		/**
		 * 加载失败后调用
		 * @param model 要加载的图片对象
		 * @param e 失败异常信息
		 */
		public void onLoadFailed(T model, Exception e);
	}


	/**
	 * 	图片加载回调监听器
	 */
	public interface DrawableLoadCallback<T,K> {
		/**
		 * 开始加载时调用
		 * @param model 要加载的图片对象
		 * @param placeholder 图片加载时显示的占位图
		 */
		void onLoadStarted(T model, Drawable placeholder);

		/**
		 * 加载失败后调用
		 * @param model 要加载的图片对象
		 * @param errorDrawable
		 * @param e 失败异常信息
		 */
		void onLoadFailed(T model, Drawable errorDrawable,Exception e);

		/**
		 * 加载后调用
		 * @param model 要加载的图片对象
		 * @param imageView 要显示图片的控件对象
		 * @param resource 加载后的图片文件
		 */
		void onResourceReady( T model, ImageView imageView, K resource);
	}
}
