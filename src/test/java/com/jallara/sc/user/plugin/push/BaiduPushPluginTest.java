package com.jallara.sc.user.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallara.sc.user.SoftConsult;
import com.jallara.sc.user.SoftConsultApplication;
import com.jallara.sc.user.SoftConsultTest;

import java.util.Map;

import server.PushBindServer;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushPluginTest {

	private PushBindServer server;
	private String url;
	private CordovaPlugin plugin;

	@Before
	public void startAppAndServer() throws Exception {
		server = new PushBindServer(0);
		url = "http://127.0.0.1:" + server.server.getAddress().getPort();
		SoftConsult activity = Robolectric.buildActivity(SoftConsult.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		plugin = SoftConsultTest.plugin(activity, "BaiduPushPlugin");
	}

	@After
	public void stopServer() {
		server.server.stop(0);
	}

	private void waitFor(String objectId, boolean bound) throws InterruptedException {
		for (int i = 0; i < 100 && server.bindings.containsKey(objectId) != bound; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void bindAndUnbindReachServer() throws Exception {
		assertFalse(SoftConsultApplication.userId.isEmpty());
		assertFalse(SoftConsultApplication.channelId.isEmpty());
		SoftConsultTest.Results callback = new SoftConsultTest.Results();

		assertTrue(plugin.execute("bindChannel", new JSONArray().put(url + "/bind").put("P1").put("SN1"), callback));
		assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
		waitFor("P1", true);
		Map<String, String> binding = server.bindings.get("P1");
		assertEquals(SoftConsultApplication.channelId, binding.get("channelId"));
		assertEquals(SoftConsultApplication.userId, binding.get("userId"));
		assertEquals("SN1", binding.get("sn"));
		assertEquals("PATIENT", binding.get("objectType"));
		assertEquals("ANDROID_PHONE", binding.get("deviceType"));

		assertTrue(plugin.execute("unbindChannel", new JSONArray().put(url + "/unbind").put("P1"), callback));
		assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
		waitFor("P1", false);
		assertFalse(server.bindings.containsKey("P1"));
	}

	@Test
	public void refusedWithoutIdsOrUnknownAction() throws Exception {
		SoftConsultTest.Results callback = new SoftConsultTest.Results();
		assertFalse(plugin.execute("other", new JSONArray(), callback));
		assertEquals("failed", callback.last().getStrMessage());

		SoftConsultApplication.channelId = "";
		assertFalse(plugin.execute("bindChannel", new JSONArray().put(url + "/bind").put("P2").put("SN2"), callback));
		assertEquals(PluginResult.Status.ERROR.ordinal(), callback.last().getStatus());
		assertEquals("failed", callback.last().getStrMessage());
		Thread.sleep(200);
		assertTrue(server.bindings.isEmpty());
	}
}
