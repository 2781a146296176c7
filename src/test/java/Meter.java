import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The field meter, played by a socat pseudo-terminal pair: one end is linked as PORT, where jssc
 * lists it, and the test writes the meter's lines to the other.
 */
class Meter implements AutoCloseable {
	static final String PORT = "/dev/ttyUSB9";
	final Process socat;
	final FileOutputStream out;

	Meter(File dir) throws IOException {
		File end = new File(dir, "meter");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + end).inheritIO().start();
		TestSketch.until(() -> end.exists() && new File(PORT).exists());
		out = new FileOutputStream(end);
	}

	static String frame(String value, int stream) {
		String[] data = { "0", "0", "0" };
		data[stream == 0 ? 0 : stream - 1] = value;
		return "AAARD-10,88555550525125512939,1.1.068,2018/10/30 13:10:44," + String.join(",", data) + ",370,0,4.1," + stream + "BBB";
	}

	void send(String line) throws IOException {
		out.write((line + "\n").getBytes());
		out.flush();
	}

	/**
	 * Connects the sketch through its CONNECT button, the meter sending until it is found.
	 */
	void connect(TestSketch s, float x, float y) throws Exception {
		s.click(x, y);
		TestSketch.until(() -> {
			try {
				send(frame("1.0", 0));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return s.connected;
		});
	}

	public void close() throws Exception {
		out.close();
		socat.destroy();
		socat.waitFor();
		TestSketch.until(() -> !new File(PORT).exists());
	}
}
