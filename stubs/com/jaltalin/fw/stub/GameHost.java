package com.jaltalin.fw.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jaltalin.fw.R;
import com.jaltalin.fw.duel.FighterWingDuelActivity;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.Menu;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.widget.BottomTextViewController;
import com.jaltalin.fw.widget.FlapBarController;
import com.jaltalin.fw.widget.FlightMessagesTextViewController;
import com.jaltalin.fw.widget.GameTextInputController;
import com.jaltalin.fw.widget.GearBarController;
import com.jaltalin.fw.widget.MessagesTextViewController;
import com.jaltalin.fw.widget.ScoreMessagesTextViewController;
import com.jaltalin.fw.widget.StickSensitivityBarsController;
import com.jaltalin.fw.widget.TrimBarsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Stand-in for the device that hosts the game: Robolectric builds the launcher activity, and this
 * class plays the GL thread (surface, frames with the stand-in GL) and the touch screen. Run as
 * the start command, it starts the game and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	public ActivityController<FighterWingDuelActivity> controller;
	public FighterWingDuelActivity activity;
	public FwGame game;
	public final StubGL10 gl = new StubGL10();

	/**
	 * Builds the launcher and hands its renderer the surface.
	 */
	public static GameHost start() {
		newProcess();
		GameHost host = new GameHost();
		// a device always has an ANDROID_ID (the launcher reads it as Shared.deviceId)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "host");
		// and an ordinary device's free memory, 1 GB
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		host.controller = Robolectric.buildActivity(FighterWingDuelActivity.class).setup();
		host.activity = host.controller.get();
		host.game = Shared.game;
		host.game.onSurfaceCreated(host.gl, null);
		host.game.onSurfaceChanged(host.gl, WIDTH, HEIGHT);
		return host;
	}

	/**
	 * A device starts each app in a new process; the host runs them in one, so it clears the
	 * overlay widgets' static view state that a new process would not have.
	 */
	static void newProcess() {
		for (Class<?> c : new Class<?>[] { BottomTextViewController.class, FlapBarController.class,
				FlightMessagesTextViewController.class, GameTextInputController.class, GearBarController.class,
				MessagesTextViewController.class, ScoreMessagesTextViewController.class,
				StickSensitivityBarsController.class, TrimBarsController.class }) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isFinal(mod)) {
					continue;
				}
				try {
					f.setAccessible(true);
					if (f.getType() == boolean.class) {
						f.setBoolean(null, false);
					} else if (!f.getType().isPrimitive() && f.getType() != String.class) {
						f.set(null, null);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/** A device's display refresh, 1/60 s. */
	public static final long REFRESH_NANOS = 1000000000L / 60;
	private long lastFrame;

	/**
	 * Draws n frames, each followed by the work they posted to the main thread. As a device's GL
	 * thread, it draws no sooner than one display refresh after the last frame.
	 */
	public GameHost frames(int n) {
		for (int i = 0; i < n; i++) {
			for (long wait; (wait = lastFrame + REFRESH_NANOS - System.nanoTime()) > 0;) {
				LockSupport.parkNanos(wait);
			}
			lastFrame = System.nanoTime();
			game.onDrawFrame(gl);
			idle();
		}
		return this;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		game.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// FwGame queues the touch for the GL thread, which runs it on its own; a marker queued
		// after it tells when it has been handled.
		CountDownLatch handled = new CountDownLatch(1);
		game.queueEvent(handled::countDown);
		try {
			handled.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * A tap at a screen position: down, then up.
	 */
	public GameHost tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
		return this;
	}

	/**
	 * Taps the button of the current scene's active menus that shows this text, then draws a frame.
	 */
	public GameHost press(String text) {
		Button b = button(text);
		if (b == null) {
			throw new IllegalStateException("no button " + text + " in " + sceneName());
		}
		tap(b.getPosition().x, HEIGHT - b.getPosition().y);
		return frames(1);
	}

	/**
	 * The button showing this text in the current scene's active menus, or null.
	 */
	public Button button(String text) {
		for (Button b : buttons()) {
			if (b instanceof TextButton && text.equals(((TextButton) b).getText())) {
				return b;
			}
		}
		return null;
	}

	public List<Button> buttons() {
		List<Button> found = new ArrayList<Button>();
		Object scene = game.getScenes().get(game.getCurrentScene());
		for (Object o : fieldValues(scene)) {
			collect(o, found);
		}
		return found;
	}

	private void collect(Object o, List<Button> found) {
		if (o instanceof MainMenu) {
			if (!((MainMenu) o).isActive()) {
				return;
			}
			for (Object m : fieldValues(o)) {
				collect(m, found);
			}
		} else if (o instanceof List) {
			for (Object m : (List<?>) o) {
				if (m instanceof Menu) {
					collect(m, found);
				}
			}
		} else if (o instanceof DropdownMenu) {
			found.addAll(((DropdownMenu) o).getButtons());
		}
	}

	private static List<Object> fieldValues(Object o) {
		List<Object> values = new ArrayList<Object>();
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object v = f.get(o);
					if (v != null) {
						values.add(v);
					}
				} catch (Exception e) {
				}
			}
		}
		return values;
	}

	public String sceneName() {
		return game.getScenes().get(game.getCurrentScene()).getClass().getSimpleName();
	}

	/**
	 * The text of the bottom line, or "" before it is shown.
	 */
	public String bottomLine() {
		TextView view = (TextView) activity.findViewById(R.id.BottomTextWidgetEditText);
		return view == null ? "" : view.getText().toString();
	}

	/**
	 * The start command: starts the game and prints the screen.
	 */
	@Test
	public void run() {
		GameHost host = start();
		host.frames(3);
		System.out.println("scene: " + host.sceneName());
		System.out.println("bottom line: " + host.bottomLine());
		android.content.Intent next = shadowOf(host.activity).peekNextStartedActivity();
		if (next != null) {
			System.out.println("screen on top: " + next.getComponent().getClassName());
		}
		StringBuilder buttons = new StringBuilder();
		for (Button b : host.buttons()) {
			if (b instanceof TextButton) {
				buttons.append(((TextButton) b).getText()).append(' ');
			}
		}
		System.out.println("buttons: " + buttons.toString().trim());
	}
}
