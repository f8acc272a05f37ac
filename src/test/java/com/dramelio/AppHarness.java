package com.dramelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.NavigationItem;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.WebServiceManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import replacement.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement backend: the backend listens on a free
 * port of 127.0.0.1 and the app's settings point at it. Helpers drive the app as a user does.
 */
public abstract class AppHarness {

	protected static BackendServer backend;

	@BeforeClass
	public static void startBackend() {
		backend = BackendServer.start(0);
		System.setProperty("onair.server.root", backend.rootUrl());
		System.setProperty("onair.places.root", backend.rootUrl() + "maps/api/place/");
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/**
	 * Each test starts from a fresh backend and a fresh process state: the app keeps its account,
	 * observers and shared data in statics, which Robolectric does not reset between tests.
	 */
	@Before
	public void resetState() throws Exception {
		backend.reset();
		ShadowPausedAsyncTask.overrideExecutor(AppHarness::runTask);
		OnAirApplication.getInstance().setAccount(null);
		Field observers = ObservingService.class.getDeclaredField("observers");
		observers.setAccessible(true);
		((Map<?, ?>) observers.get(ObservingService.getInstance())).clear();
		ObservingService.getInstance().addObserver(WebServiceManager.NOTIFICATION_TOKEN, WebServiceManager.getInstance());
		Field holder = DataHolder.class.getDeclaredField("ourInstance");
		holder.setAccessible(true);
		Constructor<DataHolder> create = DataHolder.class.getDeclaredConstructor();
		create.setAccessible(true);
		holder.set(null, create.newInstance());
		// a Snackbar still current from the last test would be dismissed by the next one shown,
		// and its callback would then clear this test's DataHolder
		Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
		snackbars.setAccessible(true);
		snackbars.set(null, null);
	}

	/** The app's AsyncTasks run one at a time, as AsyncTask.execute does, and are counted. */
	private static final ExecutorService tasks = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "app-tasks");
		thread.setDaemon(true);
		return thread;
	});
	private static final AtomicInteger pending = new AtomicInteger();

	private static void runTask(Runnable task) {
		pending.incrementAndGet();
		tasks.execute(() -> {
			try {
				task.run();
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	/** Logs in from the launcher through the welcome and login screens, as a member does. */
	public static NavigationActivity login(String pseudo, String password) {
		Activity screen = launch();
		click(screen.findViewById(R.id.acceuil_butt_connexion));
		screen = follow(screen);
		((EditText) screen.findViewById(R.id.conn_edit_mail)).setText(pseudo);
		((EditText) screen.findViewById(R.id.conn_edit_pass)).setText(password);
		click(screen.findViewById(R.id.conn_butt_valid));
		screen = follow(screen);
		assertTrue("not logged in: " + screen, screen instanceof NavigationActivity);
		return (NavigationActivity) screen;
	}

	/** Taps a drawer row by its title and returns the screen shown in the frame. */
	public static Fragment openDrawer(NavigationActivity nav, String title) {
		ListView list = (ListView) nav.findViewById(R.id.list_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((NavigationItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return currentFragment(nav);
			}
		}
		throw new AssertionError("no drawer row " + title);
	}

	/** The screen shown in the navigation frame. */
	public static Fragment currentFragment(FragmentActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the dialog shown last (title, message, buttons, views). */
	public static List<String> latestDialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog shown", dialog != null);
		return visibleTexts(dialog.getWindow().getDecorView());
	}

	/** Runs the main looper and waits for the app's background requests until all is quiet. */
	public static void idle() {
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pending.get() > 0 ? 0 : quiet + 1;
			sleep(pending.get() > 0 ? 2 : 10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Does what a user does when the next screen sends its request before it is attached (setCall,
	 * then startStackedFragment): the backend answers once the screen is attached, as the
	 * network's delay makes it on a device.
	 */
	public static void holdingBackend(Runnable action) {
		synchronized (backend.state()) {
			action.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		idle();
	}

	/** Idles until the condition holds (or fails after 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The intent of the next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for last (if any) and returns it, else returns current. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity current) {
		Intent intent;
		Activity activity = current;
		while ((intent = nextStarted()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				activity = Robolectric.buildActivity(cls, intent).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		return activity;
	}

	/** Starts the app from its launcher and follows the screens it opens. */
	public static Activity launch() {
		Activity splash = Robolectric.buildActivity(com.dramelio.ihm.connection.SplashScreen.class).setup().get();
		idle();
		return follow(splash);
	}

	/** Clicks a view the way a tap does, then lets the app work. */
	public static void click(View view) {
		assertTrue("not clickable: " + view, view.performClick() || view.isEnabled());
		idle();
	}

	/** The texts a user reads on a screen, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}
}
