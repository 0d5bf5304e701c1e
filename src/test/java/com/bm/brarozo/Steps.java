package com.bm.brarozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.brarozo.activity.MainFrameActivity;
import com.brarozo.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/** What the tests and the start share: the stand-in server, waiting for the app's requests, moving between screens. */
public final class Steps {

	private static Backend backend;

	private Steps() {
	}

	/** The stand-in server, started once and put back to its seed data. */
	public static Backend server() {
		try {
			backend = Backend.start();
			backend.reset();
			return backend;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Until the next server(), requests to this path (such as "margin/findMarginOrderList") fail as on a network fault. */
	public static void down(String path) {
		backend.instead(path, r -> {
			throw new IOException("down");
		});
	}

	/** Requests to this path are answered again. */
	public static void up(String path) {
		backend.instead(path, null);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The "user" preferences as a successful login leaves them (the login itself has its own test). */
	public static void loggedIn(String id, String phone) {
		app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user_id", id).putString("user_phone", phone).commit();
	}

	/** The main frame as a returning user reaches it (the guide hands on at once), showing the tab of the given radio button. */
	public static MainFrameActivity mainFrame(int tab) {
		MainFrameActivity main = open(MainFrameActivity.class);
		tap(main, tab);
		return main;
	}

	/** The page of the main frame's tab that is shown. */
	public static View tabPage(MainFrameActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainframe_viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** Runs the main looper until no request or picture load is under way and nothing is due. */
	public static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			main.idle();
			boolean busy = background() || (backend != null && !backend.idle());
			sleep(10);
			quiet = busy ? 0 : quiet + 1;
		}
		main.idle();
	}

	/** Lets time pass for the app's own timers (the main looper's clock and real time both move). */
	public static void wait(int millis) {
		sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		settle();
	}

	/** True while the afinal stand-in's pool has a request or picture load queued or under way (a thread's state alone misses a waiting one). */
	private static boolean background() {
		try {
			java.lang.reflect.Field f = net.tsz.afinal.FinalHttp.class.getDeclaredField("POOL");
			f.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
			return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Creates, starts and resumes a screen as the system would for this intent, then lets its requests finish. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T a = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(new Intent(app(), cls));
	}

	/** The screen that the given one started last (null when none). */
	public static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the screen that the given one started last. */
	public static <T extends Activity> T next(Activity from) {
		Intent i = started(from);
		if (i == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		return open(i);
	}

	/** Taps a view and lets what it started finish. */
	public static void tap(View v) {
		if (!v.isClickable() || !v.isEnabled() || !v.isShown())
			throw new AssertionError("no tap reaches " + name(v));
		v.performClick();
		settle();
	}

	public static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of the view with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The app's message dialog (CustomDialog) shown last that is still open. */
	public static Dialog messageDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.public_dialog_box_textview_message) != null)
				return shown.get(i);
		throw new AssertionError("no message dialog open");
	}

	/** The message of that dialog. */
	public static String dialogMessage() {
		return text(messageDialog().getWindow().getDecorView(), R.id.public_dialog_box_textview_message);
	}

	/** A finished screen hands its result back to the one that started it, as the system does. */
	public static void back(Activity screen, Activity to) {
		if (!screen.isFinishing())
			throw new AssertionError(screen.getClass().getSimpleName() + " is still open");
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	/** Drags a pull-to-refresh view as a finger would: down reloads, up loads the next page. */
	public static void pull(View v, boolean down) {
		settle();
		drag(v, down);
		settle();
	}

	/** The finger's gesture of pull() alone: what it starts has not run yet. */
	public static void drag(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		float from = down ? 100 : 300, to = down ? 300 : 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** True while a pull-to-refresh view shows its refresh or load bar. */
	public static boolean spinning(View pull) {
		AbPullToRefreshView v = (AbPullToRefreshView) pull;
		return v.getHeaderView().isShown() || v.getFooterView().isShown();
	}

	/** Lays a view out one pixel lower without measuring it again, as a pull-to-refresh header opening above it does (a list whose data changed unannounced throws here). */
	public static void moved(View v) {
		v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
	}

	/** Lays a list out before the reload under way has answered (see moved()), then lets it answer. */
	public static void reloaded(AbsListView list) {
		moved(list);
		settle();
	}

	/** Pulls a list down from its top and lays it out before that reload has answered, then lets it answer. */
	public static void refreshLaidOut(View pull, AbsListView list) {
		list.setSelection(0);
		settle();
		drag(pull, true);
		reloaded(list);
	}

	/** The page at this URL, fetched over http as the WebView would fetch it. */
	public static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String name(View v) {
		try {
			return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	/** The shown views of a tree, one a line: class, id, text. */
	public static String describe(View v) {
		StringBuilder sb = new StringBuilder();
		describe(v, "", sb);
		return sb.toString();
	}

	private static void describe(View v, String indent, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = name(v);
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (!id.isEmpty() || !text.isEmpty())
			sb.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id).append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
	}

	/** Requests to this path wait until the gate given back opens (countDown(); 20 s at most), then get this answer (null: they fail as down() makes them); nothing may settle() while it is shut. */
	public static java.util.concurrent.CountDownLatch held(String path, Backend.Api answer) {
		java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		backend.instead(path, r -> {
			gate.await(20, TimeUnit.SECONDS);
			if (answer == null)
				throw new IOException("down");
			return answer.call(r);
		});
		return gate;
	}

	/** Opens the screen that the given one started last as next() does, but leaves its requests under way and keeps the controller that can take the screen away. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> kept(Activity from) {
		Intent i = started(from);
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user leaves the screen (it is paused, stopped and destroyed); then the gate opens and what the held request started runs. */
	public static void leave(org.robolectric.android.controller.ActivityController<? extends Activity> screen, java.util.concurrent.CountDownLatch gate) {
		screen.pause().stop().destroy();
		gate.countDown();
		settle();
	}
}
