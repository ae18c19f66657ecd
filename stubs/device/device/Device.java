/*
 * Stand-in for the phone under the app: a GL10 that does nothing, the GL thread's frame loop
 * (surface created, surface changed to 800x480, then a frame every ~16 ms), the touch screen and
 * the back key, and media that Robolectric can play. Tests and the start command both use it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dm.ssc.drjump.Doodle2DActivity;
import com.dm.ssc.drjump.MainActivity;
import com.doodlemobile.screen.GameScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Device {
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false
					: method.getReturnType() == int.class ? 0 : null);

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	final AndroidGraphics graphics;
	final View view;
	long lastFrame;

	/** Starts MainActivity as a phone would: create, start, resume, the surface, then focus. */
	public Device() {
		GdxNativesLoader.disableNativesLoading = true;
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		activity.setLogLevel(Application.LOG_DEBUG);
		graphics = (AndroidGraphics) Gdx.graphics;
		view = graphics.getView();
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, 800, 480);
		controller.windowFocusChanged(true);
		idle();
	}

	/** Draws one frame on this thread and runs what the UI thread has queued. */
	public void frame() {
		long wait = lastFrame + 16 - System.currentTimeMillis();
		try {
			if (wait > 0)
				Thread.sleep(wait);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		lastFrame = System.currentTimeMillis();
		graphics.onDrawFrame(GL);
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		if (activity.isFinishing() && !activity.isDestroyed())
			whileDrawing(() -> controller.pause().stop().destroy());
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++)
			frame();
	}

	public void waitSeconds(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end && !activity.isDestroyed())
			frame();
	}

	/** Draws frames until the screen shows stage, for at most the given seconds. */
	public boolean waitFor(int stage, double seconds) {
		return waitUntil(() -> GameScreen.stageStatu == stage, seconds);
	}

	public boolean waitUntil(BooleanSupplier condition, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			frame();
		return condition.getAsBoolean();
	}

	/** x, y in screen pixels from the top-left, as on the phone. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(8);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(8);
	}

	/** The phone going to the background: focus goes, then onPause, which waits for a frame. */
	public void pause() {
		controller.windowFocusChanged(false);
		whileDrawing(() -> controller.pause());
	}

	public void resume() {
		controller.resume();
		controller.windowFocusChanged(true);
		frames(2);
	}

	/** Runs a lifecycle step while another thread draws frames, as the GL thread would. */
	void whileDrawing(Runnable step) {
		AtomicBoolean done = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!done.get()) {
				graphics.onDrawFrame(GL);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		glThread.start();
		step.run();
		done.set(true);
		try {
			glThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The name of the GameScreen.STAGE_ constant equal to stageStatu. */
	public static String screen() {
		for (Field field : GameScreen.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				if (field.getName().startsWith("STAGE_") && Modifier.isStatic(field.getModifiers())
						&& field.getInt(null) == GameScreen.stageStatu)
					return field.getName();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return String.valueOf(GameScreen.stageStatu);
	}

	public static int gold() {
		return Doodle2DActivity._instance.gold;
	}
}
