/*
 * Wraps three private SharedPreferences files, one for settings, one for account data and one for
 * cache, behind static put, remove, clear and getter methods. It also offers a Base64 string store
 * for Serializable objects in the account file. Every accessor goes through appContext, so init
 * must run before any other call. Each write opens its own editor and applies it, so readers see
 * the value at once while the disk write happens in the background; the methods do no batching
 * across keys.
 */
package cn.com.cf8.school.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import cn.com.cf8.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences增删改查
 */
public class SPUtils {
    private static final String TAG = "SPUtils";
    /**
     * Set by init and read by every getter.
     */
    private static Context appContext;

    /**
     * These are the file names passed to getSharedPreferences, so renaming one points the code at
     * a new, empty file.
     */
    private final static String PREF_SET = "setdata";//应用设置
    private final static String PREF_USER = "userdata";//账户相关数据
    private final static String PREF_CACHE = "cachedata";//缓存数据

    /**
     * 必须在Application中初始化，否则会空指针异常
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * 存储数据（不能存储Object类型，若要使用存储对象必须转为String）
     */
    public static void putSetData(String key, Object value) {
        // Dispatches on the runtime type: only Boolean, Integer, String, Float and Long are
        // written. Anything else, including null, Double and Set, is only logged, and the key
        // keeps its old value. Reads must use the matching getter, e.g. a value stored by
        // putSetData("n", 5) is an int and must be read with getInt.
        if (getSetPrefs() == null) {
            Log.e(TAG, "should call SPUtils.init() in application", new NullPointerException());
        } else if (value instanceof Boolean) {
            getSetPrefs().edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            getSetPrefs().edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof String) {
            getSetPrefs().edit().putString(key, (String) value).apply();
        } else if (value instanceof Float) {
            getSetPrefs().edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Long) {
            getSetPrefs().edit().putLong(key, (Long) value).apply();
        } else {
            LogUtil.logInfo(TAG, "putSetData（保存类型错误）");
        }
    }

    /**
     * 存储数据（不能存储Object类型）
     */
    public static void putUserData(String key, Object value) {
        // Same dispatch as putSetData, writing into the account file; the log line here also
        // prints the rejected value.
        if (getUserPrefs() == null) {
            Log.e(TAG, "should call SPUtils.init() in application", new NullPointerException());
        } else if (value instanceof Boolean) {
            getUserPrefs().edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            getUserPrefs().edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof String) {
            getUserPrefs().edit().putString(key, (String) value).apply();
        } else if (value instanceof Float) {
            getUserPrefs().edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Long) {
            getUserPrefs().edit().putLong(key, (Long) value).apply();
        } else {
            LogUtil.logInfo(TAG, "putUserData（保存类型错误）" + value);
        }
    }

    /**
     * 存储数据（不能存储Object类型，若要使用存储对象必须转为String）
     */
    public static void putCacheData(String key, Object value) {
        // Same dispatch against the cache file, which DeviceInfo uses for the system string.
        if (getCachePrefs() == null) {
            Log.e(TAG, "should call SPUtils.init() in application", new NullPointerException());
        } else if (value instanceof Boolean) {
            getCachePrefs().edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            getCachePrefs().edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof String) {
            getCachePrefs().edit().putString(key, (String) value).apply();
        } else if (value instanceof Float) {
            getCachePrefs().edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Long) {
            getCachePrefs().edit().putLong(key, (Long) value).apply();
        } else {
            LogUtil.logInfo(TAG, "putCacheData（保存类型错误）");
        }
    }

