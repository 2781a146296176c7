import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * The sketch started with the arguments main() gives PApplet, in a folder of its own; its
 * message boxes are recorded instead of shown and the test JVM stays up at exit.
 */
public class TestSketch extends Monitoring_Macos {
	final List<String> messages = new CopyOnWriteArrayList<String>();
	final ConcurrentLinkedQueue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<FutureTask<?>>();

	TestSketch(Interface layout) {
		currentInterface = layout;
	}

	static TestSketch start(File dir) {
		return start(dir, Interface.GRAPH_SIMPLE);
	}

	static TestSketch start(File dir, Interface layout) {
		TestSketch s = new TestSketch(layout);
		PApplet.runSketch(new String[] { "--sketch-path=" + dir, "Monitoring_Macos" }, s);
		until(() -> s.frameCount > 2);
		return s;
	}

	public void errorMsg(String str) {
		messages.add(str);
	}

	public void userMsg(String str) {
		messages.add(str);
	}

	public void exitActual() {
	}

	public void draw() {
		super.draw();
		for (int n = tasks.size(); n > 0; n--) {
			tasks.poll().run();
		}
	}

	/**
	 * Runs r on the sketch's own thread, where its controls call their handlers.
	 */
	void call(Runnable r) throws Exception {
		FutureTask<Void> t = new FutureTask<Void>(r, null);
		tasks.add(t);
		until(() -> t.isDone() || finished);
		if (t.isDone()) {
			t.get();
		}
	}

	void click(float x, float y) throws Exception {
		postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, (int) x, (int) y, LEFT, 1));
		postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, (int) x, (int) y, LEFT, 1));
		frame();
	}

	void mouse(int action, float x, float y, int count) throws Exception {
		postEvent(new MouseEvent(null, 0, action, 0, (int) x, (int) y, LEFT, count));
		frame();
	}

	void type(char k) throws Exception {
		postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, k));
		frame();
	}

	/**
	 * Waits for a whole frame, so that events posted before are handled.
	 */
	void frame() throws Exception {
		call(() -> {});
		call(() -> {});
	}

	void close() throws Exception {
		if (!finished) {
			exit();
		}
		until(() -> getSurface().isStopped());
		getSurface().setVisible(false);
	}

	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			pause(50);
		}
	}

	static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
