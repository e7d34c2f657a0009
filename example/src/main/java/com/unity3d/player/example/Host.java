package com.unity3d.player.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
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
 *   page <handler> <json>                the showing web page calls that handler through its JS bridge
 *   click <view-id-name>                 clicks that view in the showing dialog, window or activity
 *   back                                 presses back
 * After each it runs the main looper until quiet, and prints the result, the new toast and the dialog, web page or
 * activity now showing; UnityPlayer prints each message Unity gets. Tests use the same calls (HostTestCase).
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

	/** The device's ANDROID_ID (a device always has one; Robolectric's has none). */
	public static final String ANDROID_ID = "5f2c8e1a9b3d4c70";
	private static final String[] SINGLETONS = {"pay.Brasaria_Entry", "pay.Brasaria_Entry_Model", "pay.Brasaria_Entry_Pay",
			"pay.gw.Brasaria_GW_Pay", "statistics.Brasaria_Statistics_Entry", "channels.Brasaria_Channels_Manage",
			"analytics.Brasaria_Analytics_Channels_Manage", "share.Brasaria_Share_Channels_Manage", "push.Ourplam_Push_Entry",
			"push.Ourplam_Push_Model", "FloatWin.BrasariaFloatManager", "view.Brasaria_WebView_Entry",
			"activitynotice.Brasaria_ActivityNotice", "opservice.Brasaria_OpService_Entry", "c.Brasaria_CrashInfo",
			"qq.Brasaria_QQ_Channels_Manage", "PushServer.Brasaria_PushServer_DK_GetPhoneInfo",
			"account.ui.Brasaria_Account_AutoLogin_FloatFrame", "update.UpdateUtils"};

	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private static int toasts;
	private static int callbacks;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Host.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		start();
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
		toasts = ShadowToast.shownToastCount();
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
		String[] words = line.trim().split("\\s+", 3);
		Object result = null;
		if (words[0].equals("page")) {
			result = page(words[1], words.length > 2 ? words[2] : "");
		} else if (words[0].equals("click")) {
			click(words[1]);
		} else if (words[0].equals("back")) {
			back();
		} else {
			result = invoke(line.trim().split("\\s+"));
		}
		idle();
		return result;
	}

	private static Object invoke(String[] words) throws Exception {
		int n = words.length - 1;
		for (Class<?> c : new Class<?>[] {BrasariaGameSDK.class, Brasaria_Entry.class}) {
			for (Method m : c.getMethods()) {
				if (m.getName().equals(words[0]) && m.getParameterCount() == n && simple(m.getParameterTypes())) {
					Object[] args = new Object[n];
					for (int i = 0; i < n; i++) {
						args[i] = value(m.getParameterTypes()[i], words[i + 1].equals("\"\"") ? "" : words[i + 1]);
					}
					Object target = Modifier.isStatic(m.getModifiers()) ? null : Brasaria_Entry.getInstance(Utils.GetActivity());
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(words[0] + " with " + n + " arguments");
	}

	private static boolean simple(Class<?>[] types) {
		for (Class<?> t : types) {
			if (t != String.class && t != int.class && t != boolean.class && t != long.class && t != double.class && t != float.class) {
				return false;
			}
		}
		return true;
	}

	private static Object value(Class<?> type, String s) {
		if (type == String.class) {
			return s;
		} else if (type == boolean.class) {
			return Boolean.valueOf(s);
		}
		return type == int.class ? Integer.valueOf(s) : type == long.class ? Long.valueOf(s)
				: type == float.class ? (Object) Float.valueOf(s) : Double.valueOf(s);
	}

	/** Runs the main looper, and Android's part of starting and finishing activities, until all is quiet (at most ~10 s). */
	public static void idle() {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			quiet = step() || working() ? 0 : quiet + 1;
			sleep(20);
		}
	}

	/** One round: the main looper's due tasks, activities asked for, finished activities. True if anything was done. */
	public static boolean step() {
		boolean done = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; done = true) {
			launch(intent);
		}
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
		String js = shadowOf(w).getLastEvaluatedJavascript();
		if (js == null || !js.contains(JSONObject.quote(id))) {
			return null;
		}
		String answer = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(1);
		try {
			return new String(Base64.getDecoder().decode(answer), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return answer;
		}
	}

	/** What the player sees now: a new toast, the showing dialog and web page, the activity on top if not the game. */
	public static String showing() {
		StringBuilder sb = new StringBuilder();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("dialog: ").append(dialog.getClass().getName()).append(texts(dialog.getWindow().getDecorView())).append('\n');
		}
		BridgeWebView w = webView();
		if (w != null) {
			sb.append("page: ").append(shadowOf(w).getLastLoadedUrl()).append('\n');
		}
		if (!activities.isEmpty() && !(top() instanceof GameActivity)) {
			sb.append("activity: ").append(top().getClass().getName()).append(texts(top().getWindow().getDecorView())).append('\n');
		}
		return sb.toString();
	}

	private static String texts(View v) {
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
