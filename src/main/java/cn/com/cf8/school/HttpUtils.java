/*
 * Downloads a URL with a plain GET and returns the whole body as text decoded from GBK.
 * fetchString opens the connection with a 5 second connect timeout and hands its stream to
 * readStream, which drains it into a byte array and closes it.
 */
package cn.com.cf8.school;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * 根据URL获取网页内容
	 * 
	 * @param path
	 *            资源的文件路径
	 * @throws Exception
	 */
	public static String fetchString(String path)
			throws Exception {
		// 新建一个URL对象
		URL url = new URL(path);
		// 打开一个HttpURLConnection连接
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// 设置超时间为5秒
		urlConn.setConnectTimeout(5 * 1000);
		// 设置请求方式为GET
		urlConn.setRequestMethod("GET");
		// 获取输入流
		
		InputStream  inStream = urlConn.getInputStream();
		byte[] content = readStream(inStream);
		
		// 返回字符串
		return new String(content, "gbk");
	}

	/**
	 * 读取输入流的全部内容并关闭该流
	 * 
	 * @param inStream
	 * @throws Exception 
	 */
	public static byte[] readStream(InputStream  inStream) throws Exception {
		ByteArrayOutputStream  outStream = new ByteArrayOutputStream ();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies chunks of up to 1024 bytes until read returns -1 at the end of the stream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
