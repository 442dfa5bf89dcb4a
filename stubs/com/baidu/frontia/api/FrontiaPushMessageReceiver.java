// Stand-in for Baidu's push SDK (not served): hands the bind result that PushManager.startWork
// broadcasts to onBind.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Here every broadcast counts as a bind; Baidu's receiver also delivers messages.
		onBind(context, intent.getIntExtra("errorCode", -1), intent.getStringExtra("appid"),
				intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
				intent.getStringExtra("requestId"));
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);
}
