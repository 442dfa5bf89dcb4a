// Stand-in for Baidu's push SDK (not served): startWork plays the push server's part and
// broadcasts a bind result, with ids made up fresh for this device, to the app's own package.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;
import java.util.UUID;

public class PushManager {

	/**
	 * loginType is never read in this stub, unlike Baidu's SDK.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Random random = new Random();
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(context.getPackageName())
				.putExtra("errorCode", 0)
				.putExtra("appid", apiKey)
				.putExtra("userId", String.valueOf(random.nextLong() & Long.MAX_VALUE))
				.putExtra("channelId", String.valueOf(random.nextLong() & Long.MAX_VALUE))
				.putExtra("requestId", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
