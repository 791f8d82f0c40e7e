/*
 * Logging front end over the orhanobut Logger. Each level has a one-argument form that passes the
 * message through and a two-argument form that prefixes it as "TAG:<tag>==>  MSG:<msg>". logInfo
 * and logDebugFormat call Logger's varargs form with an empty argument array, so the message goes
 * through Logger's formatting. Two helpers build multi-line text before logging it at info level:
 * one splits a message into numbered pieces, the other lists an exception with its stack frames.
 */
package cn.com.cf8.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	private static final String tag = "cf8-school";

	public static void logPlain(String msg) {
		com.orhanobut.logger.Logger.d(msg);
	}

	public static void logPlain(String TAG, String msg) {
		com.orhanobut.logger.Logger.d("TAG:" + TAG + "==>  MSG:" + msg);
	}

	public static void logInfo(String msg) {
		com.orhanobut.logger.Logger.i(msg, new Object[0]);
	}

	public static void logInfo(String TAG, String msg) {
		com.orhanobut.logger.Logger.i("TAG:" + TAG + "==>  MSG:" + msg, new Object[0]);
	}

	public static void logDebugFormat(String msg) {
		com.orhanobut.logger.Logger.d(msg, new Object[0]);
	}

	public static void logDebugFormat(String TAG, String msg) {
		com.orhanobut.logger.Logger.d("TAG:" + TAG + "==>  MSG:" + msg, new Object[0]);
	}

	public static void logError(String msg) {
		com.orhanobut.logger.Logger.e(msg);
	}

	public static void logError(String TAG, String msg) {
		com.orhanobut.logger.Logger.e("TAG:" + TAG + "==>  MSG:" + msg);
	}

	public static void logWarning(String msg) {
		com.orhanobut.logger.Logger.w(msg);
	}

	public static void logWarning(String TAG, String msg) {
		com.orhanobut.logger.Logger.w("TAG:" + TAG + "==>  MSG:" + msg);
	}

	public static void logVerbose(String msg) {
		com.orhanobut.logger.Logger.v(msg);
	}

	public static void logVerbose(String TAG, String msg) {
		com.orhanobut.logger.Logger.v("TAG:" + TAG + "==>  MSG:" + msg);
	}

	public static void logDebug(String msg) {
		com.orhanobut.logger.Logger.d(msg);
	}

	public static void logDebug(String TAG, String msg) {
		com.orhanobut.logger.Logger.d("TAG:" + TAG + "==>  MSG:" + msg);
	}
	
	/**
	 * Splits on the literal "<|>" and numbers the pieces: "a<|>b" logs "-->0:::  a", "-->1:::  b"
	 * and a trailing "-->2:::  ".
	 */
	public static void logSplitLines(String msg){
		String[]arry=msg.split("<\\|>");
		String tmp="-->0:::  ";
		int i=1;
		for(String item:arry){
			tmp+=item+"\n-->"+(i++)+":::  ";
		}
		logInfo(tmp);
	}
	/**
	 * Logs one info entry: the exception text, then each stack frame indented on its own line.
	 */
	public static void logException(Exception e){
		String tmp="Exception-->"+e.toString();
		StackTraceElement[]elmts=e.getStackTrace();
		for(StackTraceElement item:elmts){
			tmp+="\n          "+item.toString();
		}
		logInfo(tmp);
	}
	/**
	 * Writes the text to a file named by a timestamp, a dash and Class.toString (which begins
	 * "class "), only when storage is mounted; IOExceptions are ignored.
	 */
	private static void saveExceptionLog(String log,Exception exception){
		try {  
	          SimpleDateFormat tmpformat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");  
	          String time = tmpformat.format(new Date());  
	          String tmpFile =time +"-"+ exception.getClass() + ".log"; 
	          if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
				 	File file=new File("/sdcard/cf8Exception/");
				 	if(!file.exists()){
				 		file.mkdirs();
				 	}
				 	
				 	FileOutputStream fout=new FileOutputStream("/sdcard/cf8Exception/"+tmpFile);
					// Encoded with the platform default charset.
					byte[]bytes=log.getBytes();
					fout.write(bytes);
	              	fout.close(); 
	              	
				 }
	      } catch (IOException e) {  
	      }  
	}
}
