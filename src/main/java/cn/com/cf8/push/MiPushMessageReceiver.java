/*
 * Receives push-SDK callbacks. Arrivals, pass-through messages and registration results are only
 * logged. When the user taps a notification, its content is split into a numeric type and
 * parameters, and for the notice-page type NoticeWebActivity is opened in a new task with the
 * first parameter as its URL.
 */
package cn.com.cf8.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.cf8.school.NoticeWebActivity;
import cn.com.cf8.util.LogUtil;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		LogUtil.logInfo("onMessage", "收到通知消息：" + message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		openNoticeFromMessage(context, message.getContent());
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		LogUtil.logInfo("收到透传消息：" + message.getContent());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// Registration counts as successful only when the command is "register" and the result
		// code is 0; any other command or code logs failure.
		if ("register".equals(message.getCommand()) && message.getResultCode() == 0) {
			LogUtil.logInfo("小米推送注册成功");
		} else {
			LogUtil.logInfo("小米推送注册失败");
		}

	}
	
	/**
	 * Expects content shaped as type|param;param, e.g. "201|abc;x" gives type 201 and params
	 * {"abc","x"}. Null or empty content returns at once, and types without a case start no
	 * activity.
	 */
	private void openNoticeFromMessage(Context con, String ext){
		if(ext == null || ext.length() < 1)
			return ;
		
		LogUtil.logInfo("通知1111111", "" + ext);
		String[] extPart = ext.split("\\|");
		String[] params = extPart[1].split("\\;");
		int type = Integer.parseInt(extPart[0]);
		Intent intent = null;
		
		switch (type) {
		case PushMessageType.NOTICE_WEB_TYPE:
			intent = new Intent(con, NoticeWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("txUrl", params[0]);
			intent.putExtras(bundle);
			break;
		default:
			break;
		}
			
		if(intent == null)
			return ;
			
		// The notify extra lets the activity tell it came from a notification. The receiver's
		// context is not an activity, so NEW_TASK is required, and CLEAR_TOP removes any
		// activities above an existing instance of the target in its task.
		intent.putExtra("notify", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivity(intent);
	}

}
