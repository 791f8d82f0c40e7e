/*
 * Singleton over the private SharedPreferences file "cachedata". putCache stores Boolean, Integer,
 * String, Float or Long values. putObject stores a Serializable object by Java-serializing it and
 * saving the bytes as a Base64 string. getObject reverses this and returns the caller's default
 * when the key is missing or decoding fails. Writes through putCache and putObject use apply,
 * while clearCache and removeCache use commit.
 */
package cn.com.cf8.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SpUtils {
	
	/**
	 * Built from the first caller's Context; later Contexts are ignored.
	 */
	private static SpUtils instance=null;
	/**
	 * Overwritten by each call rather than reused between them.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private final String prefsName="cachedata";
	private static final String tag="SPUtils";
	// 文件所在目录 data/data/<你的包名>/shared_prefs/
	private SpUtils(Context ctx) {
		preferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so concurrent first calls create one instance.
	 */
	public static synchronized SpUtils getInstance(Context ctx){
		if (instance==null) {
			instance=new SpUtils(ctx);
		}
		return instance;
	}

	// ------------------------------------------------------------------------
	// 以下是SharedPreferences
	// ------------------------------------------------------------------------

	/**
	 * 保存缓存数据
	 */
	public void putCache(String key, Object value) {
		// Unsupported types such as Double, or null, only log an error; apply then writes nothing
		// new.
		editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			Log.e("MySharedPreferences", "putCacheData（保存类型错误）",
					new NullPointerException());
		}
		// apply writes asynchronously, unlike the commit used by clearCache and removeCache.
		editor.apply();
	}
	public SharedPreferences getPreferences(){return preferences;}

	/**
	 * 删除退出保存的缓存数据
	 */
	public void clearCache() {
		// Removes every key in the file, including objects saved with putObject.
		editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 删除单条退出保存的缓存数据
	 */
	public void removeCache(String key) {
		editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 通过SharedPreferences把对象序列化保存到文件
	 * @param key 键值对
	 * @param obj 对象
	 * @param <C> 泛型
	 */
	public<C extends Serializable> void putObject(String key, C obj) {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// obj and everything it references must be serializable; otherwise the IOException is
			// rethrown unchecked.
			oos.writeObject(obj);
			// 将字节流编码成base64的字符窜
			byte[] base64 = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
			// Base64 output is ASCII, so the default-charset String holds it intact.
			getPreferences().edit().putString(key, new String(base64)).apply();
		} catch (IOException e) {
			Log.e(tag, e.toString());
			throw new RuntimeException (e);
		}finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Log.e(tag, e.toString());
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.e(tag, e.toString());
				}
			}
		}
	}

	/**
	 * 从SharedPreferences中获取对象。
	 */
	public<C extends Serializable> C getObject(String key,C obj) {
		InputStream bais = null;
		ObjectInputStream ois = null;
		// A missing key returns the given default unchanged.
		String base64 = getPreferences().getString(key, null);
		if (base64 == null) {
			return obj;
		}
		try {
			//解码转为byte数组
			byte[] decoded = Base64.decode(base64.getBytes(), Base64.DEFAULT);
			bais = new ByteArrayInputStream(decoded);
			ois = new ObjectInputStream(bais);
			// 假定返回类
			obj = (C) ois.readObject();
		} catch(Exception e){
			// A corrupt string or a changed class is logged and the default is returned; the cast
			// is unchecked, so a stored value of another type fails only where the caller uses it.
			Log.e(tag,e.toString());
		}finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					Log.e(tag, e.toString());
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					Log.e(tag, e.toString());
				}
			}
		}
		return obj;
	}
}
