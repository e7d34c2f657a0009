package com.unity3d.player.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.unity3d.player.BrasariaGameSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.utils.jsbridge.BridgeWebView;
import standin.BrasariaService;
import standin.LinkAccountService;
import standin.StandInServer;

/**
 * The example game, Unity's part under Robolectric. It starts the servers' stand-in on 127.0.0.1, boots the app
 * (BrasariaGameApplication, GameActivity), then reads one line per Unity call from standard input:
 *   <BrasariaGameSDK method> <args...>   e.g. "BrasariaInit 1 1.0.0 1.0.0" (a Brasaria_Entry method, e.g. "SetDebug
 *                                        true", when BrasariaGameSDK has none); "" is an empty argument
 *   <package.Class.method> <args...>     a static method of a stand-in or the SDK (e.g. "standin.AccountService.addUser
 *                                        alice pw1"), or the SDK's instance method through its class's getInstance
 *                                        (e.g. Brasaria_QQ_Entry); not standin.BillingService's (only tests mark paid)
 *       The last argument takes the rest of the line; "-" for an interface is a listener printing each callback; a
 *       HashMap is given as JSON, a byte[] as text.
 *   page <handler> <json>                the showing web page calls that handler through its JS bridge
 *   click <view-id-name>                 clicks that view in the showing dialog, window or activity
 *   back                                 presses back
 *   wait <seconds>                       time passes, second by second, on the looper's clock and in real time
 *   return                               the app the game started for a result (a pay app) comes back to it
 *   launch <activity class>              the launcher starts that activity
 *   tap <title>                          taps that notification
 *   crash <message>                      an uncaught exception on Unity's game thread
 *   sim <mcc+mnc|none>                   the device gets a SIM of that operator (or none), and says so
 *   init <key> <value>                   the stand-in's init reply carries that key (an int if it parses)
 *   logs                                 prints the statistics logs the stand-in got since the last "logs"
 * After each it runs the main looper and Android's part (activities; alarms when due; here, not in tests, services)
 * until quiet, and prints the result, the new toast, the dialog, other windows (pop-ups, the float button), web page or
 * activity now showing and new notifications; UnityPlayer prints each message Unity gets. Tests use the same calls
 * (HostTestCase).
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

	/** The device's ANDROID_ID (a device always has one; Robolectric's has none). */
	public static final String ANDROID_ID = "5f2c8e1a9b3d4c70";
	/**
	 * Class names under brasaria.android. that stop() resets; an SDK singleton not listed keeps
	 * its state into the next start().
	 */
	private static final String[] SINGLETONS = {"pay.Brasaria_Entry", "pay.Brasaria_Entry_Model", "pay.Brasaria_Entry_Pay",
			"pay.gw.Brasaria_GW_Pay", "statistics.Brasaria_Statistics_Entry", "channels.Brasaria_Channels_Manage",
			"analytics.Brasaria_Analytics_Channels_Manage", "share.Brasaria_Share_Channels_Manage", "push.Ourplam_Push_Entry",
			"push.Ourplam_Push_Model", "FloatWin.BrasariaFloatManager", "view.Brasaria_WebView_Entry",
			"activitynotice.Brasaria_ActivityNotice", "opservice.Brasaria_OpService_Entry", "c.Brasaria_CrashInfo",
			"qq.Brasaria_QQ_Channels_Manage", "PushServer.Brasaria_PushServer_DK_GetPhoneInfo",
			"account.ui.Brasaria_Account_AutoLogin_FloatFrame", "update.UpdateUtils"};

	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private static final Set<Notification> notified = new HashSet<Notification>();
	/** Services created, by class; only in a hand run (tests start the services themselves). */
	private static Map<Class<?>, ServiceController<? extends Service>> services;
	private static int toasts;
	/**
	 * Gives each page call a fresh id (cb1, cb2, …). It is never reset, so ids stay unique across
	 * starts.
	 */
	private static int callbacks;
	/**
	 * Index of the next BrasariaService log to print.
	 */
	private static int logs;

	public static void main(String[] args) {
		// Only the run method executes, under Robolectric's runner. The exit status is 0 only if
		// it passed.
		Result result = new JUnitCore().run(Request.method(Host.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		start();
		// Non-null only here, so step() starts services only in a hand run; tests that call
		// start() leave it null.
		services = new HashMap<Class<?>, ServiceController<? extends Service>>();
		System.out.println("stand-in on " + StandInServer.url() + ", game " + top().getClass().getName()
				+ "; one Unity call per line");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				Object result = call(line);
				if (result != null) {
					System.out.println("= " + result);
				}
			} catch (Exception e) {
				// Reflective calls wrap the method's own exception, so its cause is printed. A
				// failing line never ends the loop.
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				System.out.println("error: " + cause);
			}
			System.out.print(showing());
		}
		stop();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in, gives the device its ANDROID_ID and launches the game activity. */
	public static GameActivity start() throws Exception {
		LinkAccountService.register();
		BrasariaService.register();
		StandInServer.start(Integer.getInteger("standin.port", StandInServer.DEFAULT_PORT));
		UnityPlayer.sentMessages.clear();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// This is a baseline, so toasts from before this start are not reported.
		toasts = ShadowToast.shownToastCount();
		notified.clear();
		logs = 0;
		launch(new Intent(app(), GameActivity.class));
		return (GameActivity) top();
	}

	/** Stops the stand-in and forgets the SDK's singletons, so the next app starts afresh. */
	public static void stop() throws Exception {
		StandInServer.stop();
		activities.clear();
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName("brasaria.android." + name);
			for (Field f : c.getDeclaredFields()) {
				// Only static, non-final fields of exactly the class's own type are nulled; other
				// static state is kept.
				if (f.getType() == c && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The activity on top. */
	public static Activity top() {
		return activities.get(activities.size() - 1).get();
	}

	/** Runs one line (see the class comment), then the looper until quiet; returns the method's result or the page's answer. */
	public static Object call(String line) throws Exception {
		// At most three words: the command, its first argument and the remainder. rest is
		// everything after the command.
		String[] words = line.trim().split("\\s+", 3);
		String rest = line.trim().substring(words[0].length()).trim();
		Object result = null;
		if (words[0].equals("page")) {
			result = page(words[1], words.length > 2 ? words[2] : "");
		} else if (words[0].equals("click")) {
			click(words[1]);
		} else if (words[0].equals("back")) {
			back();
		} else if (words[0].equals("wait")) {
			// Each second moves the looper clock 1 s, then steps for 1 s of real time. Worker
			// threads and RTC alarms then progress too: "wait 3" takes about 3 s.
			for (int s = Integer.parseInt(rest); s > 0; s--) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; sleep(20)) {
					step();
				}
			}
		} else if (words[0].equals("return")) {
			ShadowActivity game = shadowOf(top());
			// Needs an activity the top one started for a result. It is always answered with
			// RESULT_CANCELED and no data.
			game.receiveResult(game.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		} else if (words[0].equals("launch")) {
			launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app(), rest));
		} else if (words[0].equals("tap")) {
			notification(rest).contentIntent.send();
		} else if (words[0].equals("crash")) {
			// The exception is thrown on a thread named UnityMain; the join waits at most 10 s.
			Thread game = new Thread(() -> {
				throw new RuntimeException(rest);
			}, "UnityMain");
			game.start();
			game.join(10000);
		} else if (words[0].equals("sim")) {
			boolean none = rest.equals("none");
			ShadowTelephonyManager tm = shadowOf(app().getSystemService(TelephonyManager.class));
			shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			tm.setDataEnabled(true);
			tm.setLine1Number("+8613812341234");
			tm.setSimState(none ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
			tm.setSimOperator(none ? "" : rest);
			app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", none ? "ABSENT" : "LOADED"));
		} else if (words[0].equals("init")) {
			// A literal "" means an empty value. Up to 9 digits always fits an int: "123456789"
			// becomes an Integer, "1234567890" stays a string. Both key and value must be given.
			String value = words[2].equals("\"\"") ? "" : words[2];
			BrasariaService.initData.put(words[1], value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
		} else if (words[0].equals("logs")) {
			// Idles first, so logs sent by pending work are printed too.
			idle();
			for (; logs < BrasariaService.logs.size(); logs++) {
				System.out.println("log: " + BrasariaService.logs.get(logs));
			}
		} else if (words[0].startsWith("standin.BillingService")) {
			throw new IllegalArgumentException("refused: the billing stand-in answers unpaid; only a test's own call marks an order paid");
		} else {
			result = invoke(words[0], rest);
		}
		idle();
		return result;
	}

	/** Calls that method (see the class comment); its last parameter takes the rest of the line. */
	private static Object invoke(String name, String rest) throws Exception {
		int dot = name.lastIndexOf('.');
		// A bare name tries BrasariaGameSDK before Brasaria_Entry, so a method both have runs
		// BrasariaGameSDK's.
		Class<?>[] classes = dot < 0 ? new Class<?>[] {BrasariaGameSDK.class, Brasaria_Entry.class}
				: new Class<?>[] {Class.forName(name.substring(0, dot))};
		for (Class<?> c : classes) {
			for (Method m : c.getMethods()) {
				int n = m.getParameterCount();
				// Splitting into n parts makes the last parameter take the rest of the line. For
				// example, n=2 and "alice pw 1" give ["alice", "pw 1"]. The minimum of 1 keeps a
				// non-empty rest as one word, so it never matches a method with no parameters.
				String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", Math.max(n, 1));
				// The first method with this name, this count and only supported types wins;
				// getMethods() order is unspecified, so overloads of equal arity may be picked
				// either way.
				if (m.getName().equals(name.substring(dot + 1)) && words.length == n && takes(m.getParameterTypes())) {
					Object[] args = new Object[n];
					for (int i = 0; i < n; i++) {
						args[i] = value(m.getParameterTypes()[i], words[i].equals("\"\"") ? "" : words[i]);
					}
					Object target = Modifier.isStatic(m.getModifiers()) ? null
							: c.getMethod("getInstance", Activity.class).invoke(null, Utils.GetActivity());
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name + " with " + (rest.isEmpty() ? 0 : rest.split("\\s+").length) + " arguments");
	}

	private static boolean takes(Class<?>[] types) {
		for (Class<?> t : types) {
			if (t != String.class && t != int.class && t != boolean.class && t != long.class && t != double.class && t != float.class
					&& t != byte[].class && t != HashMap.class && !t.isInterface()) {
				return false;
			}
		}
		return true;
	}

	private static Object value(Class<?> type, String s) throws Exception {
		if (type == String.class) {
			return s;
		} else if (type == boolean.class) {
			return Boolean.valueOf(s);
		} else if (type == byte[].class) {
			return s.getBytes(StandardCharsets.UTF_8);
		} else if (type == HashMap.class) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(s);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Nested objects and arrays stay org.json types; they are not turned into maps or
				// lists.
				map.put(key, json.get(key));
			}
			return map;
		} else if (type.isInterface()) {
			if (!s.equals("-")) {
				throw new IllegalArgumentException(type.getSimpleName() + " is given as -");
			}
			return listener(type);
		}
		// Anything else is int, long, float or double. Bad text throws NumberFormatException.
		return type == int.class ? Integer.valueOf(s) : type == long.class ? Long.valueOf(s)
				: type == float.class ? (Object) Float.valueOf(s) : Double.valueOf(s);
	}

	/** A listener of that interface: prints each callback the SDK makes. */
	private static Object listener(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				// equals compares by identity. hashCode and toString answer with those of the
				// interface's Class object.
				return m.getName().equals("equals") ? (Object) (proxy == args[0]) : m.invoke(type, args);
			}
			// args is null for a method without parameters.
			String given = Arrays.toString(args == null ? new Object[0] : args);
			System.out.println("callback " + type.getSimpleName() + "." + m.getName() + "(" + given.substring(1, given.length() - 1) + ")");
			return null;
		});
	}

	/** Runs the main looper, and Android's part of starting and finishing activities, until all is quiet (at most ~10 s). */
	public static void idle() {
		long end = System.currentTimeMillis() + 10000;
		// Stops after 3 rounds in a row (about 60 ms) with nothing done and no worker running. It
		// stops after 10 s even if work remains.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			quiet = step() || working() ? 0 : quiet + 1;
			sleep(20);
		}
	}

	/**
	 * One round: the main looper's due tasks, an alarm whose time has come, activities and (in a hand run) services
	 * asked for, finished activities. True if anything was done.
	 */
	public static boolean step() {
		boolean done = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// RTC_WAKEUP and RTC (0, 1) count in wall-clock time; the ELAPSED_REALTIME types count
		// since boot.
		long now = alarm == null || alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
		// At most one alarm fires per round; idle() keeps stepping, so several due alarms fire
		// over successive rounds.
		if (alarm != null && alarm.getTriggerAtMs() <= now) {
			alarms.fireAlarm(alarm);
			done = true;
		}
		// The update part runs only after a launch, so done is set only if an intent was started.
		for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; done = true) {
			launch(intent);
		}
		for (Intent intent; services != null && (intent = shadowOf(app()).getNextStartedService()) != null; done = true) {
			startService(intent);
		}
		// This walks down from the top so removals don't shift entries not yet visited. Only the
		// top is still resumed and needs pausing. A new top is resumed only when the removed one
		// was on top.
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (c.get().isFinishing()) {
				(i == activities.size() - 1 ? c.pause() : c).stop().destroy();
				activities.remove(i);
				if (i == activities.size() && i > 0) {
					activities.get(i - 1).resume();
				}
				done = true;
			}
		}
		return done;
	}

	/** A worker thread is running (a request on its way, a reply being handled). */
	private static boolean working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// RUNNABLE also covers threads waiting in socket I/O. Any such long-lived thread
			// counted here would hold idle() to its 10 s limit, so HTTP-Dispatcher never counts.
			if (t != Thread.currentThread() && !t.isDaemon() && t.getState() == Thread.State.RUNNABLE
					&& !t.getName().equals("HTTP-Dispatcher")) {
				return true;
			}
		}
		return false;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Android starts an activity of this app; other intents (other apps, web links) are only printed. */
	private static void launch(Intent intent) {
		ActivityInfo info = intent.resolveActivityInfo(app().getPackageManager(), 0);
		if (info == null || !info.packageName.equals(app().getPackageName())) {
			System.out.println("intent: " + intent.toUri(0));
			return;
		}
		try {
			if (!activities.isEmpty()) {
				activities.get(activities.size() - 1).pause();
			}
			activities.add(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Android creates a service of this app once per class and passes it each start. */
	private static void startService(Intent intent) {
		try {
			Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (!services.containsKey(c)) {
				services.put(c, Robolectric.buildService(c, intent).create());
			}
			// The service is always given flags 0 and startId 1.
			services.get(c).get().onStartCommand(intent, 0, 1);
			System.out.println("service started: " + c.getName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The windows showing, bottom first: activities, dialogs, pop-ups. */
	public static List<View> windows() {
		List<View> shown = new ArrayList<View>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown()) {
				shown.add(root);
			}
		}
		return shown;
	}

	public static void click(String idName) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		List<View> roots = windows();
		// An unknown name gives id 0 and skips the search, so it throws. Topmost windows are
		// searched first.
		for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				v.performClick();
				return;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " showing");
	}

	public static void back() {
		List<View> roots = windows();
		// Goes to the topmost shown window; throws if none is shown.
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The showing bridge web view, topmost first; null if none. */
	public static BridgeWebView webView() {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			BridgeWebView w = find(roots.get(i), BridgeWebView.class);
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	static <T extends View> T find(View v, Class<T> type) {
		// A hidden match is skipped, but its children are still searched.
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The page's part: calls the handler through the showing web view's JS entry, with the data Base64-coded as the
	 * pages code it, and returns the decoded answer the page gets back (null if none came).
	 */
	public static String page(String handler, String json) throws Exception {
		BridgeWebView w = webView();
		if (w == null) {
			throw new IllegalStateException("no web page showing");
		}
		String id = "cb" + (++callbacks);
		w.callHandler(handler, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), id);
		idle();
		// Only the last evaluated script is checked; if anything ran after the answer, null is
		// returned.
		String js = shadowOf(w).getLastEvaluatedJavascript();
		if (js == null || !js.contains(JSONObject.quote(id))) {
			return null;
		}
		// The text between the first '(' and the last ')' is read as a JSON argument list; the
		// second argument is the answer.
		String answer = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(1);
		try {
			return new String(Base64.getDecoder().decode(answer), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// An answer that isn't Base64 is returned as it came.
			return answer;
		}
	}

	/** The notification with that title. */
	private static Notification notification(String title) {
		for (Notification n : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
			// A notification without a title reads as "null".
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		throw new IllegalArgumentException("no notification " + title);
	}

	/**
	 * What the player sees now: a new toast, the showing dialog, other windows (pop-ups, the float button, the welcome
	 * banner), web page, the activity on top if not the game, new notifications (that can be tapped).
	 */
	public static String showing() {
		StringBuilder sb = new StringBuilder();
		// Only the latest toast is printed, even if several were shown since.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("dialog: ").append(dialog.getClass().getName()).append(texts(dialog.getWindow().getDecorView())).append('\n');
		}
		for (View root : windows()) {
			// FIRST_SUB_WINDOW and above are sub-windows and system windows. Activities and
			// dialogs are application windows, so they are not printed twice.
			if (((WindowManager.LayoutParams) root.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW) {
				sb.append("window: ").append(root.getClass().getSimpleName()).append(texts(root)).append('\n');
			}
		}
		BridgeWebView w = webView();
		if (w != null) {
			sb.append("page: ").append(shadowOf(w).getLastLoadedUrl()).append('\n');
		}
		if (!activities.isEmpty() && !(top() instanceof GameActivity)) {
			sb.append("activity: ").append(top().getClass().getName()).append(texts(top().getWindow().getDecorView())).append('\n');
		}
		for (Notification n : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (n.contentIntent != null && notified.add(n)) { // not a service's own
				sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
						.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
			}
		}
		return sb.toString();
	}

	private static String texts(View v) {
		// A TextView with text is reported, and nothing under it is searched.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			return " | " + ((TextView) v).getText();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
