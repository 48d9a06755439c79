package ru.lorveto.weatherwidget;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in servers of stubs/ and waiting for the app's AsyncTasks. */
class Stubs {
	/** Starts stubs/StubServers.java once per test JVM (a system property outlives Robolectric's sandboxes). */
	static synchronized void start() throws Exception {
		if (System.getProperty("stubs.started") != null) return;
		File java = new File(System.getProperty("java.home"), "bin/java");
		Process p = new ProcessBuilder(java.getPath(), "stubs/StubServers.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket web = new Socket("127.0.0.1", 80); Socket geo = new Socket("127.0.0.1", 7020)) {
				System.setProperty("stubs.started", "yes");
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stand-ins did not start");
	}

	/** Lets the screen lay itself out: spinners report a new selection on their next layout. */
	static void settle() {
		for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (tasks post their results to it). */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}
}
