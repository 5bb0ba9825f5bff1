package com.calsatra.sdksample;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralvatix.JavaPlugin;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Unity host example: does Unity's part and no more. Under Robolectric it starts the server
 * stand-in, points the settings at it, binds the store stand-in, starts JavaPlugin as the launcher
 * activity, hands in a main listener that prints every callback, then runs the JavaPlugin calls of
 * the input file (-Dexample.input=FILE), one a line, and prints return values, callbacks and the
 * screens the SDK starts. Besides JavaPlugin calls a line can be:
 *   result REQUEST RESULT [key=value ...]   an outside screen's activity result for JavaPlugin
 *                                          (a value written int:N is an int extra)
 *   permissions GRANT...                   a permission request's results (0 granted, -1 denied)
 *   account NAME                           adds a Google account to the device
 *   wait MILLIS                            lets that much time pass
 * Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	public final List<String> callbacks = new ArrayList<String>();
	public final List<Intent> screens = new ArrayList<Intent>();
	public PlatformServer server;
	public ActivityController<JavaPlugin> controller;
	public JavaPlugin activity;
	private boolean print = false;
	/** The SDK's background work (AsyncTask) that has not finished yet. */
	private final AtomicInteger pending = new AtomicInteger();

	@Test
	public void runInput() throws Exception {
		print = true;
		if (Boolean.getBoolean("example.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		start();
		try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("example.input")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#"))
					run(line);
			}
		} finally {
			server.stop();
		}
	}

	/** Starts the server stand-in, the settings, the store stand-in and the launcher activity. */
	public UnityHost start() throws Exception {
		server = PlatformServer.start();
		server.applySettings();
		Application app = RuntimeEnvironment.getApplication();
		ExecutorService threads = Executors.newCachedThreadPool(work -> {
			Thread thread = new Thread(work);
			thread.setDaemon(true);
			return thread;
		});
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			pending.incrementAndGet();
			threads.execute(() -> {
				try {
					work.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "UnpaidStore"), store());
		RALVATIX.setMainListener((RALVATIX.GPMainListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RALVATIX.GPMainListener.class }, (proxy, method, args) -> {
					String call = method.getName() + (args == null ? "" : Arrays.toString(args));
					callbacks.add(call);
					say("callback: " + call);
					return null;
				}));
		controller = Robolectric.buildActivity(JavaPlugin.class).setup();
		activity = controller.get();
		settle();
		return this;
	}

	/** The store the host binds; a test may hand in another. */
	protected android.os.IBinder store() {
		return new com.android.vending.billing.UnpaidStore(RuntimeEnvironment.getApplication());
	}

	/** Runs one input line and lets the SDK's work settle; returns a JavaPlugin call's return value. */
	public Object run(String line) throws Exception {
		say("> " + line);
		List<String> words = split(line);
		String name = words.remove(0);
		Object ret = null;
		if (name.equals("result")) {
			Intent data = new Intent();
			for (String pair : words.subList(2, words.size())) {
				int eq = pair.indexOf('=');
				String key = pair.substring(0, eq), value = pair.substring(eq + 1);
				if (value.startsWith("int:"))
					data.putExtra(key, Integer.parseInt(value.substring(4)));
				else
					data.putExtra(key, value);
			}
			shadowOf(activity).callOnActivityResult(Integer.parseInt(words.get(0)), Integer.parseInt(words.get(1)), data);
		} else if (name.equals("permissions")) {
			int[] grants = new int[words.size()];
			for (int i = 0; i < grants.length; i++)
				grants[i] = Integer.parseInt(words.get(i));
			activity.onRequestPermissionsResult(0, new String[grants.length], grants);
		} else if (name.equals("account")) {
			shadowOf(AccountManager.get(activity)).addAccount(new Account(words.get(0), "com.google"));
		} else if (name.equals("wait")) {
			waitFor(Long.parseLong(words.get(0)));
		} else {
			ret = call(name, words);
			if (ret != null)
				say("return: " + ret);
		}
		settle();
		return ret;
	}

	private Object call(String name, List<String> words) throws Exception {
		for (Method method : JavaPlugin.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int given = 0;
			for (Class<?> type : types)
				if (type != Activity.class)
					given++;
			if (!method.getName().equals(name) || given != words.size())
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0, w = 0; i < types.length; i++) {
				if (types[i] == Activity.class) { args[i] = activity; continue; }
				String word = words.get(w++);
				if (types[i] == int.class) args[i] = Integer.parseInt(word);
				else if (types[i] == long.class) args[i] = Long.parseLong(word);
				else if (types[i] == boolean.class) args[i] = Boolean.parseBoolean(word);
				else args[i] = word;
			}
			return method.invoke(null, args);
		}
		throw new IllegalArgumentException("no JavaPlugin call " + name + " with " + words.size() + " arguments");
	}

	/** Runs the main looper and waits for the SDK's background requests until nothing is left to do. */
	public void settle() throws InterruptedException {
		int quiet = 0;
		while (quiet < 2) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = pending.get() > 0;
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(busy ? 10 : 2);
		}
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			screens.add(started);
			say("screen: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction())
					+ (started.getExtras() != null ? " " + started.getExtras() : ""));
		}
	}

	/** Shows the last screen the SDK started of that class, as Android would. */
	public <T extends Activity> T open(Class<T> screen) throws InterruptedException {
		for (int i = screens.size() - 1; i >= 0; i--) {
			ComponentName component = screens.get(i).getComponent();
			if (component != null && component.getClassName().equals(screen.getName())) {
				T shown = Robolectric.buildActivity(screen, screens.get(i)).setup().get();
				settle();
				return shown;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** Lets time pass on the main looper, settling the work that comes due on the way. */
	public void waitFor(long millis) throws InterruptedException {
		for (long step = 100; millis > 0; millis -= step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis)));
			settle();
		}
	}

	private void say(String text) {
		if (print)
			System.out.println(text);
	}

	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		return words;
	}
}
