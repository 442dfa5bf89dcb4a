package com.jallara.sc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftConsultTest {

	/** Collects what a plugin answers, as the page's callback would. */
	public static class Results extends CallbackContext {
		public final List<PluginResult> results = new ArrayList<PluginResult>();

		public Results() {
			super("test", null);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			results.add(pluginResult);
		}

		public PluginResult last() {
			return results.get(results.size() - 1);
		}
	}

	public static CordovaWebView appView(CordovaActivity activity) throws Exception {
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		return (CordovaWebView) field.get(activity);
	}

	/** The plugin that Cordova made from config.xml for the started app. */
	public static CordovaPlugin plugin(SoftConsult activity, String name) throws Exception {
		return appView(activity).getPluginManager().getPlugin(name);
	}

	@Test
	public void launchLoadsPageWithPlugins() throws Exception {
		SoftConsult activity = Robolectric.buildActivity(SoftConsult.class).setup().get();

		assertTrue(activity.getApplication() instanceof SoftConsultApplication);
		WebView webView = (WebView) appView(activity).getView();
		assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
		for (String name : new String[] { "SoftInputChangePlugin", "BaiduPushPlugin", "RecordPlugin" }) {
			assertTrue(name, plugin(activity, name) != null);
		}
	}

	@Test
	public void switchSetsSoftInputMode() throws Exception {
		SoftConsult activity = Robolectric.buildActivity(SoftConsult.class).setup().get();
		CordovaPlugin plugin = plugin(activity, "SoftInputChangePlugin");
		Results callback = new Results();

		plugin.execute("switch", new JSONArray("[1]"), callback);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
				activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());

		plugin.execute("switch", new JSONArray("[2]"), callback);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
				activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());

		plugin.execute("other", new JSONArray(), callback);
		assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
		assertEquals("error", callback.last().getStrMessage());
	}
}
