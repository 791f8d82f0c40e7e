/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative Chinese text by its age. It picks just
 * now, seconds, minutes, hours or days, and otherwise prints the date to the minute. Input of any
 * other length, unparsable text or an error returns the input unchanged.
 */
package cn.com.cf8.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static String formatRelativeTime(String date) {
		String time = date;
		if (date.length() == 19) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				ParsePosition pos = new ParsePosition(0);
				// A failed parse returns null rather than throwing; the resulting exception is
				// caught and the input returned.
				Date d1 = sdf.parse(date, pos);
				Date d2 = new Date();
				long x = d2.getTime() - d1.getTime();
				System.out.println(x + "间隔");
				// Ages from 0 to 9 seconds are "just now".
				if (x / 1000 < 10 && x / 1000 >= 0) {
					time = "刚刚";
				} else {
					
					if (x / 1000 < 60 && x / 1000 > 0) {
						time = (int) (x % 60000 / 1000) + "秒前";
					} else if (x / 60000 < 60 && x / 60000 > 0) {
						// Example: 125000 ms gives 125 seconds, not under 60, so x/60000 = 2 and
						// "2分钟前".
						time = (int) (x % 3600000 / 60000) + "分钟前";
					} else if (x / 3600000 < 24 && x >= 0) {
						time = (int) (x / 3600000) + "小时前";
					} else if (x / (24 * 3600000) < 3 && x >= 0) {
						time = (int) (x / (24 * 3600000)) + "天前";
					} else {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						time = format.format(format.parse(date, new ParsePosition(0)));
					}
				}
			} catch (Exception e) {
			}
		}
		return time;
	}
}
