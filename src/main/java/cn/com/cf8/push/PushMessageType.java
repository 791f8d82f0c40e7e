/*
 * Integer codes for the leading type field of push content; the receiver acts only on 201.
 */
package cn.com.cf8.push;

public class PushMessageType {
	
	public static final int NOTICE_WEB_TYPE = 201; //打开公告网页
	public static final int MESSAGE_TYPE_202 = 202;
	public static final int MESSAGE_TYPE_203 = 203;
}
