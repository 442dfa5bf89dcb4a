/*
 * Two calls share the callbackContext field. execute keeps the page's callback and hands the three
 * string arguments to the payment activity. Later onActivityResult answers that same callback, so
 * a pay call must come before its result.
 */
package com.jallara.sc.user.platform;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Starts AndroidAlipayPluginActivity with the page's info, sign and jallaraSerial, and answers
 * with its "msg".
 */
public class AndroidAlipayPlugin extends CordovaPlugin {

	private static final int RQF_PAY = 1;

	/**
	 * Each pay call replaces this, so a result always answers the callback of the most recent pay.
	 */
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Returning false makes Cordova report an invalid action to the page, and this plugin's
		// callback is left unused.
		if (!"pay".equals(action)) {
			return false;
		}
		this.callbackContext = callbackContext;
		Intent intent = new Intent(cordova.getActivity(), AndroidAlipayPluginActivity.class);
		intent.putExtra("info", args.getString(0));
		intent.putExtra("sign", args.getString(1));
		intent.putExtra("jallaraSerial", args.getString(2));
		// Passing this plugin routes the activity's result back to its own onActivityResult.
		cordova.startActivityForResult(this, intent, RQF_PAY);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode is not read: any code other than RESULT_OK, such as RESULT_CANCELED, answers
		// "failed".
		if (resultCode == Activity.RESULT_OK) {
			callbackContext.success(intent.getStringExtra("msg"));
		} else {
			callbackContext.error("failed");
		}
	}
}
