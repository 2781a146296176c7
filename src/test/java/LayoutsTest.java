/*
 * Starts the sketch in each other window layout and checks what that layout adds. SMALL counts
 * frames but keeps no rows. SIMPLE connects to a socat Meter through its own CONNECT button and
 * colours its background from the data1 thresholds. GRAPH opens a table window beside the sketch,
 * takes alarm caps from text fields, and saves and reloads rows as CSV.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import controlP5.Peek;
import controlP5.Textfield;

class LayoutsTest {
	/**
	 * A new folder per test, used as the sketch path.
	 */
	@TempDir
	File dir;

	@Test
	void smallCountsTheFramesReceived() throws Exception {
		TestSketch s = TestSketch.start(dir, Monitoring_Macos.Interface.SMALL);
		assertEquals(480, s.width);
		assertEquals(320, s.height);
		for (String name : new String[] { "startr", "stopr", "connect", "exitbtn", "IP", "portStatus" }) {
			assertNotNull(s.cp5.getController(name), name);
		}
		// After this click the two test frames below are counted in packetCount, yet dataPoints
		// stays empty, so the SMALL layout only counts frames.
		s.click(s.smallSideX + 40, s.smallSideY - 3);
		s.type('t');
		s.type('u');
		assertEquals(2, s.packetCount);
		assertEquals(0, s.dataPoints.getRowCount());
		s.close();
	}

	@Test
	void simpleConnectsRecordsAlarmsAndDisconnects() throws Exception {
		// The try-with-resources stops socat even when an assertion fails, so the next test can
		// link PORT again.
		try (Meter meter = new Meter(dir)) {
			TestSketch s = TestSketch.start(dir, Monitoring_Macos.Interface.SIMPLE);
			assertEquals("IP:" + s.LOCAL_IP, Peek.caption(s.cp5.getController("IP")));
			// With yellow at 30 and red at 50, the value 40 falls between them and shows as yellow
			// (200,200,20); 60 is above red and shows as red (200,20,20).
			s.yellowVals[0] = 30;
			s.redVals[0] = 50;
			meter.connect(s, s.simpleX + 10, s.simpleY + 10);
			assertEquals("DISCONNECT", Peek.caption(s.cp5.getController("connect")));
			assertTrue(s.ON);
			int[] corner = new int[1];
			String[][] steps = { { "40", "200,200,20" }, { "60", "200,20,20" } };
			for (String[] step : steps) {
				meter.send(Meter.frame(step[0], 0));
				// Serial input arrives on another thread, so the test waits until the value is
				// parsed before it reads a pixel.
				TestSketch.until(() -> step[0].equals(s.dataValue));
				// Pixel (5,5) shows the background; it is read on the sketch's thread so that the
				// frame is complete.
				s.call(() -> corner[0] = s.get(5, 5));
				// Processing's static split and parseInt turn "200,20,20" into {200, 20, 20}.
				int[] rgb = Monitoring_Macos.parseInt(Monitoring_Macos.split(step[1], ','));
				assertEquals(s.color(rgb[0], rgb[1], rgb[2]), corner[0]);
			}
			assertEquals("RD-10", s.deviceName);
			// draw() leaves no style pushed
			s.call(() -> assertThrows(RuntimeException.class, s::popStyle));

			// A second click on the same button disconnects.
			s.click(s.simpleX + 10, s.simpleY + 10);
			assertEquals("CONNECT", Peek.caption(s.cp5.getController("connect")));
			assertFalse(s.connected);
			int rows = s.dataPoints.getRowCount();
			meter.send(Meter.frame("1.0", 0));
			s.frame();
			// A frame that arrives after disconnecting adds no row.
			assertEquals(rows, s.dataPoints.getRowCount());
			s.close();
		}
	}

	@Test
	void graphTableWindowCapsAndImport() throws Exception {
		TestSketch s = TestSketch.start(dir, Monitoring_Macos.Interface.GRAPH);
		s.frame();
		// The table window opens 50 px to the right of the sketch window.
		assertEquals(s.sketchframe.getX() + 50, s.tableFrame.getX());
		s.click(s.sideBarX + 40, s.sideBarY + 37);
		s.type('t');
		s.type('u');
		assertEquals(2, s.jtable.getRowCount());
		// Column 1 of the table holds the device name.
		assertEquals("RD-10", s.jtable.getValueAt(1, 1));

		s.call(() -> {
			s.cp5.get(Textfield.class, "cap 1").setText("30");
			// "abc" is not a number, so cap 2 falls back to 100 when the caps are applied.
			s.cp5.get(Textfield.class, "cap 2").setText("abc");
		});
		// Applies the cap fields; data1's red cap becomes 30, so the value 40 below exceeds it and
		// beeps.
		s.click(s.sideBarX + 40, s.sideBarY + 472);
		assertEquals(30f, s.redVals[0]);
		assertEquals(100f, s.redVals[1]);
		s.call(() -> s.parse(Meter.frame("40", 0)));
		assertTrue(s.beep);

		// saveData appends ".csv", so this writes rows.csv with the three rows held at this point.
		s.saveData(new File(dir, "rows"));
		s.call(() -> s.parse(Meter.frame("1", 0)));
		s.loadData(new File(dir, "rows.csv"));
		// A fourth row is parsed after saving, but loading leaves 3 rows, so loadData replaces the
		// table rather than appending to it.
		assertEquals(3, s.jtable.getRowCount());
		s.close();
	}
}
