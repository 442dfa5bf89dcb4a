/*
 * Logs every Baidu push bind callback. Only a bind with errorCode 0 writes its userId and
 * channelId into SoftConsultApplication's static fields, which later bind calls read.
 */
package com.jallara.sc.user.plugin.push;

import android.content.Context;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.jallara.sc.user.SoftConsultApplication;

/**
 * Keeps the ids of Baidu push's bind result for BaiduPushPlugin.
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		Log.i("BaiduPush", "onBind errorCode=" + errorCode + " userId=" + userId + " channelId=" + channelId);
		// A failed bind leaves any earlier ids in place instead of clearing them.
		if (errorCode == 0) {
			SoftConsultApplication.userId = userId;
			SoftConsultApplication.channelId = channelId;
		}
	}
}
