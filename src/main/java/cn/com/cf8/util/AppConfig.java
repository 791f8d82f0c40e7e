/*
 * Holds an app id and an app key as public, mutable static strings.
 */
package cn.com.cf8.util;

public class AppConfig {
	public static String appId="YOUR_APP_ID";
	public static String appKey="YOUR_APP_KEY";
}
