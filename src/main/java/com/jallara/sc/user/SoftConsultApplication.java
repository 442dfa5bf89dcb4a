/*
 * Application object that starts the Baidu push service when the process starts, keyed by the API
 * key in resources, and keeps the push identifiers in static fields that the plugins read.
 */
package com.jallara.sc.user;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;

public class SoftConsultApplication extends FrontiaApplication
{
	public static Context appContext;
	/**
	 * Empty means not yet bound; BaiduPushPlugin fails while either id is empty.
	 */
	public static String userId = "";
	public static String channelId = "";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The bind result reaches plugin.push.PushMessageReceiver, which fills userId and channelId.
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
				getString(R.string.baidu_push_api_key));
	}
}
