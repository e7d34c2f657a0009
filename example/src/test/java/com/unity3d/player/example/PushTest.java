package com.unity3d.player.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import brasaria.android.PushServer.Brasaria_AlarmServer_PushMsg;
import brasaria.android.PushServer.Brasaria_PushServer;
import brasaria.android.PushServer.Brasaria_PushServer_Guard;
import standin.BrasariaService;
import standin.PushService;
import standin.StandInServer;

/** Issue 9: push notices polled from the stand-in, shown once, opened per their command. */
public class PushTest extends HostTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Messages are queued under this id: the name-based UUID of the UTF-8 bytes of
	 * Host.ANDROID_ID.
	 */
	private final String udid = UUID.nameUUIDFromBytes(Host.ANDROID_ID.getBytes(StandardCharsets.UTF_8)).toString();

	@Test
	public void queuedMessagesAreShownOnceAndATapOpensWhatTheirCommandSays() throws Exception {
		String page = StandInServer.url() + "/pages/event";
		queue("p1", "Event", "Double gold today", "2", page);
		queue("p2", "Gift", "A gift waits", "3", "brasaria://gift/7");
		queue("p3", "Back", "Come back", "1", "");
		call("BrasariaInit 1 1.0.0 1.0.0");
		awaitUnity("BrasariaInit");
		// Init starts the pull service, then the guard, then the pull service again, in that
		// order.
		assertEquals(Arrays.asList(Brasaria_PushServer.class, Brasaria_PushServer_Guard.class, Brasaria_PushServer.class), startServices());

		heartbeat();
		assertEquals(3, notifications().size());
		assertEquals(app.getPackageName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getPackage());
		assertEquals(Brasaria_AlarmServer_PushMsg.PULLMSG_HEARTBEAT_INTERVAL, alarms().peekNextScheduledAlarm().interval);
		tap("Event");
		assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
		tap("Gift");
		Intent gift = shadowOf(app).getNextStartedActivity();
		assertEquals("brasaria://gift/7", gift.getDataString());
		assertNull(gift.getAction());
		// From here on, Robolectric throws when starting an activity the app lacks. Command 1 with
		// empty content must therefore name a real class.
		shadowOf(app).checkActivities(true); // as Android: a class the app lacks can't be started
		tap("Back");
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> tapped = new HashMap<>();
		for (JSONObject log : awaitPush("70002", "p1", "p2", "p3")) {
			tapped.put(log.getJSONObject("logValue").getString("pushId"), log.getJSONObject("logValue").getString("pushMsg"));
		}
		assertEquals(Map.of("p1", "Double gold today", "p2", "A gift waits", "p3", "Come back"), tapped);
		// 70002 logs a tap and 70001 logs a shown notice. Both are expected for every message.
		awaitPush("70001", "p1", "p2", "p3");

		// A second heartbeat shows nothing new: each message is shown once.
		heartbeat();
		assertEquals(3, notifications().size());
	}

	@Test
	public void aTapOpensTheLauncherActivityWhenTheGameNamesNoEntryClass() throws Exception {
		queue("p4", "Back", "Come back", "1", "");
		call("BrasariaInit 1 1.0.0 1.0.0");
		awaitUnity("BrasariaInit");
		startServices();
		heartbeat();
		// This is removed after the notice is shown and before the tap.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("brasaria_class_name");
		shadowOf(app).checkActivities(true);
		tap("Back");
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGuardAndSystemBroadcastsRestartThePullService() throws Exception {
		call("BrasariaInit 1 1.0.0 1.0.0");
		awaitUnity("BrasariaInit");
		startServices();
		services.get(Brasaria_PushServer_Guard.class).destroy();
		// With the guard destroyed, only the pull service is started again.
		assertEquals(Arrays.asList(Brasaria_PushServer.class), startServices());
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast starts both services, in no asserted order.
		assertEquals(Set.of(Brasaria_PushServer.class, Brasaria_PushServer_Guard.class), new HashSet<>(startServices()));
	}

	@Test
	public void aMessageWithoutTextIsDroppedAndOneWithoutTitleTakesTheGameName() throws Exception {
		queue("p5", "Empty", "", "1", "");
		queue("p6", "", "No title", "1", "");
		call("BrasariaInit 1 1.0.0 1.0.0");
		awaitUnity("BrasariaInit");
		startServices();
		heartbeat();
		// Both messages are logged as received, but only p6 is shown.
		awaitPush("70001", "p5", "p6");
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(app.getApplicationInfo().labelRes), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	private void queue(String pushId, String title, String content, String command, String commandContent) throws Exception {
		PushService.queue(udid, new JSONObject().put("pushId", pushId).put("title", title).put("content", content)
				.put("command", command).put("commandContent", commandContent).toString());
	}

	/** Android's part: creates each service the SDK asked to start (once) and passes it the start; their classes. */
	private List<Class<?>> startServices() throws Exception {
		List<Class<?>> started = new ArrayList<>();
		// Drains every pending start. Each class is created once and kept, so later starts reach
		// the same instance. The startId is always 1.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			if (!services.containsKey(c)) {
				services.put(c, Robolectric.buildService(c, i).create());
			}
			services.get(c).withIntent(i).startCommand(0, 1);
			started.add(c);
		}
		return started;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	private void heartbeat() {
		// Needs an alarm already scheduled, which happens only after startServices().
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
	}

	/** The push notifications showing (not the service's own). */
	private List<Notification> notifications() {
		List<Notification> shown = new ArrayList<>();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			// The service's own notification has no contentIntent. This filter leaves only push
			// notices.
			if (n.contentIntent != null) {
				shown.add(n);
			}
		}
		return shown;
	}

	private void tap(String title) throws Exception {
		for (Notification n : notifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				n.contentIntent.send();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no notification " + title);
	}

	static List<JSONObject> logs(String logId) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject log : BrasariaService.logs) {
			// A log without logId gives "", which never matches a non-empty logId.
			if (logId.equals(log.optString("logId"))) {
				found.add(log);
			}
		}
		return found;
	}

	/** Waits (at most ~10 s) until the stand-in got at least that many logs of logId; returns them. */
	static List<JSONObject> awaitLogs(String logId, int count) {
		// This can return more than count logs.
		for (long end = System.currentTimeMillis() + 10000; logs(logId).size() < count && System.currentTimeMillis() < end; ) {
			Host.sleep(20);
		}
		assertTrue(logId + " logs: " + logs(logId).size(), logs(logId).size() >= count);
		return logs(logId);
	}

	/** Waits (at most ~10 s) until the stand-in got push logs of logId for those pushIds (and no other); returns them. */
	private static List<JSONObject> awaitPush(String logId, String... pushIds) throws Exception {
		Set<String> ids = new HashSet<>();
		// This stops once as many distinct ids as pushIds have arrived. An extra id then fails the
		// equality below. Duplicate pushIds make Set.of throw.
		for (long end = System.currentTimeMillis() + 10000; ids.size() < pushIds.length && System.currentTimeMillis() < end; Host.sleep(20)) {
			for (JSONObject log : logs(logId)) {
				ids.add(log.getJSONObject("logValue").getString("pushId"));
			}
		}
		assertEquals(Set.of(pushIds), ids);
		return logs(logId);
	}
}
