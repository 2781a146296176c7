/*
 * Drives the sketch over a real pseudo-terminal from Meter and checks serial handling from end to
 * end. Connecting scans the listed ports until the meter answers; only frames received while
 * recording become rows, and malformed lines are dropped. Alarm changes are checked through the
 * background colour and the tone lines printed to System.out. A silent meter with a shortened
 * PORT_TIMEOUT must end in "NO DEVICES FOUND" with no port left open, which holdsAPort() verifies
 * through Linux's /proc/self/fd.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import controlP5.Peek;
import processing.serial.Serial;

class SerialTest {
	@TempDir
	File dir;

	@Test
	void connectFindsTheMeterAndRecordsItsFrames() throws Exception {
		try (Meter meter = new Meter(dir)) {
			TestSketch s = TestSketch.start(dir);
			// Clicks CONNECT; Meter keeps sending frames until the sketch reports itself
			// connected.
			meter.connect(s, s.sideBarX + 40, s.sideBarY - 5);
			// infoStr names the last port tried, which is the meter's.
			assertEquals("TRYING " + Meter.PORT, s.infoStr);
			assertEquals("connected to \n" + Meter.PORT, Peek.caption(s.portStatusLabel));
			meter.send(Meter.frame("42.5", 0));
			s.frame();
			// Connected but not yet recording, so the frame adds no row.
			assertEquals(0, s.dataPoints.getRowCount());

			s.click(s.sideBarX + 40, s.sideBarY + 37);
			String[][] frames = { { "42.5", "0" }, { "7.5", "2" }, { "3.25", "3" } };
			for (int i = 0; i < 3; i++) {
				String value = frames[i][0];
				meter.send("hello");
				// Before each good frame come a plain line and an AAA..BBB frame with too few
				// fields; only the good frame adds a row, giving 3 rows in all.
				meter.send("AAARD-10,1,2BBB");
				meter.send(Meter.frame(value, Integer.parseInt(frames[i][1])));
				TestSketch.until(() -> value.equals(s.dataValue));
				// Streams 0, 2 and 3 give active streams 0, 1 and 2: stream n maps to index n - 1,
				// except 0, which maps to 0.
				assertEquals(i, s.activeDataStream);
			}
			assertEquals(3, s.dataPoints.getRowCount());

			s.click(s.sideBarX + 40, s.sideBarY + 67);
			meter.send(Meter.frame("1.0", 0));
			s.frame();
			// After STOP RECORDING a frame adds no row.
			assertEquals(3, s.dataPoints.getRowCount());
			s.close();
		}
	}

	@Test
	void alarmColoursAndTone() throws Exception {
		// The real System.out is kept and restored in finally, so an assertion that fails does not
		// leave output captured for other tests.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		TestSketch s = TestSketch.start(dir);
		s.redVals[0] = 50;
		s.yellowVals[0] = 30;
		// Auto-flush, so every line the sketch prints reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			s.call(() -> {
				s.startr(0);
				s.parse(Meter.frame("40", 0));
				assertEquals(s.color(200, 200, 20), s.backgroundColor);
				s.parse(Meter.frame("60", 0));
				assertEquals(s.color(200, 20, 20), s.backgroundColor);
				// 70 keeps the red state, so no second "tone on" is printed; 20 falls below
				// yellow, turns green and prints "tone off", which leaves exactly two tone lines.
				s.parse(Meter.frame("70", 0));
				s.parse(Meter.frame("20", 0));
				assertEquals(s.color(20, 200, 20), s.backgroundColor);
			});
		} finally {
			System.setOut(out);
		}
		String[] tones = printed.toString().lines().filter(l -> l.startsWith("tone")).toArray(String[]::new);
		assertEquals("tone on 880.0 Hz", tones[0]);
		assertEquals("tone off", tones[1]);
		assertEquals(2, tones.length);
		s.close();
	}

	/**
	 * Whether this process has a listed serial port open.
	 */
	static boolean holdsAPort() throws IOException {
		// Canonical paths resolve links such as PORT to the pty device they point at, which is
		// also what the fd links in /proc/self/fd resolve to.
		List<String> ports = new ArrayList<String>();
		for (String port : Serial.list()) {
			ports.add(new File(port).getCanonicalPath());
		}
		// Each entry is a link to a file this process has open; the path exists only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (ports.contains(fd.getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}

	@Test
	void noAnswerEndsInNoDevicesFound() throws Exception {
		// PORT_TIMEOUT is static and shared by every sketch, so it is shortened only for this test
		// and restored in finally.
		int timeout = Monitoring_Macos.PORT_TIMEOUT;
		Monitoring_Macos.PORT_TIMEOUT = 300;
		// The meter sends nothing, so every port's wait ends in the timeout.
		try (Meter silent = new Meter(dir)) {
			TestSketch s = TestSketch.start(dir);
			s.click(s.sideBarX + 40, s.sideBarY - 5);
			TestSketch.until(() -> s.messages.contains("NO DEVICES FOUND"));
			assertFalse(s.connected);
			// Apart from the final message, only per-port connection errors are allowed.
			assertTrue(s.messages.stream().allMatch(m -> m.equals("NO DEVICES FOUND") || m.startsWith("Error connecting to")), s.messages.toString());
			assertEquals("NOT CONNECTED", Peek.caption(s.portStatusLabel));
			// Each port tried during the scan must have been closed again.
			assertFalse(holdsAPort());
			s.close();
		} finally {
			Monitoring_Macos.PORT_TIMEOUT = timeout;
		}
	}
}
