// Stand-in for Baidu's push SDK (not served): the login type the app starts push work with.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
