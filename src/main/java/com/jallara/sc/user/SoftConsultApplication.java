package com.jallara.sc.user;

import android.content.Context;

import com.baidu.frontia.FrontiaApplication;

public class SoftConsultApplication extends FrontiaApplication
{
	public static Context appContext;
	/**
	 * Empty means unset; BaiduPushPlugin refuses bind and unbind until both are filled.
	 */
	public static String userId = "";
	public static String channelId = "";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
