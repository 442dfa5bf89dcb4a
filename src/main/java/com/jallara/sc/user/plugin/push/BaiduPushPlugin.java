/*
 * Cordova plugin that registers or removes this device's push identifiers with a server. Both
 * actions need the userId and channelId kept in SoftConsultApplication, and if either is still
 * empty the call fails at once. Otherwise it posts form fields to the URL given as the first
 * argument. It reports success as soon as the request is sent, and the server's answer is only
 * logged.
 */
package com.jallara.sc.user.plugin.push;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jallara.sc.user.SoftConsultApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {

		boolean isSuccess = false;

		// An unknown action leaves isSuccess false, so it gets "failed" and returns false.
		if ("bindChannel".equals(action)) { 
			isSuccess = bind(data);
		} else if ("unbindChannel".equals(action)) {
			isSuccess = unbind(data);
		}

		if (isSuccess) {
			callbackContext.success();
		} else {
			callbackContext.error("failed");
		}

		return isSuccess;
	}

	/**
	 * 绑定
	 * 
	 * @param data
	 */
	private boolean bind(JSONArray data)
			throws JSONException {

		boolean isSuccess = true;

		if (SoftConsultApplication.channelId.equals("")
			|| SoftConsultApplication.userId.equals(""))
			isSuccess = false;
		else
		{
			// Arguments: [0] target URL, [1] objectId, [2] sn. A missing entry makes getString
			// throw JSONException.
			AsyncHttpClient client = new AsyncHttpClient();
			
			String url = data.getString(0);
			RequestParams params = new RequestParams();
			// id is always sent as 0 and objectType as PATIENT, together with both push ids.
			params.put("id", 0);
			params.put("channelId", SoftConsultApplication.channelId);
			params.put("userId", SoftConsultApplication.userId);
			params.put("objectId", data.getString(1));
			params.put("objectType", "PATIENT");
			params.put("sn", data.getString(2));
			params.put("deviceType", "ANDROID_PHONE");
			
			// Timeout of 30000 ms, which is 30 seconds.
			client.setTimeout(30000);
			client.post(url, params, new JsonHttpResponseHandler(){
				
				// The page's callback was already answered, so the POST outcome only reaches the
				// log.
				public void onSuccess(JSONObject response){
					Log.i("BaiduPush", "bind push success!");

				}; 
			  
				public void onFailure(Throwable throwable, JSONArray errorResponse) { 
					Log.i("BaiduPush", "bind push error!");
				}; 
			}); 
		}
		
		return isSuccess;
	}
	
	/**
	 * 解绑定
	 * 
	 * @param data
	 */
	private boolean unbind(JSONArray data)
			throws JSONException {
		
		boolean isSuccess = true;
		
		if (SoftConsultApplication.channelId.equals("")
			|| SoftConsultApplication.userId.equals(""))
			isSuccess = false;
		else
		{
			AsyncHttpClient client = new AsyncHttpClient();
			
			// Arguments: [0] target URL, [1] objectId. Unlike bind, neither sn nor deviceType is
			// sent.
			String url = data.getString(0);
			RequestParams params = new RequestParams();
			params.put("id", 0);
			params.put("objectId", data.getString(1));
			params.put("objectType", "PATIENT");
			params.put("channelId", SoftConsultApplication.channelId);
			params.put("userId", SoftConsultApplication.userId);
			client.setTimeout(30000);
			client.post(url, params, new JsonHttpResponseHandler(){
				public void onSuccess(JSONObject response){
					Log.i("BaiduPush", "unbind push success!");
				}; 
			  
				public void onFailure(Throwable throwable, JSONArray errorResponse) { 
					Log.i("BaiduPush", "unbind push error!");
				}; 
			}); 
		}
		
		return isSuccess;
	}
}
