/*
 * The start command: runs MainActivity on the device stand-in under Robolectric at about 60 frames
 * a second and takes lines on standard input: tap X Y, back, wait S, quit. It prints the app's log,
 * each activity the app starts and each toast, and after each command the screen and the gold.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class App {
	static final String END = "quit";
	int toasts;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(App.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine())
					lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();
		Device device = new Device();
		report();
		while (!device.activity.isDestroyed()) {
			String line = lines.poll();
			if (line == null) {
				device.frame();
				news();
				continue;
			}
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
				case "tap":
					device.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
					break;
				case "back":
					device.back();
					break;
				case "wait":
					device.waitSeconds(Double.parseDouble(words[1]));
					break;
				case END:
					return;
				default:
					System.out.println("commands: tap X Y, back, wait S, quit");
				}
			} catch (RuntimeException e) {
				System.out.println("bad command: " + line);
			}
			report();
		}
		System.out.println("the app finished");
	}

	void news() {
		for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
			System.out.println("started activity: " + intent);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	void report() {
		news();
		System.out.println("screen: " + Device.screen() + " gold: " + Device.gold());
	}
}
