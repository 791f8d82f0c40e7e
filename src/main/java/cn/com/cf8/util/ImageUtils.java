package cn.com.cf8.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.z;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.d.b.c_2;
import com.bumptech.glide.d.d.a.e;
import com.bumptech.glide.d.d.a.f;
import com.bumptech.glide.d.d.c.b_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.l;

import java.io.File;

import cn.com.cf8.school.R;
import cn.com.cf8.weiget.CustomImageView;

/**
 * 图片加载工具类
 */
public abstract class ImageUtils {

	public static int noImageRes = R.drawable.no_img_transparency;
	public static int defaultImageRes= R.drawable.morentu;

	private static <T,K> g_2<K> buildRequest(T resourceType,K model){
		g_2 request = null;
		try {
			if(resourceType instanceof Fragment){
				request = l.a((Fragment)resourceType).a(model);
			}else if(resourceType instanceof android.app.Fragment){
				request = l.a((android.app.Fragment)resourceType).a(model);
			}else if(resourceType instanceof Activity){
				request = l.a((Activity)resourceType).a(model);
			}else if(resourceType instanceof Context){
				request = l.c((Context)resourceType).a(model);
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
	public static <T> f_2<File> loadFile(T resourceType,@z File imgFile,@z ImageLoadCallback<File, b_2> loadCallback){
		g_2 request = buildRequest(resourceType,imgFile);
		return  (f_2<File>)(request !=null ?request.a(new GlideListener(loadCallback,imgFile)):null);
	}

	/**
	 * 加载图片资源:即在drawable或者mipmap目录下的图片资源文件<br>
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象<br>
	 * @param resourceId    资源id<br>
	 * @param loadCallback  图片资源加载回调监听 <br>
	 */
	public static <T> f_2<Integer> loadResource(T resourceType,@android.support.annotation.o int resourceId,@z ImageLoadCallback<Integer, b_2> loadCallback){
		g_2 request = buildRequest(resourceType,resourceId);
		return  (f_2<Integer>)(request !=null ?request.a(new GlideListener(loadCallback,resourceId)):null);
	}

	/**
	 * 根据指定的图片地址加载图片
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象
	 * @param url  图片路径
	 * @param loadCallback 图片加载回调监听
	 */
	public static <T> f_2<String> loadUrl(T resourceType,@z String url,@z ImageLoadCallback<String, b_2> loadCallback){
		g_2 request = buildRequest(resourceType,url);
		return  (f_2<String>)(request !=null ?request.a(new GlideListener(loadCallback,url)):null);
	}

	/**
	 * 加载图片到指定的ImageView组件
	 * @param imgFile 图片文件
	 * @param imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 */
	public static com.bumptech.glide.g.b.m<b_2> loadFileToView(@z File imgFile, @z ImageView imgView, ImageLoadCallback<File, b_2> loadCallback){
		return buildRequest(imgView.getContext(),imgFile).a(c_2.NONE).a(true).g()
				.a(new GlideListener(loadCallback,imgFile,imgView))
				.a(imgView);
	}

	/**
	 * 加载图片资源:即在drawable或者mipmap目录下的图片资源文件
	 * @param resourceId 图片资源id	
	 * @param imgView 要显示图片的ImageView对象 <br>
	 * @param loadCallback 图片加载回调监听		 <br>
	 */
	public static com.bumptech.glide.g.b.m<b_2> loadResourceToView(@android.support.annotation.o int resourceId,@z ImageView imgView, ImageLoadCallback<Integer, b_2> loadCallback){
		return buildRequest(imgView.getContext(),resourceId).a(new GlideListener(loadCallback,resourceId,imgView)).a(imgView);
	}

	/**
	 * 加载指定的图片地址到指定的ImageView组件
	 * @param url 图片地址
	 * @param imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 * @param placeholderResId　占位图片和加载失败时显示的图片资源id
     */
	public static com.bumptech.glide.g.b.m<b_2> loadUrlToView(@z String url, @z ImageView imgView, ImageLoadCallback<String, b_2> loadCallback,int... placeholderResId){
		g_2 request = buildRequest(imgView.getContext(),url);
		if (placeholderResId!=null && placeholderResId.length>0) {
			request.d(placeholderResId[0]);
			if (placeholderResId.length>1) {
				request.j(placeholderResId[1]);
			}
		}
		request.a(new e[]{new CircleCropTransformation(imgView.getContext())});
		return (com.bumptech.glide.g.b.m<b_2>)request.a(new GlideListener(loadCallback,url,imgView)).a(imgView);
	}
	/**
	 * 加载指定的图片地址到指定的ImageView组件
	 * @param placeholderResId　圆角半径(dp)
	 * imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 * @param errorResId　　　　占位图片和加载失败时显示的图片资源id
	 */
	public static com.bumptech.glide.g.b.m<b_2> loadUrlWithPlaceholder(int placeholderResId,String url,ImageView imgView, ImageLoadCallback loadCallback,int... errorResId){
		g_2 request = buildRequest(imgView.getContext(),url);
		if (errorResId!=null && errorResId.length>0) {
			request.d(errorResId[0]);
			if (errorResId.length>1) {
				request.j(errorResId[1]);
			}
		}
		request.d();
		request.a(new e[]{new f(imgView.getContext()),new RoundedCornersTransformation(imgView.getContext(),placeholderResId)});
		return (com.bumptech.glide.g.b.m<b_2>)request.a(new GlideListener(loadCallback,url,imgView)).a(imgView);
	}


	/**
	 * 根据指定的图片地址加载图片,并为图片指定参数
	 * @param resourceType  Context对象，或者Activity对象，或者Fragment对象
	 * @param url  图片地址
	 * @param imgView 要显示图片的ImageView对象
	 * @param loadCallback 图片加载回调监听
	 * @param placeholderResId　占位图片和加载失败时显示的图片资源id
	 */
	public static <T> com.bumptech.glide.g.b.m<b_2> loadWithOptions(T resourceType,@z String url,@z ImageView imgView,
	ImageLoadCallback<String, b_2> loadCallback,int... placeholderResId){
		g_2 request = buildRequest(resourceType,url);
		if (request != null) {
			request.j();
			if (placeholderResId!=null && placeholderResId.length>0) {
				request.d(placeholderResId[0]);
				if (placeholderResId.length>1) {
					request.j(placeholderResId[1]);
				}
			}
			if (imgView instanceof CustomImageView) {
				request.g();
			}

			return request.a(new GlideListener(loadCallback,url,imgView)).a(imgView);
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
	public static <T> com.bumptech.glide.g.b.m<b_2> loadWithCallback(T resourceType, @z String url, @z final ImageView imgView,final Drawable placeholder,final DrawableLoadCallback<String, b_2> callback){
		g_2 request = buildRequest(resourceType,url);
		if (request != null) {
			return request.b(new com.bumptech.glide.g.b.j<b_2>(){

				@Override
				public void a(b_2 resource,
						com.bumptech.glide.g.a.c<? super b_2> glideAnimation) {
					if (imgView!=null && resource!=null) {
						imgView.setImageDrawable(resource);
					}
					if (callback!=null) {
						callback.onResourceReady(url,imgView,resource);
					}
				}

				@Override
				public void a() {
					super.a();
					if (placeholder!=null && imgView!=null) {
						imgView.setImageDrawable(placeholder);
					}
				}

				@Override
				public void a(Drawable placeholder) {
					super.a(placeholder);
					if (callback!=null) {
						callback.onLoadStarted(url,placeholder);
					}
				}

				@Override
				public void a(Exception e, Drawable errorDrawable) {
					super.a(e, errorDrawable);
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
	 * @return com.bumptech.glide.b_2<String, Bitmap> 可以在返回后继续对加载图片的其它参数进行设置
	 */
	public static <T> com.bumptech.glide.b_2<String, Bitmap> loadBitmap(T resourceType,@z String url,@z ImageLoadCallback<String, Bitmap> loadCallback){
		g_2 request = buildRequest(resourceType,url);
		return  (com.bumptech.glide.b_2<String, Bitmap>)(request !=null ?
				request.j().a(new GlideListener(loadCallback,url)):null);
	}


	public static <T> com.bumptech.glide.j<String> loadSource(T resourceType,@z String url,@z ImageLoadCallback<String, com.bumptech.glide.d.d.e.b_2> loadCallback){
		g_2 request = buildRequest(resourceType,url);
		return  (com.bumptech.glide.j<String>)(request !=null ?
				request.p().a(c_2.SOURCE).a(new GlideListener(loadCallback,url)):null);
	}

	/**
	 * 加载图片url地址到指定的ImageView组件
	 * @param  url
	 * @param  imgView 要显示图片的ImageView对象
	 * @param  loadCallback
	 * @param  placeholder
	 */
	public static com.bumptech.glide.g.b.m<Bitmap> loadBitmapToView(@z String url,@z ImageView imgView,ImageLoadCallback<String, Bitmap> loadCallback,Drawable placeholder){
		return buildRequest(imgView.getContext(),url).j()
				.a(placeholder)
				.a(c_2.SOURCE)
				.a(new GlideListener(loadCallback,url)).a(imgView);
	}

	/**
	 * 加载图片url地址到指定的ImageView组件
	 */
	public static com.bumptech.glide.g.b.m<com.bumptech.glide.d.d.e.b_2> loadSourceToView(@z String url,@z ImageView imgView,
																						  ImageLoadCallback<String, com.bumptech.glide.d.d.e.b_2> loadCallback){
		return buildRequest(imgView.getContext(),url).p()
				.a(c_2.SOURCE)
				.a(new GlideListener(loadCallback,url,imgView))
				.a(imgView);
	}


	/**
	 * 清除所有内存缓存
	 */
	public static void clearMemory(Context context){
		l.b(context).k();
	}

	/**
	 * 停止正在加载的图片
	 * @param context
	 */
	public static void pauseRequests(Context context){
		l.c(context).d();
	}

	/**
	 * 恢复已经被停止的加载请求
	 * @param context
	 */
	public static void resumeRequests(Context context){
		l.c(context).f();
	}

	/**
	 * 在后台线程中清除磁盘缓存
	 */
	public static void clearDiskCache(Context context) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				l.b(context).l();
			}}).start();
	}

	/**
	 * 清除所有缓存
	 */
	public static void clearAllCaches(Context context) {
		clearDiskCache(context);
		clearMemory(context);
	}

	/**
	 * 	Glide图片加载监听器
	 */
	private static class GlideListener<T,K,Z> implements com.bumptech.glide.g.f<T,K>{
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
		GlideListener(Z model){
			super();
			this.model = model;
		}
		@Override
		public boolean a(K resource, T model, com.bumptech.glide.g.b.m<K> target,
				boolean isFromMemoryCache, boolean isFirstResource) {
			if (callback!=null) {
				if (view != null) {
					callback.onResourceReady(this.model, view, resource);
				}else {
					callback.onResourceReady(this.model, null, resource);
				}
			}
			return false;
		}

		@Override
		public boolean a(Exception e, T model,
							  com.bumptech.glide.g.b.m<K> target,
							  boolean isFirstResource) {
			if (callback!=null) {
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
