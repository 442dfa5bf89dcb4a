/*
 * Robolectric tests that fully launch SoftConsult and then call each Cordova plugin the way the
 * page would. One overridden CallbackContext catches every answer. The plugin objects are taken
 * from the activity's own appView, so the tests run the instances Cordova created. Background work
 * is awaited by sleeping and then draining the main looper, in bounded polling loops. The push
 * test posts to a local PushBindServer, and the pay test feeds the payment activity's result back
 * into SoftConsult.
 */
package com.jallara.sc.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;

import com.jallara.sc.user.platform.AndroidAlipayPluginActivity;
import com.jallara.sc.user.platform.Result;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.apache.cordova.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.PushBindServer;

/** Each job through the app as Android starts it and the plugins that Cordova made from config.xml. */
@RunWith(RobolectricTestRunner.class)
public class SoftConsultTest {

	/**
	 * JUnit makes a new test instance per method, so every test gets a fresh activity. setup()
	 * takes it through create, start and resume before the test body runs.
	 */
	private final SoftConsult activity = Robolectric.buildActivity(SoftConsult.class).setup().get();
	/**
	 * Holds only the newest answer, so each assertion checks the call just made.
	 */
	private PluginResult last;
	/**
	 * A null webView is fine here because sendPluginResult is overridden, so nothing reaches a
	 * page.
	 */
	private final CallbackContext callback = new CallbackContext("test", null) {
		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			last = pluginResult;
		}
	};

	/**
	 * appView is not public on CordovaActivity, so it is read by reflection.
	 */
	private CordovaWebView appView() throws Exception {
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		return (CordovaWebView) field.get(activity);
	}

	private CordovaPlugin plugin(String name) throws Exception {
		return appView().getPluginManager().getPlugin(name);
	}

	/**
	 * The sleep lets background threads progress, and idle then runs what they posted to the main
	 * looper. idle(0) only drains what is already queued.
	 */
	private void idle(int millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getStatus returns an int, so it is compared with the enum's ordinal.
	 */
	private boolean ok() {
		return last.getStatus() == PluginResult.Status.OK.ordinal();
	}

	@Test
	public void launchLoadsPageWithPlugins() throws Exception {
		assertTrue(activity.getApplication() instanceof SoftConsultApplication);
		assertEquals("https://localhost/index.html", shadowOf((WebView) appView().getView()).getLastLoadedUrl());
		for (String name : new String[] { "SoftInputChangePlugin", "BaiduPushPlugin", "RecordPlugin", "AndroidAlipayPlugin" }) {
			assertNotNull(name, plugin(name));
		}
	}

	@Test
	public void switchSetsSoftInputMode() throws Exception {
		// Argument 1 must give ADJUST_RESIZE and argument 2 ADJUST_PAN, looked up as modes[i - 1].
		int[] modes = { LayoutParams.SOFT_INPUT_ADJUST_RESIZE, LayoutParams.SOFT_INPUT_ADJUST_PAN };
		for (int i = 1; i <= 2; i++) {
			plugin("SoftInputChangePlugin").execute("switch", new JSONArray().put(i), callback);
			assertTrue(ok());
			// The mask drops the state bits that share softInputMode.
			assertEquals(modes[i - 1], activity.getWindow().getAttributes().softInputMode & LayoutParams.SOFT_INPUT_MASK_ADJUST);
		}
		plugin("SoftInputChangePlugin").execute("other", new JSONArray(), callback);
		assertEquals("error", last.getStrMessage());
	}

	@Test
	public void pushBindsAndUnbindsWithStartIds() throws Exception {
		// Drains the bind broadcast sent during startup, so PushMessageReceiver has filled both
		// ids.
		idle(0);
		assertFalse(SoftConsultApplication.userId.isEmpty() || SoftConsultApplication.channelId.isEmpty());
		// Port 0 lets the system choose a free port, which is read back on the next line.
		PushBindServer server = new PushBindServer(0);
		String url = "http://127.0.0.1:" + server.server.getAddress().getPort();
		CordovaPlugin plugin = plugin("BaiduPushPlugin");
		try {
			assertTrue(plugin.execute("bindChannel", new JSONArray().put(url + "/bind").put("P1").put("SN1"), callback));
			assertTrue(ok());
			// The post completes asynchronously, so this polls for up to 100 × 50 ms, about five
			// seconds.
			for (int i = 0; i < 100 && !server.bindings.containsKey("P1"); i++) idle(50);
			Map<String, String> binding = server.bindings.get("P1");
			assertEquals(SoftConsultApplication.channelId, binding.get("channelId"));
			assertEquals(SoftConsultApplication.userId, binding.get("userId"));
			// Besides both ids, the posted form must carry the serial as sn, with objectType
			// PATIENT and deviceType ANDROID_PHONE.
			assertEquals("SN1 PATIENT ANDROID_PHONE", binding.get("sn") + " " + binding.get("objectType") + " " + binding.get("deviceType"));

			assertTrue(plugin.execute("unbindChannel", new JSONArray().put(url + "/unbind").put("P1"), callback));
			assertTrue(ok());
			for (int i = 0; i < 100 && server.bindings.containsKey("P1"); i++) idle(50);
			assertTrue(server.bindings.isEmpty());

			// Refused: an unknown action, and bind while an id is unset.
			assertFalse(plugin.execute("other", new JSONArray(), callback));
			// A refusal shows both as a false return and as "failed" on the callback.
			assertEquals("failed", last.getStrMessage());
			// With channelId empty, the plugin must refuse to bind. The 200 ms wait then shows
			// that no request reached the server.
			SoftConsultApplication.channelId = "";
			assertFalse(plugin.execute("bindChannel", new JSONArray().put(url + "/bind").put("P2").put("SN2"), callback));
			assertEquals("failed", last.getStrMessage());
			idle(200);
			assertTrue(server.bindings.isEmpty());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.server.stop(0);
		}
	}

	/**
	 * Starts a recording, lets 100 ms of main-looper time pass and expects the answer "0.0". It
	 * then returns stopRecord's answer, the file path.
	 */
	private String record(CordovaPlugin plugin) throws Exception {
		plugin.execute("startRecord", "[]", callback);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals("0.0", last.getStrMessage());
		plugin.execute("stopRecord", "[]", callback);
		return last.getStrMessage();
	}

	@Test
	public void recordsThenPlays() throws Exception {
		CordovaPlugin plugin = plugin("RecordPlugin");
		plugin.execute("stopRecord", "[]", callback);
		// Stopping when nothing was started answers with a null message.
		assertNull(last.getStrMessage());
		// No room for the file: that start is let go, and the next one records.
		File dir = activity.getFilesDir();
		// A plain file where the files directory should be leaves this start nowhere to write.
		assertTrue(dir.delete() && dir.createNewFile());
		plugin.execute("startRecord", "[]", callback);
		// Deleting it lets getFilesDir recreate the directory for the next start.
		dir.delete();
		String first = record(plugin);
		assertTrue(new File(first).isFile());
		String path = record(plugin);
		// Two recordings must get different paths, so later files never overwrite earlier ones.
		assertNotEquals(first, path);
		File file = new File(path);
		assertTrue(file.isFile() && file.getName().endsWith(".amr"));
		assertEquals(activity.getFilesDir(), file.getParentFile());

		// Stands in for the device's decoder.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		plugin.execute("mediaPlay", "\"file://" + path + "\"", callback);
		// mPlayer is private, so it is read by reflection to check the playback state.
		Field field = plugin.getClass().getDeclaredField("mPlayer");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(plugin);
		assertTrue(player.isPlaying());
		plugin.execute("stopPlay", "[]", callback);
		// END means stopPlay released the player, not just stopped it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void payAnswersUnpaid() throws Exception {
		String info = "partner=\"p\"&out_trade_no=\"1\"";
		// A sign with '+' and '=' checks that values cross the intent unchanged.
		assertTrue(plugin("AndroidAlipayPlugin").execute("pay", new JSONArray().put(info).put("s+g=").put("SN9"), callback));
		// Robolectric records the started activity instead of running it, so the test builds it
		// from this intent.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(info + " s+g=", intent.getStringExtra("info") + " " + intent.getStringExtra("sign"));

		Activity pay = Robolectric.buildActivity(AndroidAlipayPluginActivity.class, intent).setup().get();
		// Waits up to 100 × 20 ms for the payment activity to finish on its own.
		for (int i = 0; i < 100 && !pay.isFinishing(); i++) idle(20);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Intent result = shadowOf(pay).getResultIntent();
		JSONObject msg = new JSONObject(result.getStringExtra("msg"));
		// 6001 is AliPay.pay's fixed answer, and SN9 shows the serial made the whole trip.
		assertEquals("6001 SN9", msg.getString("resultStatus") + " " + msg.getString("jallaraSerial"));

		// Hands the result to SoftConsult, which Cordova passes to the plugin's onActivityResult.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
		assertTrue(ok());
		assertEquals(result.getStringExtra("msg"), last.getStrMessage());
	}

	@Test
	public void resultReadsPaidAndPartialAnswers() throws Exception {
		// A value may contain '=' and quotes; only '}' ends it.
		JSONObject paid = new Result("resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"}").getResult("SN1");
		assertEquals("9000", paid.getString("resultStatus"));
		assertEquals("partner=\"p\"&success=\"true\"", paid.getString("result"));
		// A field missing from the raw string still appears in the JSON, as "".
		assertEquals("", new Result("resultStatus={4000}").getResult("SN2").getString("memo"));
	}
}
