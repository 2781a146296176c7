/*
 * Runs the sketch in its default GRAPH_SIMPLE layout, a 1200 by 750 window, and checks it through
 * its controls. Tests act as a user would, with clicks, keys and wheel or drag events from
 * TestSketch; a few call handlers such as startr() and bar() directly inside call(), on the
 * sketch's thread. They cover the controls drawn at start, recording of test frames, the settings
 * form and its "set" file, graph scaling and scrolling, the shared bar scale, CSV export and
 * import, and the table saved on exit. Several tests start a second sketch in the same folder to
 * check what the first one left on disk.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import controlP5.Textfield;
import processing.event.MouseEvent;

class MainWindowTest {
	/**
	 * New per test; the second sketch in a test shares it to read the first one's files.
	 */
	@TempDir
	File dir;

	@Test
	void startOpensTheWindowWithItsControls() throws Exception {
		TestSketch s = TestSketch.start(dir);
		assertEquals(1200, s.width);
		assertEquals(750, s.height);
		for (String name : new String[] { "bar", "connect", "startr", "stopr", "export", "load", "exitbtn", "settingsbtn", "portStatus" }) {
			assertNotNull(s.cp5.getController(name), name);
		}
		int[] graph = new int[1];
		// The pixel is read on the sketch's thread; an empty graph shows as grey 10.
		s.call(() -> graph[0] = s.get(s.graphX + 500, s.graphY + 140));
		assertEquals(s.color(10), graph[0]);
		s.close();
	}

	@Test
	void testFramesWhileRecording() throws Exception {
		TestSketch s = TestSketch.start(dir);
		// Before recording starts, a test frame adds no row.
		s.type('t');
		assertEquals(0, s.dataPoints.getRowCount());
		s.click(s.sideBarX + 40, s.sideBarY + 37);
		s.type('t');
		// Column 10 is the frame's last field, the stream: 't' sends stream 0, whose value appears
		// in data1, and 'u' sends stream 2, whose value appears in data2.
		assertEquals("0", s.dataPoints.getString(0, 10));
		assertEquals(s.dataPoints.getString(0, "data1"), s.dataValue);
		s.type('u');
		assertEquals("2", s.dataPoints.getString(1, 10));
		assertEquals(s.dataPoints.getString(1, "data2"), s.dataValue);
		// START RECORDING is locked now: a second click does not start the count again
		s.click(s.sideBarX + 40, s.sideBarY + 37);
		assertEquals(2, s.packetCount);
		// STOP RECORDING; the 't' frame after it adds no row.
		s.click(s.sideBarX + 40, s.sideBarY + 67);
		s.type('t');
		assertEquals(2, s.dataPoints.getRowCount());
		s.close();
	}

	@Test
	void settingsFormSavesLoadsAndCancels() throws Exception {
		TestSketch s = TestSketch.start(dir);
		s.click(s.sideBarX + 10, 380);
		// Opening the form hides the main controls until it is saved or cancelled.
		assertFalse(s.cp5.isVisible());
		Textfield red = s.settingsUI.get(Textfield.class, "data1red");
		Textfield yellow = s.settingsUI.get(Textfield.class, "data1yellow");
		s.call(() -> {
			// The comma in "12,5" is read as a decimal point, giving 12.5; "abc" is not a number,
			// so data1's yellow value falls back to 100.
			red.setText("12,5");
			yellow.setText("abc");
		});
		// The click point that ticks the database box on the database tab falls on the form's
		// first tab here; after saving, soundEnable is false.
		s.click(s.settingsX + 260, 460);
		s.click(s.width / 2 - 60, s.simpleH - 140);
		assertTrue(s.cp5.isVisible());
		assertEquals(12.5f, s.redVals[0]);
		assertEquals(100f, s.yellowVals[0]);
		// Saving writes the parsed value back to the field, so "12,5" now reads "12.5".
		assertEquals("12.5", red.getText());
		assertFalse(s.soundEnable);
		// Settings are stored in the file "set" in the sketch folder as KEY=value pairs, each
		// ended by a semicolon.
		List<String> set = Files.readAllLines(new File(dir, "set").toPath());
		assertTrue(set.get(0).startsWith("DATA1R=12.5;DATA1Y=100.0;"), set.get(0));
		assertTrue(set.get(0).endsWith("SOUND=false;"), set.get(0));

		s.click(s.sideBarX + 10, 380);
		s.call(() -> red.setText("7"));
		// Cancel restores both the field and the value in use to 12.5.
		s.click(s.width / 2 + 60, s.simpleH - 140);
		assertEquals("12.5", red.getText());
		assertEquals(12.5f, s.redVals[0]);
		s.close();

		// A new sketch in the same folder reads "set" at start.
		TestSketch next = TestSketch.start(dir);
		assertEquals(12.5f, next.redVals[0]);
		assertEquals("12.5", next.settingsUI.get(Textfield.class, "data1red").getText());
		assertFalse(next.soundEnable);
		next.close();
	}

	@Test
	void graphScaleWheelAndDrag() throws Exception {
		TestSketch s = TestSketch.start(dir);
		s.call(() -> {
			// startr is the handler of the START RECORDING button; thirty frames follow with data1
			// values 0.0 to 29.0.
			s.startr(0);
			for (int i = 0; i < 30; i++) {
				s.parse(Meter.frame(i + ".0", 0));
			}
		});
		// The fifth item of the bottom bar selects 50 bars; the first item, used further down,
		// selects 1000.
		s.click(s.bottomBarX + 60 + 88 * 4 + 40, s.bottomBarY - 6);
		assertEquals(50, s.numBars);
		float x = s.graphX + 500, y = s.graphY + 150;
		s.mouse(MouseEvent.WHEEL, x, y, 1);
		assertEquals(1, s.graphPos);
		s.mouse(MouseEvent.WHEEL, x, y, -1);
		assertEquals(0, s.graphPos);
		s.click(s.bottomBarX + 60 + 40, s.bottomBarY - 6);
		assertEquals(1000, s.numBars);
		// At 1000 bars, one wheel step moves graphPos by 10, where at 50 bars it moved by 1.
		s.mouse(MouseEvent.WHEEL, x, y, 1);
		assertEquals(10, s.graphPos);
		s.mouse(MouseEvent.WHEEL, x, y, 3);
		assertEquals(30, s.graphPos);
		// The MOVE places the mouse at x first, so the DRAG is measured as 25 px to the left and
		// takes graphPos from 30 to 25.
		s.mouse(MouseEvent.MOVE, x, y, 0);
		s.mouse(MouseEvent.DRAG, x - 25, y, 0);
		assertEquals(25, s.graphPos);
		s.close();
	}

	@Test
	void barsOfEachStreamShareOneScale() throws Exception {
		TestSketch s = TestSketch.start(dir);
		s.call(() -> {
			// bar(4) is the bottom bar's handler for its fifth item, which gives 50 bars.
			s.bar(4);
			s.startr(0);
			s.parse(Meter.frame("10", 0));
			// The value 500 goes to data2 on stream 2, next to data1's 10 on stream 0.
			s.parse(Meter.frame("500", 2));
		});
		s.frame();
		int[] bars = new int[2];
		// Sampled 15 px below the graph's middle: x - 10 hits the newest bar and x - 30 the one
		// before it.
		int x = s.graphX + s.graphW, y = s.graphY + s.graphH / 2 + 15;
		s.call(() -> {
			bars[0] = s.get(x - 10, y);
			bars[1] = s.get(x - 30, y);
		});
		// data2's 500 fills the graph; data1's 10 stays low on the same scale
		assertEquals(s.color(250, 20, 20), bars[0]);
		assertEquals(s.color(10), bars[1]);
		s.close();
	}

	@Test
	void exportImportAndFileNotFound() throws Exception {
		TestSketch s = TestSketch.start(dir);
		s.call(() -> {
			s.startr(0);
			s.parse(Meter.frame("42.5", 0));
			s.parse(Meter.frame("7.5", 2));
		});
		// A null file, as a cancelled save dialog would give, writes nothing and shows no message.
		s.saveData(null);
		assertTrue(s.messages.isEmpty());
		s.saveData(new File(dir, "export"));
		assertEquals(List.of("Saved as export"), s.messages);
		List<String> csv = Files.readAllLines(new File(dir, "export.csv").toPath());
		// A header line followed by the two recorded rows.
		assertEquals(3, csv.size());
		assertTrue(csv.get(0).startsWith("name,id,version,timestamp,data1"), csv.get(0));

		TestSketch other = TestSketch.start(dir);
		other.loadData(new File(dir, "export.csv"));
		// The other sketch loads the file the first one wrote, into rows of its own.
		assertEquals(2, other.dataPoints.getRowCount());
		assertEquals("42.5", other.dataPoints.getString(0, "data1"));
		other.loadData(new File(dir, "missing.csv"));
		// A file that does not exist is reported by a message rather than an exception.
		assertEquals(List.of("File not found!"), other.messages);
		other.close();
		s.close();
	}

	@Test
	void exitSavesTheTable() throws Exception {
		TestSketch s = TestSketch.start(dir);
		s.call(() -> {
			s.startr(0);
			s.parse(Meter.frame("42.5", 0));
		});
		// EXIT. TestSketch overrides exitActual(), so the JVM stays up, and table.csv is awaited
		// because it may be written after the click has been handled.
		s.click(s.sideBarX + 40, s.sideBarY + 237);
		TestSketch.until(() -> new File(dir, "table.csv").exists());
		List<String> csv = Files.readAllLines(new File(dir, "table.csv").toPath());
		// A header plus the single recorded row.
		assertEquals(2, csv.size());
		s.close();
	}
}