    /**
     * Each call asks the Context for the file by name; the platform caches the instance per name,
     * so repeated calls do not reload it from disk.
     */
    public static SharedPreferences getSetPrefs() {
        return appContext.getSharedPreferences(PREF_SET, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPrefs() {
        return appContext.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCachePrefs() {
        return appContext.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE);
    }

    /**
     * 清除所有数据
     */
    public static void clearSetData() {
        // Removes every key in the settings file only; the account and cache files are untouched.
        getSetPrefs().edit().clear().apply();
    }

    /**
     * 清除所有数据
     */
    public static void clearUserData() {
        getUserPrefs().edit().clear().apply();
    }

    /**
     * 清除所有数据
     */
    public static void clearCacheData() {
        getCachePrefs().edit().clear().apply();
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void removeSetData(String key) {
        // Removing a key that is not present changes nothing.
        getSetPrefs().edit().remove(key).apply();
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void removeUserData(String key) {
        getUserPrefs().edit().remove(key).apply();
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void removeCacheData(String key) {
        getCachePrefs().edit().remove(key).apply();
    }

    /**
     * Reads the string written by putUserObject, Base64-decodes it and deserializes it. The
     * default comes back when the key is absent, and also when decoding or deserializing throws,
     * since the exception is only logged.
     */
    public static <C extends Serializable> C getUserObject(String mKey, C mDefaultEntity) {
        // 读取字符串
        String mString = SPUtils.getUserPrefs().getString(mKey, null);

        // 判断是否为Null
        if (mString != null) {
            // Declared outside the try so that finally can close whichever streams were opened
            // before a failure.
            ObjectInputStream mInputStream = null;
            ByteArrayInputStream mArrayInputStream = null;

            try {
                // 解码
                byte[] mBytes = Base64.decode(mString.getBytes(), Base64.DEFAULT);

                // 读取
                mArrayInputStream = new ByteArrayInputStream(mBytes);
                mInputStream = new ObjectInputStream(mArrayInputStream);
                // The default is replaced only after readObject completes, so a partial read
                // leaves it intact.
                mDefaultEntity = (C) mInputStream.readObject();
            } catch (Exception mException) {
                LogUtil.logInfo(TAG, mException.toString());
            } finally {
                // 关闭流
                if (mInputStream != null) {
                    try {
                        // Closing the ObjectInputStream also closes the byte stream under it, so
                        // the second close below has no further effect.
                        mInputStream.close();
                    } catch (IOException mException) {
                        LogUtil.logInfo(TAG, mException.toString());
                    }
                }
                if (mArrayInputStream != null) {
                    try {
                        mArrayInputStream.close();
                    } catch (IOException mException) {
                        Log.e(TAG, mException.toString());
                    }
                }
            }
        }

        return mDefaultEntity;
    }

    /**
     * Writes the object with Java serialization, Base64-encodes the bytes and stores them as a
     * string in the account file under mKey, in the form getUserObject reads back.
     */
    public static <C extends Serializable> void putUserObject(String mKey, C mEntity) {
        ByteArrayOutputStream mArrayOutputStream = null;
        ObjectOutputStream mOutputStream = null;

        try {
            // 写入
            mArrayOutputStream = new ByteArrayOutputStream();
            mOutputStream = new ObjectOutputStream(mArrayOutputStream);
            // An object graph with a non-Serializable member makes writeObject throw
            // NotSerializableException, an IOException, which is logged and rethrown below as an
            // unchecked exception.
            mOutputStream.writeObject(mEntity);

            // 编码
            byte[] mBytes = mArrayOutputStream.toByteArray();
            // The DEFAULT flag inserts line breaks into the output; decoding with DEFAULT in
            // getUserObject accepts them.
            mBytes = Base64.encode(mBytes, Base64.DEFAULT);

            // 写入字符串
            getUserPrefs().edit().putString(mKey, new String(mBytes)).apply();
        } catch (IOException mException) {
            Log.e(TAG, mException.toString());
            throw new RuntimeException(mException);
        } finally {
            // 关闭流
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException mException) {
                    Log.e(TAG, mException.toString());
                }
            }
            if (mArrayOutputStream != null) {
                try {
                    mArrayOutputStream.close();
                } catch (IOException mException) {
                    Log.e(TAG, mException.toString());
                }
            }
        }
    }

}
