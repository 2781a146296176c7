/*
 * Runs the sketch against a live MariaDB and checks the tables that recording fills. The helper
 * sql() reads back through its own JDBC connection, made with the default settings, so the checks
 * do not depend on what the form changed. Each test drives the settings form the same way: tick()
 * opens it and enables database writing, form() edits fields, save() applies them, and start()
 * begins recording. Test frames then come from the 't' and 'u' keys or from parse(). Each test
 * drops the tables it made, so a run leaves the schema as it found it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import controlP5.Textfield;

/**
 * Needs MariaDB on this machine with schema.sql loaded and the sketch's default user, as the
 * README says.
 */
class DatabaseTest {
	/**
	 * JUnit gives each test a new empty folder, which serves as the sketch path, so saved settings
	 * never carry over between tests.
	 */
	@TempDir
	File dir;

	/**
	 * The sketch's default database settings, as a new sketch has them.
	 */
	static final Monitoring_Macos DEFAULTS = new Monitoring_Macos();

	/**
	 * Runs sql as the sketch's default user; gives the first column of its rows.
	 */
	static List<String> sql(String sql) throws Exception {
		// Uses the defaults, not the sketch's fields, so a wrong password typed into the form
		// cannot change where the checks read.
		Monitoring_Macos d = DEFAULTS;
		List<String> rows = new ArrayList<String>();
		// The try-with-resources closes the statement and the connection even when the query
		// throws, which keeps repeated calls from leaking connections.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://" + d.dbHost + ":" + d.dbPort + "/" + d.dbName, d.dbUser, d.dbPass);
				Statement st = c.createStatement()) {
			// execute() is true only when the statement yields a result set; create and drop yield
			// none, so sql() returns an empty list for them.
			if (st.execute(sql)) {
				for (ResultSet r = st.getResultSet(); r.next();) {
					// Only column 1 is kept; checks that need several columns join them into one
					// with concat_ws.
					rows.add(r.getString(1));
				}
			}
		}
		return rows;
	}

	static void form(TestSketch s, String field, String text) throws Exception {
		// The text is set through call(), on the sketch's thread, so it is in the field before
		// save() reads the form.
		s.call(() -> s.settingsUI.get(Textfield.class, field).setText(text));
	}

	/**
	 * Opens the gear's form on its database tab and ticks "Write to MySQL database".
	 */
	static void tick(TestSketch s) throws Exception {
		s.click(s.sideBarX + 10, 380);
		// y 8 lies in the tab row, which the controlP5 stub lays out along y 0 to 18 once more
		// than the default and global tabs exist; this click selects the database tab.
		s.click(100, 8);
		s.click(s.settingsX + 260, 460);
	}

	static void start(TestSketch s) throws Exception {
		// START RECORDING in the sidebar.
		s.click(s.sideBarX + 40, s.sideBarY + 37);
	}

	static void save(TestSketch s) throws Exception {
		// The form's save button sits 60 px left of centre; cancel is the same distance to the
		// right.
		s.click(s.width / 2 - 60, s.simpleH - 140);
	}

	@Test
	void recordingWritesEachFrameToTheSessionAndLiveTables() throws Exception {
		TestSketch s = TestSketch.start(dir);
		tick(s);
		save(s);
		start(s);
		// Each recording session writes to a new table whose name begins with "data".
		assertTrue(s.newtable.startsWith("data"), s.newtable);
		assertEquals(List.of(), sql("select id from envdata"));
		s.type('t');
		s.type('u');
		// Fields after AAA map as name O'Re\x, Device_ID 1, EEPROM 2, a fourth field 3 that no
		// checked column holds, then data1 to data7 as 1,2,3,4,5,6,0; the quote and backslash must
		// reach the table unchanged.
		s.call(() -> s.parse("AAAO'Re\\x,1,2,3,1,2,3,4,5,6,0BBB"));
		// Three rows: one each for the 't' and 'u' test frames and one for the parsed frame.
		assertEquals(List.of("1", "2", "3"), sql("select id from " + s.newtable + " order by id"));
		assertEquals(List.of("RD-10", "RD-10", "O'Re\\x"), sql("select Device_Name from envdata order by id"));
		assertEquals(List.of("O'Re\\x,1,2,1,2,3,4,5,6,0"), sql("select concat_ws(',', Device_Name, Device_ID, EEPROM, data1, data2, data3, data4, data5, data6, data7) from " + s.newtable + " where id = 3"));
		sql("drop table " + s.newtable);
		s.close();
	}

	@Test
	void theFormsTableNameAndPasswordAreTheOnesUsed() throws Exception {
		// "if not exists" lets a copy of envdata's structure left behind by an interrupted run be
		// reused rather than fail the test.
		sql("create table if not exists envlive like envdata");
		// A snapshot of envdata, so the test can show that frames went only to the table named on
		// the form.
		List<String> live = sql("select id from envdata");
		TestSketch s = TestSketch.start(dir);
		tick(s);
		form(s, "tableName", "envlive");
		save(s);
		start(s);
		s.type('t');
		assertEquals(List.of("RD-10"), sql("select Device_Name from envlive"));
		assertEquals(live, sql("select id from envdata"));
		sql("drop table " + s.newtable);

		// STOP RECORDING, then the gear again, so the form opens with the settings already saved.
		s.click(s.sideBarX + 40, s.sideBarY + 67);
		s.click(s.sideBarX + 10, 380);
		form(s, "dbPass", "wrong");
		save(s);
		start(s);
		// With the wrong password, start reports exactly one message.
		assertEquals(List.of("Can't connect to DB"), s.messages);
		s.type('t');
		// envlive still holds only its first row, so the frame sent after the failed connection
		// wrote nothing.
		assertEquals(List.of("RD-10"), sql("select Device_Name from envlive"));
		s.close();
		// Dropped only after close(), once the sketch can no longer write to it.
		sql("drop table envlive");
	}

	@Test
	void cancelLeavesTheDatabaseSettingsInForce() throws Exception {
		TestSketch s = TestSketch.start(dir);
		tick(s);
		form(s, "dbPass", "wrong");
		// Cancel discards the ticked box and the wrong password.
		s.click(s.width / 2 + 60, s.simpleH - 140);
		s.click(s.sideBarX + 10, 380);
		// Reopening and saving unchanged shows that cancel also reset the form itself: saving
		// again keeps writing off and the default password.
		save(s);
		assertFalse(s.msqlEnable);
		assertEquals(DEFAULTS.dbPass, s.dbPass);
		s.close();
	}
}
