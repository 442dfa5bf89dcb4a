/*
 * Cordova plugin that lets the page choose how the window reacts to the soft keyboard: action
 * "switch" with argument 1 selects resize and 2 selects pan.
 */
package com.jallara.sc.user.plugin;

import android.app.Activity;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SoftInputChangePlugin extends CordovaPlugin {
	
	private static int[] softInputModes={WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN};	

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		if (action.equals("switch")) {
			Activity activity = this.cordova.getActivity();
			int i = args.getInt(0);
			// The argument is 1-based: 1 maps to index 0 (resize) and 2 to index 1 (pan). Any
			// other value falls outside the array.
			activity.getWindow().setSoftInputMode(softInputModes[i-1]);
			
			callbackContext.success();
			return true;
		} else{
			// Any other action reports "error" to the page and returns false.
			callbackContext.error("error");
			return false;
		}
	}
}
