package com.unity3d.player.example;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the example's tests: each test plays the game as Host does. Before it: the servers' stand-in runs, Unity's
 * messages are cleared, the device has its ANDROID_ID and GameActivity is up; after it: the stand-in stops and the
 * SDK's singletons are forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {

	protected GameActivity game;
	/**
	 * Index of the first message in UnityPlayer.sentMessages that awaitUnity has not read yet.
	 */
	private int seen;

	@Before
	public void startHost() throws Exception {
		game = Host.start();
		seen = 0;
	}

	@After
	public void stopHost() throws Exception {
		Host.stop();
	}

	/** A line as Host reads it ("BrasariaInit 1 1.0.0 1.0.0", "page ...", "click ...", "back"); returns its result. */
	protected Object call(String line) throws Exception {
		return Host.call(line);
	}

	/** Runs the looper until Unity gets a message of that callbackType not returned before (at most ~10 s); its JSON. */
	protected String awaitUnity(String callbackType) throws Exception {
		// Polls in 20 ms real-time steps for up to 10 s, because server replies arrive on other
		// threads.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Host.sleep(20)) {
			Host.step();
			while (seen < UnityPlayer.sentMessages.size()) {
				// Index 2 holds the JSON. Messages of other types are consumed too and never
				// returned later.
				String message = UnityPlayer.sentMessages.get(seen++)[2];
				if (callbackType.equals(new JSONObject(message).optString("callbackType"))) {
					return message;
				}
			}
		}
		throw new AssertionError("Unity got no " + callbackType);
	}

	/** The showing web page calls a handler through its JS bridge. */
	protected void page(String handler, String json) throws Exception {
		Host.page(handler, json);
	}

	/** Likewise, and returns the (decoded) answer the page gets, or null. */
	protected String pageAnswer(String handler, String json) throws Exception {
		return Host.page(handler, json);
	}

	/** BrasariaInit, and Unity gets code 0. */
	protected void init() throws Exception {
		call("BrasariaInit 1 1.0.0 1.0.0");
		if (new JSONObject(awaitUnity("BrasariaInit")).getInt("code") != 0) {
			throw new AssertionError("BrasariaInit failed");
		}
	}

	protected void idle() {
		Host.idle();
	}
}
