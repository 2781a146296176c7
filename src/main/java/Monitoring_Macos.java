/*
 * Runs a Processing sketch that finds a measuring device on a serial port and reads its framed,
 * comma-separated packets. It shows the selected reading as a large number with units, a
 * colour-coded background, an optional alarm tone and, in the graph layouts, a scrollable bar
 * graph. currentInterface fixes the window size, the controls createGUI builds and the branch draw
 * takes. ControlP5 routes each control's events to the sketch method of the same name, so connect,
 * startr, save and the rest are entry points, not internal calls. After a connect click, each draw
 * frame calls findPort until a port yields a framed line; serialEvent then hands lines to parse
 * while ON is set, and parse shares its results with draw through dataValue, deviceName,
 * activeDataStream and backgroundColor, appends to dataPoints and, when enabled, inserts into
 * MySQL tables made by newtable.
 */
import controlP5.Button;
import controlP5.ButtonBar;
import controlP5.CheckBox;
import controlP5.ControlP5;
import controlP5.Controller;
import controlP5.Label;
import controlP5.Tab;
import controlP5.Textarea;
import controlP5.Textfield;
import controlP5.Textlabel;
import controlP5.Toggle;

import de.bezier.data.sql.MySQL;

import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import processing.awt.PSurfaceAWT;
import processing.core.PApplet;
import processing.core.PFont;
import processing.data.Table;
import processing.data.TableRow;
import processing.event.MouseEvent;
import processing.serial.Serial;
import processing.sound.SinOsc;

/**
 * settings() runs first and picks the window size, setup() builds the table, controls, tone and
 * database handle once, and draw() then repaints every frame.
 */
public class Monitoring_Macos extends PApplet {

	//INTERFACE TYPE
	enum Interface {
		/**
		 * SMALL is a compact 480 x 320 window with a packet counter and recording buttons; SIMPLE
		 * is the full-window reading display; GRAPH adds a Swing table window and threshold
		 * fields; GRAPH_SIMPLE shows the graph with the gear-button settings form instead.
		 */
		SMALL, SIMPLE, GRAPH,GRAPH_SIMPLE
	};

	/**
	 * Read by settings(), createGUI(), draw(), parse(), connect(), findPort() and loadData();
	 * nothing assigns it later, so only this initial value is used.
	 */
	Interface currentInterface = Interface.GRAPH_SIMPLE;


	//UI ELEMENTS
	ControlP5 cp5;
	/**
	 * Second ControlP5 instance holding only the settings form, so the form and the main controls
	 * can be hidden and shown as two groups; created only in SIMPLE and GRAPH_SIMPLE.
	 */
	ControlP5 settingsUI;
	Textarea table;
	Textlabel portStatusLabel;
	Toggle onoff;
	CheckBox soundCheckbox;
	CheckBox dbCheckbox;

	/**
	 * Number of most recent rows drawn as bars; bar(n) replaces it with one of items, and
	 * drawBarGraph divides the graph width by it, so 1000 bars over 1000 px are 1 px wide and 50
	 * bars are 20 px wide.
	 */
	int numBars = 1000;
	String[] items = { "1000", "500", "250", "125", "50" };
	String[] dataLabels = { "RF", "LF Magnetic", "LF Electric" };
	/**
	 * Resolved once when the sketch object is built; SMALL and SIMPLE show it in a label.
	 */
	String LOCAL_IP = findLanIp();
	String dataValue = "";
	String deviceName = "";
	int backgroundColor = color(20, 200, 30);

	//WINDOW SIZE
	int windowW = 1200;
	int windowH = 750;

	//GUI ELEMENT POSITIONS
	int bottomBarX = 50;
	int bottomBarY = windowH - 40;
	int sideBarX = windowW - 120;
	int sideBarY = 45;
	/**
	 * How many of the newest rows the graph skips, so 0 shows the latest data and larger values
	 * scroll back in time; the wheel and drag handlers keep it between 0 and the row count.
	 */
	int graphPos = 0;

	//SIMPLE GUI ELEMS SIZE & POSITION
	int smallSideX = 60;
	int smallSideY = 75;
	int simpleX = 150;
	int simpleY = 50;
	int simpleW = windowW - 2 * simpleX;
	int simpleH = windowH - 2 * simpleY;
	/**
	 * With the defaults simpleW is 900 and grid is 180, the column unit for the SIMPLE header
	 * boxes.
	 */
	int grid = simpleW / 5;

	int settingsW = 350;
	/**
	 * Centres the 350 px settings panel: 600 - 175 = 425.
	 */
	int settingsX = windowW / 2 - settingsW / 2;

	String dbHost = "localhost";
	String dbPort = "3306";
	String dbUser = "env_user";
	String dbPass = "DB_PASSWORD_PLACEHOLDER";
	String dbName = "env";
	String tableName = "envdata";

	/**
	 * Lower end of the graph's value axis; drawBarGraph also starts its running maximum here, so
	 * the axis reaches at least up to this value.
	 */
	static float GRAPH_MIN = 0;
	/**
	 * Baud rate for every port opened by connect and findPort.
	 */
	static int PORTSPEED = 65500;
	/**
	 * Milliseconds findPort waits on one port for a framed line before moving to the next.
	 */
	static int PORT_TIMEOUT = 8000;

	Serial dataPort;
	MySQL msql;
	Table dataPoints;
	/**
	 * Recording flag: serialEvent and the test keys pass lines to parse only while it is true;
	 * startr and a SIMPLE-mode connection set it, stopr and a SIMPLE-mode disconnect clear it.
	 */
	boolean ON = false;

	//CONNECTION
	Serial tempPort;
	/**
	 * Index into Serial.list() of the port being tried; the search starts at the last entry and
	 * counts down.
	 */
	int portID;
	long portTimer;
	boolean connected = false;
	/**
	 * Last focus state applied to tableFrame, so draw only calls setVisible when the sketch window
	 * gains or loses focus.
	 */
	boolean prevState = true;
	String connectedTo = "";
	/**
	 * Running row number shown in the first column of the Swing table; loadData restarts it at 0.
	 */
	int tableIndex = 0;
	/**
	 * True from a connect click until a framed line arrives or every port times out; draw calls
	 * findPort while it holds and connected is false.
	 */
	boolean connecting = false;
	int packetCount = 0;
	boolean msqlEnable = false;
	boolean soundEnable = true;
	/**
	 * Name of the current session's MySQL table; stays "table" until newtable() runs with MySQL
	 * enabled, and stop() also uses it as the CSV file name.
	 */
	String newtable = "table";
	/**
	 * True while the alarm tone plays, so parse starts and stops the oscillator only when the red
	 * threshold is crossed, not on every packet.
	 */
	boolean beep = false;
	/**
	 * Stream 0 until a packet selects one; no unit is drawn before a value is shown.
	 */
	int activeDataStream = 0;
	PrintWriter settingsFile;

	//TABLE & SCROLLPANE
	JFrame tableFrame;

	DefaultTableModel model = new DefaultTableModel();
	JTable jtable = new JTable(model);
	JScrollPane sp;
	JFrame sketchframe;

	/**
	 * Per-stream red thresholds, indexed like activeDataStream; loadSettings, save() and set()
	 * overwrite these defaults.
	 */
	float[] redVals = { 100, 100, 100 };
	/**
	 * Per-stream yellow thresholds; a value above this but not above red turns the background
	 * yellow.
	 */
	float[] yellowVals = { 100, 100, 100 };

	/**
	 * Scratch stream index that drawBarGraph updates per row; a row whose selector is not 0, 2 or
	 * 3 reuses the last one set, even from an earlier frame.
	 */
	int displayPointer = 0;

	int graphX = 50;
	int graphY = 350;
	int graphW = 1000;
	int graphH = 300;

	/**
	 * Legend and text field colours for the three streams, in dataLabels order.
	 */
	int[] dataColors = { color(50, 50, 250), color(250, 20, 20), color(10, 150, 5) };

	public void setup() {
		surface.setResizable(true);
		

		background(0);
		// Must run before createGUI so the settings form's fields and sound checkbox start from
		// the saved thresholds and flag.
		loadSettings();
		//CREATE NEW DATAPOINTS TABLE
		dataPoints = new Table();

		// Eleven string columns, one per packet field, so parse can copy dataset[n] into column n
		// and drawBarGraph can read data columns 4 to 6 and the selector at column 10.
		dataPoints.addColumn("name", Table.STRING);
		dataPoints.addColumn("id", Table.STRING);
		dataPoints.addColumn("version", Table.STRING);
		dataPoints.addColumn("timestamp", Table.STRING);
		for (int i = 1; i < 8; i++) {
			dataPoints.addColumn("data" + i, Table.STRING);
		}
		createGUI();
		sine = new SinOsc(this);
		textFont(createFont("Helvetica", 16));
		// Built from the defaults; SAVE in the settings form builds it anew from the form's fields.
		msql = new MySQL(this, dbHost + ":" + dbPort, dbName, dbUser, dbPass);
		// 880 Hz alarm tone; only parse and save start or stop it.
		sine.freq( 880 );

	}

	/**
	 * Repaints the layout chosen by currentInterface from the state parse leaves behind, then
	 * advances a port search if one is running.
	 */
	public void draw() {
		if (currentInterface == Interface.SMALL) {
			background(60);
			textSize(16);
			fill(200, 250, 40);
			text("received " + packetCount, smallSideX + 150, height / 4);
			textSize(12);
			noFill();
			stroke(200, 150);
			rect(smallSideX - 25, smallSideY - 25, 130, 115);
		}

		else if (currentInterface == Interface.SIMPLE) {

			pushStyle();
			background(backgroundColor);
			// A hidden cp5 means settingsbtn has opened the form, so only the white backdrop
			// behind the settingsUI controls is drawn; the three boxes line up with the threshold
			// rows at simpleY + 20 + i * 128.
			if (!cp5.isVisible()) {
				fill(240);
				rect(settingsX, simpleY, settingsW, simpleH - 150);
				for (int i = 0; i < 3; i++) {
					rect(settingsX + 20, simpleY + 20 + i * (20 + simpleH / 6), settingsW - 40, simpleH / 6);

				}
				popStyle();
			} else {
				// Built without zero padding, so single-digit months, minutes and seconds show as
				// one digit.
				String dateTime = year() + "/" + month() + "/" + day() + " " + hour() + ":" + minute() + ":" + second();
				textAlign(CENTER, CENTER);
				fill(240);
				rect(simpleX + 1.5f * grid + 10, simpleY, 1.5f * grid - 10, 86);
				rect(simpleX + 3 * grid + 10, simpleY, grid - 10, 86);
				rect(simpleX + 4 * grid + 10, simpleY, grid - 10, 86);
				rect(simpleX, simpleY + 86 + 10, simpleW, simpleH - 86);

				fill(10);
				textSize(24);

				text(dateTime, simpleX + 1.5f * grid + 10, simpleY, 1.5f * grid - 10, 86);
				

				text(deviceName, simpleX + 3 * grid + 10, simpleY, grid - 10, 86);

				textSize(140);
				String units = "";
				// Unit for the stream parse last selected: 0, 1 and 2 follow the order of
				// dataLabels.
				if (activeDataStream == 0) {
					units = "mW/m2";
				}
				if (activeDataStream == 1) {
					units = "mG";
				}
				if (activeDataStream == 2) {
					units = "V/m";
				}
				text(dataValue, simpleX, simpleY + 86 + 10, simpleW, simpleH - 86 - 20);
				// Width of the value at size 140, measured before the text size shrinks, so the
				// unit starts just right of the centred number: a 300 px value puts it at 150 +
				// 450 + 150 = 750.
				float w = textWidth(dataValue);
				textSize(72);
				if (w > 1) {
					text(units, simpleX + simpleW / 2 + w / 2, simpleY + simpleH / 2, this.textWidth(units) + 20, 100);
				}
				popStyle();
			}
		} else {

			background(60);
			if (currentInterface != Interface.GRAPH_SIMPLE) {
				// The Swing table window follows the sketch window: shown only while the sketch
				// has focus and kept 50 px right of and below its corner.
				boolean status = sketchframe.isFocused();
				if (status != prevState) {
					tableFrame.setVisible(status);
					// Flipping equals assigning status here, since this branch runs only when the
					// two differ.
					prevState = !prevState;
				}

				int x = sketchframe.getX();
				int y = sketchframe.getY();
				tableFrame.setLocation(x + 50, y + 50);
				fill(190);
				rect(sideBarX - 10, 340, 100, 200);
			}
			if (!cp5.isVisible()) {
				fill(240);
				rect(settingsX, simpleY, settingsW, simpleH - 150);
				for (int i = 0; i < 3; i++) {
					rect(settingsX + 20, simpleY + 20 + i * (20 + simpleH / 6), settingsW - 40, simpleH / 6);
				}
			} else {

				fill(190);
				rect(sideBarX - 10, 340, 86, 86);

				
				// Draws the most recent rows, offset by graphPos, below the big-number box.
				drawBarGraph(graphX, graphY, graphW, graphH, GRAPH_MIN);

				
				

				textSize(16);
				fill(200, 250, 40);
				text("SCALE", bottomBarX, bottomBarY);
				textSize(12);
				noFill();
				stroke(200, 150);
				rect(sideBarX - 25, sideBarY - 25, 130, 215);
				rect(50, 20, 1000, 300);

				fill(220);
				textAlign(CENTER, CENTER);

				textSize(140);
				String units = "";
				if (activeDataStream == 0) {
					units = "mW/m2";
				}
				if (activeDataStream == 1) {
					units = "mG";
				}
				if (activeDataStream == 2) {
					units = "V/m";
				}
				// Value centred in the 1000 x 280 box over the outline drawn above; the unit is
				// placed from its centre at x 500.
				text(dataValue, 0, 20, 1000, 280);
				float w = textWidth(dataValue);
				textSize(72);
				if (w > 1) {
					text(units, 500 + w / 2, 130, this.textWidth(units) + 20, 100);
				}

			}
		}

		// Checked after drawing so the search popup findPort paints lands on top of this frame.
		if (connected == false && connecting == true) {
			findPort();
		}
	}

	/**
	 * Serial port event handler. Calls the parsing function.
	 */
	public void serialEvent(Serial myPort) {
		// Lines are read only once findPort has handed tempPort over as dataPort; while ON is
		// false each line is still consumed and then discarded.
		if (connected) {
			try {
				String inString = dataPort.readStringUntil('\n');
				if (true == ON) {
					parse(inString);

				}
			} catch (RuntimeException e) {
				// A null line, returned when no newline is buffered, makes parse throw on trim;
				// that and other runtime errors are printed instead of escaping the callback.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Data parsing function. Adds serial data to data table and updates the
	 * MySQL database.
	 * 
	 * @param str
	 *            raw serial port string
	 */
	public void parse(String str) {

		// A packet counts only if, after trimming, it starts with AAA, ends with BBB and holds
		// exactly 11 comma-separated fields; anything else is ignored without a message.
		str = str.trim();
		if (str.startsWith("AAA")) {
			if (str.endsWith("BBB")) {
				// Strips the frame: "AAAa,b,cBBB" becomes "a,b,c".
				str = readBetween(str, "AAA", "BBB");
				String[] dataset = split(str, ',');
				if (dataset.length == 11) {
					println("received " + dataset.length);

					String dateTime = year() + "/" + month() + "/" + day() + " " + hour() + ":" + minute() + ":" + second();
					// The device's own timestamp field is replaced by the local clock before
					// storage and display.
					dataset[3] = dateTime;

					// Counted in every layout, including SMALL, which shows only this count.
					packetCount++;
					// SMALL stores no rows and updates no display state; the MySQL writes below
					// still happen in it.
					if (currentInterface != Interface.SMALL) {
						TableRow newPoint = dataPoints.addRow();
						for (int n = 0; n < 11; n++) {

							newPoint.setString(n, dataset[n]);
						}
						tableIndex++;

						
						// Field 10 selects the stream: 0 shows data1, 2 shows data2 and 3 shows
						// data3; other values keep the previous stream. The 'u' test packet ends
						// in 2, so its random value in field 5 becomes dataValue.
						int selector = parseInt(dataset[10]);
						if (selector == 0) {
							activeDataStream = 0;
						} else if (selector == 2) {
							activeDataStream = 1;
						} else if (selector == 3) {
							activeDataStream = 2;
						}

						// Offset 4 skips name, id, version and timestamp.
						dataValue = dataset[4 + activeDataStream];
						deviceName = dataset[0];

						// Compared strictly: with red 100 and yellow 50, a value of 100 turns
						// yellow, 100.1 red, and 50 green.
						if (parseFloat(dataset[4 + activeDataStream]) > redVals[activeDataStream]) {
							backgroundColor = color(200, 20, 20);
						} else if (parseFloat(dataset[4 + activeDataStream]) > yellowVals[activeDataStream]) {
							backgroundColor = color(200, 200, 20);
						} else {

							backgroundColor = color(20, 200, 20);
						}

						if (soundEnable) {
							// A value exactly equal to the red threshold neither starts nor stops
							// the tone, so it keeps its current state.
							if (parseFloat(dataset[4 + activeDataStream]) > redVals[activeDataStream] && beep == false) {
								sine.play();

								beep = true;
							} else if (parseFloat(dataset[4 + activeDataStream]) < redVals[activeDataStream] && beep == true) {
								sine.stop();

								beep = false;
							}
						}
						

						// Only GRAPH has the Swing table; its rows get the running number in front
						// of the 11 fields.
						if (currentInterface == Interface.GRAPH) {
							String[] newRow = new String[12];
							newRow[0] = str(tableIndex);
							for (int i = 0; i < 11; i++) {

								newRow[i + 1] = dataset[i];
							}
							addRow(newRow);
						}
					}

					// Each packet opens and closes its own connection and writes the row twice: to
					// the live table and to the current session table.
					if (msqlEnable) {
						if (msql.connect()) {
							// Fields 4 to 10 fill data1 to data7; field 3 is not used because
							// Date_Time is written from dateTime directly.
							msql.query("insert into " + tableName + "(Device_Name,Device_ID,EEPROM,Date_Time,data1,data2,data3,data4,data5,data6,data7)values(" + sqlValue(dataset[0]) + ","
									+ sqlValue(dataset[1]) + "," + sqlValue(dataset[2]) + ",'" + dateTime + "'," + sqlValue(dataset[4]) + "," + sqlValue(dataset[5]) + ","
									+ sqlValue(dataset[6]) + "," + sqlValue(dataset[7]) + "," + sqlValue(dataset[8]) + "," + sqlValue(dataset[9]) + "," + sqlValue(dataset[10]) + ")");

							msql.query("insert into " + newtable + "(Device_Name,Device_ID,EEPROM,Date_Time,data1,data2,data3,data4,data5,data6,data7)values(" + sqlValue(dataset[0]) + ","
									+ sqlValue(dataset[1]) + "," + sqlValue(dataset[2]) + ",'" + dateTime + "'," + sqlValue(dataset[4]) + "," + sqlValue(dataset[5]) + ","
									+ sqlValue(dataset[6]) + "," + sqlValue(dataset[7]) + "," + sqlValue(dataset[8]) + "," + sqlValue(dataset[9]) + "," + sqlValue(dataset[10]) + ")");

						} else {
							println("Can't connect to DB");
						}
						msql.close();
					}

				}

			}
		}

	}

	/**
	 * Quotes a value for an SQL statement, escaping backslashes and quotes.
	 */
	public String sqlValue(String value) {
		// Example: a'b\c yields 'a''b\\c'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Builds the controls for currentInterface; each button's name is also the handler method
	 * ControlP5 calls when it is pressed.
	 */
	public void createGUI() {
		cp5 = new ControlP5(this);

		cp5.setFont(createFont("Helvetica", 12));
		surface.setTitle("Fieldmeter Inc. - EMF Monitoring");

		if (currentInterface == Interface.SMALL) {
			createSmallUI();
		} else if (currentInterface == Interface.SIMPLE) {
			createSettingsUI();

			// Broadcast is off while setValue(0) runs so building the button does not fire
			// connect(); it is switched back on at the end of the chain.
			cp5.addButton("connect").setBroadcast(false).setValue(0).setPosition(simpleX, simpleY).setSize(parseInt(grid * 1.5f), 86).setBroadcast(true);

			cp5.addButton("settingsbtn").setBroadcast(false).setValue(0).setPosition(simpleX + simpleW - 150, simpleY).setSize(grid, 86).setImages(loadImage("gear.png"), loadImage("gear1.png"),
					loadImage("gear2.png")).setBroadcast(true);

			portStatusLabel = cp5.addTextlabel("portStatus");
			cp5.addTextlabel("IP").setText("IP:" + LOCAL_IP).setPosition(simpleX, simpleY - 25).setColorValue(0).setFont(createFont("helvetica", 13));

		} else {
			if (currentInterface != Interface.GRAPH_SIMPLE) {
				// GRAPH only: a borderless, always-on-top Swing window whose JTable mirrors each
				// stored row; draw keeps it placed over the sketch.
				tableFrame = new JFrame();

				String[] column = { "#", "NAME", "ID", "VERSION", "TIMESTAMP", "DATA1", "DATA2", "DATA3", "DATA4", "DATA5", "DATA6", "DATA7" };

				for (int i = 0; i < column.length; i++) {

					model.addColumn(column[i]);
				}

				sp = new JScrollPane(jtable);
				sketchframe = getJFrame();
				tableFrame.add(sp);
				tableFrame.setSize(800, 400);
				tableFrame.setAlwaysOnTop(true);
				// setUndecorated is only allowed while the frame is not displayable, so its native
				// peer is released first and recreated by addNotify below.
				tableFrame.removeNotify();
				tableFrame.setUndecorated(true);
				tableFrame.setLocation(50, 30);
				tableFrame.setSize(1000, 300);

				tableFrame.setVisible(true);

				// Not focusable, so clicking the table leaves focus with the sketch window and
				// draw does not hide it.
				tableFrame.setFocusableWindowState(false);
				tableFrame.addNotify();

				PFont font = createFont("arial", 20);

				// One field per stream for entering red thresholds, read by set().
				for (int i = 0; i < 3; i++) {
					cp5.addTextfield("cap " + (i + 1)).setPosition(sideBarX, 350 + i * (50)).setSize(80, 25).setFont(font).setFocus(true).setColor(dataColors[i])
							.setColorBackground(color(255, 255, 255));

					cp5.get(Textfield.class, "cap " + (i + 1)).getCaptionLabel().setFont(createFont("arial", 14)).setColor(dataColors[i]);

				}

				cp5.addButton("set").setBroadcast(false).setValue(0).setPosition(sideBarX, sideBarY + 460).setSize(80, 25).setBroadcast(true);
			} else {
				createSettingsUI();
				cp5.addButton("settingsbtn").setBroadcast(false).setValue(0).setPosition(sideBarX-30, 340).setSize(86, 86).setImages(loadImage("gear.png"), loadImage("gear1.png"),
						loadImage("gear2.png")).setBroadcast(true);

			}

			// Its items are the bar counts; bar(n) receives the clicked index.
			cp5.addButtonBar("bar").setPosition(bottomBarX + 60, bottomBarY - 16).setSize(440, 20).addItems(items);

			cp5.addButton("connect").setBroadcast(false).setValue(0).setPosition(sideBarX, sideBarY - 15).setSize(80, 20).setBroadcast(true);

			cp5.addButton("startr").setBroadcast(false).setValue(0).setPosition(sideBarX - 20, sideBarY - 15 + 40).setSize(120, 25).setBroadcast(true).getCaptionLabel().setText("START RECORDING");

			cp5.addButton("stopr").setBroadcast(false).setValue(0).setPosition(sideBarX - 20, sideBarY + 15 + 40).setSize(120, 25).setBroadcast(true).getCaptionLabel()
					.setText("STOP RECORDING");

			portStatusLabel = cp5.addTextlabel("portStatus").setText("NOT CONNECTED").setPosition(sideBarX - 15, sideBarY + 200).setColorValue(color(255, 255, 0));

			cp5.addButton("export").setBroadcast(false).setValue(0).setPosition(sideBarX, sideBarY + 100).setSize(80, 25).setBroadcast(true);

			cp5.addButton("load").setBroadcast(false).setValue(0).setPosition(sideBarX, sideBarY + 150).setSize(80, 25).setBroadcast(true).getCaptionLabel().setText("IMPORT");

			cp5.addButton("exitbtn").setBroadcast(false).setValue(0).setPosition(sideBarX, sideBarY + 225).setSize(80, 25).setBroadcast(true).getCaptionLabel().setText("EXIT");

			// Recording starts stopped, so only START RECORDING is usable.
			setLock(cp5.getController("stopr"), true);
		}

	}

	/**
	 * Controls for the 480 x 320 SMALL window: recording buttons, connection status, local IP,
	 * connect and exit, laid out around smallSideX and smallSideY.
	 */
	public void createSmallUI() {
		cp5.addButton("startr").setBroadcast(false).setValue(0).setPosition(smallSideX - 20, smallSideY - 15).setSize(120, 25).setBroadcast(true).getCaptionLabel()
				.setText("START RECORDING");

		cp5.addButton("stopr").setBroadcast(false).setValue(0).setPosition(smallSideX - 20, smallSideY + 15).setSize(120, 25).setBroadcast(true).getCaptionLabel().setText("STOP RECORDING");

		portStatusLabel = cp5.addTextlabel("portStatus").setText("NOT CONNECTED").setPosition(smallSideX - 15, smallSideY + 100).setColorValue(color(255, 255, 0));

		cp5.addTextlabel("IP").setText(LOCAL_IP).setPosition(smallSideX - 15, smallSideY - 50).setColorValue(color(255, 255, 0));

		cp5.addButton("connect").setBroadcast(false).setValue(0).setPosition(smallSideX, smallSideY + 50).setSize(80, 25).setBroadcast(true);

		cp5.addButton("exitbtn").setBroadcast(false).setValue(0).setPosition(smallSideX, smallSideY + 125).setSize(80, 25).setBroadcast(true).getCaptionLabel().setText("EXIT");

		setLock(cp5.getController("stopr"), true);
	}

	/**
	 * Builds the hidden settings form on its own ControlP5 instance: the default tab holds the
	 * yellow and red field for each stream and the sound checkbox, the database options tab holds
	 * the MySQL fields and their enable checkbox, and save and cancel sit in the global tab so
	 * both tabs show them. Field texts start from the current variables.
	 */
	public void createSettingsUI() {
		settingsUI = new ControlP5(this);
		settingsUI.setFont(createFont("Helvetica", 12));
		settingsUI.addTab("database options").setColorBackground(color(0, 160, 100)).setColorLabel(color(255)).setColorActive(color(255, 128, 0));

		// Shares its position with the sound checkbox below; they do not overlap on screen because
		// this one moves to the database options tab.
		dbCheckbox = settingsUI.addCheckBox("msql_en").setPosition(settingsX + 250, 450).setSize(20, 20).addItem("Write to MySQL database", 0).setColorBackground(color(240, 240, 240));

		dbCheckbox.getItem(0).setColorBackground(color(200)).setColorActive(color(10)).setState(msqlEnable);
		Label l = dbCheckbox.getItem(0).getCaptionLabel();
		l.setColor(color(10));
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);

		// Host and port share the first row, user and password the second, name and table the
		// third, matching the rows of the threshold fields on the other tab.
		settingsUI.addTextfield("dbHost").setPosition(settingsX + 230, simpleY + 40 + 0 * (20 + simpleH / 6)).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10)).setText(dbHost)

		.getCaptionLabel().setFont(createFont("helvetica", 13));
		l = settingsUI.get(Textfield.class, "dbHost").getCaptionLabel();
		l.setText("Hostname");
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);
		l.getStyle().setPaddingLeft(-10);
		l.setColor(color(10));

		settingsUI.addTextfield("dbPort").setPosition(settingsX + 230, simpleY + 20 + 0 * (20 + simpleH / 6) + 60).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10)).setText(dbPort)

		.getCaptionLabel().setFont(createFont("helvetica", 13));
		l = settingsUI.get(Textfield.class, "dbPort").getCaptionLabel();
		l.setText("Port");
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);
		l.getStyle().setPaddingLeft(-10);
		l.setColor(color(10));

		settingsUI.addTextfield("dbUser").setPosition(settingsX + 230, simpleY + 40 + 1 * (20 + simpleH / 6)).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10)).setText(dbUser)

		.getCaptionLabel().setFont(createFont("helvetica", 13));
		l = settingsUI.get(Textfield.class, "dbUser").getCaptionLabel();
		l.setText("Username");
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);
		l.getStyle().setPaddingLeft(-10);
		l.setColor(color(10));

		settingsUI.addTextfield("dbPass").setPosition(settingsX + 230, simpleY + 20 + 1 * (20 + simpleH / 6) + 60).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10)).setText(dbPass)

		.getCaptionLabel().setFont(createFont("helvetica", 13));
		l = settingsUI.get(Textfield.class, "dbPass").getCaptionLabel();
		l.setText("Password");
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);
		l.getStyle().setPaddingLeft(-10);
		l.setColor(color(10));

		settingsUI.addTextfield("dbName").setPosition(settingsX + 230, simpleY + 40 + 2 * (20 + simpleH / 6)).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10)).setText(dbName)

		.getCaptionLabel().setFont(createFont("helvetica", 13));
		l = settingsUI.get(Textfield.class, "dbName").getCaptionLabel();
		l.setText("Database name");
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);
		l.getStyle().setPaddingLeft(-10);
		l.setColor(color(10));

		settingsUI.addTextfield("tableName").setPosition(settingsX + 230, simpleY + 20 + 2 * (20 + simpleH / 6) + 60).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10)).setText(
				tableName)

		.getCaptionLabel().setFont(createFont("helvetica", 13));
		l = settingsUI.get(Textfield.class, "tableName").getCaptionLabel();
		l.setText("Table name");
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);
		l.getStyle().setPaddingLeft(-10);
		l.setColor(color(10));

		soundCheckbox = settingsUI.addCheckBox("checkBox").setPosition(settingsX + 250, 450).setSize(20, 20).addItem("enable sound", 0).setColorBackground(color(240, 240, 240));

		soundCheckbox.getItem(0).setColorBackground(color(200)).setColorActive(color(10)).setState(soundEnable);
		l = soundCheckbox.getItem(0).getCaptionLabel();
		l.setColor(color(10));
		l.align(ControlP5.LEFT_OUTSIDE, CENTER);

		for (int i = 0; i < 3; i++) {
			rect(settingsX + 20, simpleY + 20 + i * (20 + simpleH / 6), settingsW - 40, simpleH / 6);

			// Row i puts yellow at y = simpleY + 40 + i * 128 and red 40 px lower, so stream 0
			// uses 90 and 130.
			settingsUI.addTextfield("data" + (i + 1) + "yellow").setPosition(settingsX + 230, simpleY + 40 + i * (20 + simpleH / 6)).setSize(80, 25).setColorBackground(color(240, 240, 240)).setColor(color(10))
					.setText(str(yellowVals[i])).getCaptionLabel().setFont(createFont("helvetica", 13));

			l = settingsUI.get(Textfield.class, "data" + (i + 1) + "yellow").getCaptionLabel();
			l.setText(dataLabels[i] + " yellow value");
			l.align(ControlP5.LEFT_OUTSIDE, CENTER);
			l.getStyle().setPaddingLeft(-10);
			l.setColor(color(10));

			settingsUI.addTextfield("data" + (i + 1) + "red").setPosition(settingsX + 230, simpleY + 20 + i * (20 + simpleH / 6) + 60).setSize(80, 25).setColor(color(10)).setText(str(redVals[i]))

			.setColorBackground(color(240, 240, 240)).getCaptionLabel().setFont(createFont("helvetica", 13));

			l = settingsUI.get(Textfield.class, "data" + (i + 1) + "red").getCaptionLabel();
			l.setText(dataLabels[i] + " red value");
			l.align(ControlP5.LEFT_OUTSIDE, CENTER);
			l.getStyle().setPaddingLeft(-10);
			l.setColor(color(10));

		}

		settingsUI.addButton("save").setBroadcast(false).setValue(0).setPosition(width / 2 - 100, simpleH - 150).setSize(80, 25).setBroadcast(true);
		settingsUI.addButton("cancel").setBroadcast(false).setValue(0).setPosition(width / 2 + 20, simpleH - 150).setSize(80, 25).setBroadcast(true);

		dbCheckbox.moveTo("database options");
		settingsUI.getController("dbHost").moveTo("database options");
		settingsUI.getController("dbPort").moveTo("database options");
		settingsUI.getController("dbUser").moveTo("database options");
		settingsUI.getController("dbPass").moveTo("database options");
		settingsUI.getController("dbName").moveTo("database options");
		settingsUI.getController("tableName").moveTo("database options");
		// Global controls stay visible whichever tab is open.
		settingsUI.getController("save").moveTo("global");
		settingsUI.getController("cancel").moveTo("global");

		// Starts hidden; settingsbtn shows it and hides cp5, and save or cancel reverse that.
		settingsUI.hide();
	}

	/**
	 * Processing requires size() here when run outside its editor; JAVA2D matters because
	 * getJFrame casts the surface to the AWT implementation.
	 */
	public void settings() {
		if (currentInterface == Interface.SMALL) {
			size(480, 320, JAVA2D);
		} else {
			size(windowW, windowH, JAVA2D);
		}

	}

	/**
	 * Draws up to numBars of the newest rows, skipping graphPos, as bars from right to left. A
	 * first pass finds the largest visible value, which with min sets the axis; a second pass
	 * draws each row's own stream value scaled into h pixels, coloured by stream, with a time and
	 * date label every tenth of numBars bars.
	 */
	public void drawBarGraph(int x, int y, int w, int h, float min) {

		int points = dataPoints.getRowCount();
		float max = min;

		//POINT MAX HEIGHT
		for (int i = 0; i < min(points - graphPos, numBars); i++) {
			// Newest first: with 20 rows and graphPos 5, i = 0 reads row 14.
			int pnt = points - graphPos - i - 1;
			if (pnt < dataPoints.getRowCount() && pnt > -1) {
				// Each row's own stream, picked as for its bar below
				int selector = parseInt(dataPoints.getString(pnt, 10));
				if (selector == 0) {
					displayPointer = 0;
				} else if (selector == 2 || selector == 3) {
					displayPointer = selector - 1;
				}
				// Writes each visited value with its row and column to the console on every frame.
				print(dataPoints.getString(pnt, 4 + displayPointer));
				print(" [");
				print(pnt);
				print(", ");
				print(4 + displayPointer);
				println("]");
				float val = parseFloat(dataPoints.getString(pnt, 4 + displayPointer));
				if (val > max) {
					max = val;
				}
			}
		}

		pushStyle();

		rectMode(CORNER);
		fill(10);
		noStroke();

		rect(x, y, w, h);
		stroke(240, 125);
		fill(240);

		textSize(12);
		textAlign(RIGHT, CENTER);

		// Eleven grid lines from max at the top to min at the bottom: with min 0 and max 50 they
		// read 50, 45, and so on down to 0.
		for (int i = 0; i < 11; i++) {
			line(x, y + h * i / 10, x + w, y + h * i / 10);
			text(nf(max - i * (max - min) / 10, 0, 4), x - 5, y + h * i / 10);
		}

		textSize(20);
		int dataCol = color(20, 20, 250);
		// Legend: one colour swatch and label per stream, 200 px apart.
		for (int i = 0; i < 3; i++) {
			dataCol = dataColors[i];

			fill(dataCol);
			stroke(dataCol);
			textAlign(LEFT, CENTER);
			rectMode(CENTER);
			rect(x + 10 + 200 * i, y + 12, 5, 5);
			text(dataLabels[i] + (i + 1), x + 20 + 200 * i, y + 10);

		}

		//DRAW POINTS
		if (points > 1) {

			// Integer division: 1000 px over 1000 bars gives 1 px, over 125 bars gives 8.
			int barW = w / numBars;

			rectMode(CORNERS);
			// Label spacing: 1000 bars get a label every 100 bars, 50 bars every 5.
			int gap = numBars / 10;

			noStroke();

			for (int i = 0; i < min(points - graphPos, numBars); i++) {

				int pnt = points - graphPos - i - 1;
				if (pnt < dataPoints.getRowCount() && pnt > -1) {

					int selector = parseInt(dataPoints.getString(pnt, 10));
					if (selector == 0) {
						displayPointer = 0;
						dataCol = color(20, 20, 250);

					} else if (selector == 2) {
						displayPointer = 1;
						dataCol = color(250, 20, 20);

					} else if (selector == 3) {
						displayPointer = 2;
						dataCol = color(20, 250, 20);
					}

					// map puts min at 0 px and max at h; constrain clips anything outside, such as
					// values below min.
					int val = parseInt(map(parseFloat(dataPoints.getString(pnt, 4 + displayPointer)), min, max, 0, h));
					val = constrain(val, 0, h);

					fill(dataCol);
					// Bar i runs one bar width leftwards from x + w - i * barW, from just under
					// the bottom edge up by val.
					rect(x + w - i * barW, y + h + 2, x + w - i * barW - barW, y + h - val);
				}
				if (i % gap == 0) {
					fill(240);
					textSize(12);
					textAlign(CENTER, TOP);

					// Timestamps hold date and time separated by one space, so this shows the time
					// above the date.
					String[] timest = split(dataPoints.getString(pnt, "timestamp"), " ");

					if (timest.length > 1) {
						text(timest[1] + '\n' + timest[0], x + w - i * barW, y + h + 5);
					}

				}
			}
		}
		popStyle();
	}

	String infoStr = "SEARCHING";

	float[] arcStartPositions = new float[3];
	float arcBoundSize;
	float arcMaxBoundSize = 80;
	float arcLength;
	SinOsc sine;

	/**
	 * Paints the search popup: a dark panel with infoStr below its lower rule and three concentric
	 * arcs of sizes 80, 70 and 60 in random colours and lengths; each call turns every start angle
	 * by PI/16, so repeated frames make them spin.
	 */
	public void draw_popup() {

		pushStyle();
		fill(20);
		noStroke();
		rect(width / 2 - 120, height / 2 - 80, 240, 160);

		stroke(220);
		line(width / 2 - 120, height / 2 - 60, width / 2 + 120, height / 2 - 60);
		line(width / 2 - 120, height / 2 + 60, width / 2 + 120, height / 2 + 60);

		fill(230);
		textSize(14);
		textAlign(LEFT, TOP);
		text(infoStr, width / 2 - 115, height / 2 + 65);
		fill(20);

		arcBoundSize = arcMaxBoundSize;
		for (float s : arcStartPositions) {
			// Each arc covers between half a turn and two thirds of a turn, chosen anew on every
			// call.
			arcLength = random(PI, PI + PI / 3);
			int c = color(random(0, 255), random(0, 255), random(0, 255));
			stroke(c);
			arc(width / 2 - 40 + arcMaxBoundSize / 2, height / 2 - 40 + arcMaxBoundSize / 2, arcBoundSize, arcBoundSize, s, s + arcLength);

			arcBoundSize -= 10;
		}

		for (int i = 0; i < arcStartPositions.length; i++) {
			arcStartPositions[i] += PI / 16;
		}
		popStyle();
	}

	public void errorMsg(String errstring) {
		JOptionPane.showMessageDialog(null, errstring, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void userMsg(String str) {
		JOptionPane.showMessageDialog(null, str, "OK", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Swapping the two ControlP5 groups is also what makes draw paint the settings backdrop, since
	 * draw tests cp5.isVisible().
	 */
	public void settingsbtn(int theValue) {
		cp5.hide();
		settingsUI.show();
	}

	//-------------------------SETTINGS UI-------------------------//

	/**
	 * Save button event handler. Saves settings to variables and the settings file.
	 */
	public void save(int theValue) {

		// Thresholds, sound and database fields go into the variables, the MySQL handle is
		// rebuilt, the form closes and saveSettings writes the file; that file holds only
		// thresholds and the sound flag, so the database fields are not written.
		for (int i = 0; i < 3; i++) {
			Textfield redfield = settingsUI.get(Textfield.class, "data" + (i + 1) + "red");
			Textfield yellowfield = settingsUI.get(Textfield.class, "data" + (i + 1) + "yellow");

			// A comma is accepted as the decimal mark, so 12,5 is read as 12.5; text that does not
			// parse becomes 100, and the field is rewritten with the stored number.
			String str = redfield.getText().replace(',', '.');

			float val = parseFloat(str);
			if (Float.isNaN(val) == true) {
				val = 100;
			}
			redVals[i] = val;
			redfield.setText(str(redVals[i]));

			str = yellowfield.getText().replace(',', '.');

			val = parseFloat(str);
			if (Float.isNaN(val) == true) {
				val = 100;
			}
			yellowVals[i] = val;
			yellowfield.setText(str(yellowVals[i]));

		}

		soundEnable = soundCheckbox.getState(0);

		msqlEnable = dbCheckbox.getState(0);
		dbHost = settingsUI.get(Textfield.class, "dbHost").getText();
		dbPort = settingsUI.get(Textfield.class, "dbPort").getText();
		dbUser = settingsUI.get(Textfield.class, "dbUser").getText();
		dbPass = settingsUI.get(Textfield.class, "dbPass").getText();
		dbName = settingsUI.get(Textfield.class, "dbName").getText();
		tableName = settingsUI.get(Textfield.class, "tableName").getText();
		// Rebuilt from the new fields; the next MySQL use in parse or newtable connects with them.
		msql = new MySQL(this, dbHost + ":" + dbPort, dbName, dbUser, dbPass);
		// Stopping here keeps the tone from sounding on after sound is turned off, since parse
		// only touches the oscillator while sound is enabled.
		if(!soundEnable){
			sine.stop();
			beep = false;
		}

		settingsUI.hide();
		cp5.show();
		saveSettings();
	}

	/**
	 * Cancel button event handler. Restores the fields to the current values.
	 */
	public void cancel(int theValue) {
		for (int i = 0; i < 3; i++) {
			Textfield redfield = settingsUI.get(Textfield.class, "data" + (i + 1) + "red");
			Textfield yellowfield = settingsUI.get(Textfield.class, "data" + (i + 1) + "yellow");

			yellowfield.setText(str(yellowVals[i]));
			redfield.setText(str(redVals[i]));
		}

		soundCheckbox.getItem(0).setState(soundEnable);
		dbCheckbox.getItem(0).setState(msqlEnable);
		settingsUI.get(Textfield.class, "dbHost").setText(dbHost);
		settingsUI.get(Textfield.class, "dbPort").setText(dbPort);
		settingsUI.get(Textfield.class, "dbUser").setText(dbUser);
		settingsUI.get(Textfield.class, "dbPass").setText(dbPass);
		settingsUI.get(Textfield.class, "dbName").setText(dbName);
		settingsUI.get(Textfield.class, "tableName").setText(tableName);

		settingsUI.hide();
		cp5.show();
	}

	/**
	 * GRAPH threshold handler: the cap fields replace only the red thresholds, with the same comma
	 * and fallback-to-100 handling as save(), and nothing is written to the settings file.
	 */
	public void set(int theValue) {

		for (int i = 0; i < 3; i++) {
			Textfield textfield = cp5.get(Textfield.class, "cap " + (i + 1));

			String str = textfield.getText().replace(',', '.');

			float val = parseFloat(str);
			if (Float.isNaN(val) == true) {
				val = 100;
			}
			redVals[i] = val;
			textfield.setText(str(redVals[i]));
		}

	}

	/**
	 * Locks or unlocks a UI element
	 */
	public void setLock(Controller theController, boolean theValue) {
		// Locked controls turn grey and unlocked ones blue; clearing mouse-over drops any hover
		// highlight left from the click.
		if (theValue == true) {
			theController.setColorBackground(color(100, 100));
		} else {
			theController.setColorBackground(color(0, 45, 90));
		}
		theController.setMouseOver(false);
		theController.setLock(theValue);
	}

	/**
	 * "Load data" button event handler - displays file selection dialog
	 */
	public void load(int theValue) {

		// loadData receives the chosen file, or null when the dialog is cancelled.
		selectInput("Select dataset to load", "loadData");

	}

	/**
	 * Connect button event handler. Starts the search for devices on the COM
	 * ports, which continues in draw().
	 */
	public void connect(int theValue) {

		// Starts a search only while not connected; in GRAPH and GRAPH_SIMPLE a click while
		// connected does nothing, while SIMPLE turns the same button into a disconnect toggle
		// below.
		if (connected == false) {
			printArray(Serial.list());
			if (Serial.list().length > 0) {

				portStatusLabel.setText("CONNECTING...");
				// A search still running gives up its port before starting again.
				if (connecting) {
					tempPort.stop();
				}
				connecting = true;
				// Ports are tried from the last listed entry down to index 0.
				portID = Serial.list().length - 1;

				// The timer starts as the port opens; findPort moves on after PORT_TIMEOUT ms
				// without a framed line.
				tempPort = new Serial(this, Serial.list()[portID], PORTSPEED);
				portTimer = millis();
				infoStr = "TRYING " + Serial.list()[portID];

			} else {
				errorMsg("No COM ports found");
			}

		}

		if (currentInterface == Interface.SIMPLE) {

			if (connected == false) {
				cp5.get(Button.class, "connect").getCaptionLabel().setText("DISCONNECT");
			} else {
				cp5.get(Button.class, "connect").getCaptionLabel().setText("CONNECT");
				if (dataPort != null) {
					dataPort.clear();
					dataPort.stop();
					connected = false;
					ON = false;

				}
			}
		}
	}

	/**
	 * Export data button event handler - displays file save dialog
	 */
	public void export(int theValue) {

		selectOutput("Save dataset as", "saveData");

	}

	/**
	 * n is the clicked item index, so 2 selects "250".
	 */
	public void bar(int n) {
		numBars = parseInt(items[n]);
	}

	/**
	 * With MySQL enabled, creates a session table named from the current time, gives it an
	 * auto-increment id key and empties the live table; with MySQL off nothing changes and
	 * newtable keeps its previous name.
	 */
	public void newtable() {

		if (msqlEnable) {
			// Set before connecting so a failed connection still leaves a fresh name for the CSV
			// stop() writes; recomputed after connecting, since the clock may have moved on.
			newtable = "data" + year() + month() + day() + hour() + minute() + "_" + second();
			if (msql.connect()) {

				newtable = "data" + year() + month() + day() + hour() + minute() + "_" + second();
				msql.query("CREATE TABLE " + newtable
						+ "(id int(11),Device_Name varchar(50) DEFAULT NULL,Device_ID varchar(50) DEFAULT NULL,EEPROM varchar(20) DEFAULT NULL,Date_Time datetime NOT NULL,data1 float DEFAULT NULL,data2 float DEFAULT NULL,data3 float DEFAULT NULL,data4 float DEFAULT NULL,data5 float DEFAULT NULL,data6 float DEFAULT NULL,data7 float DEFAULT NULL) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");
				msql.query("ALTER TABLE " + newtable + " ADD PRIMARY KEY (id);");
				msql.query("ALTER TABLE " + newtable + " MODIFY id int(11) NOT NULL AUTO_INCREMENT;");
				delay(20);
				// Empties the live table at each session start, so it holds only the current
				// session's rows.
				msql.query(" TRUNCATE TABLE " + tableName + ";");

			} else {
				errorMsg("Can't connect to DB");
			}

			msql.close();
		}
	}

	/**
	 * Writes every stored row, received or loaded, to a CSV named after the session table, or
	 * table.csv if none was made.
	 */
	public void stop() {
		saveTable(dataPoints, newtable + ".csv");

	}

	public void dispose() {
		// Processing calls dispose(), not stop(), as the sketch exits; stop() runs once.
		if (!surface.isStopped()) {
			stop();
		}
		super.dispose();
	}

	/**
	 * Starts a recording session: the packet count resets, a MySQL session table is made when
	 * enabled, the buttons swap locks, and ON lets serialEvent pass lines to parse; rows already
	 * in dataPoints are kept.
	 */
	public void startr(int theValue) {
		packetCount = 0;
		newtable();
		setLock(cp5.getController("startr"), true);
		setLock(cp5.getController("stopr"), false);
		ON = true;

	}

	public void stopr(int theValue) {
		ON = false;
		setLock(cp5.getController("stopr"), true);
		setLock(cp5.getController("startr"), false);
	}

	public void exitbtn(int theValue) {
		if (dataPort != null) {
			dataPort.clear();
			dataPort.stop();
		}
		exit();

	}

	/**
	 * Test input: 't' feeds parse an RF packet (selector 0, value in field 4) and 'u' an LF
	 * magnetic packet (selector 2, value in field 5), each with a random value from 0 to 100
	 * padded to four integer and two decimal digits, such as 0042.17; both do nothing unless
	 * recording.
	 */
	public void keyPressed() {
		if (key == 't') {
			String s = nf(random(0, 100), 4, 2);
			if (true == ON) {
				parse("AAARD-10,88555550525125512939,1.1.068,2018/10/30 13:10:44," + s + ",1.6,0,370,0,4.1,0BBB");
			}
		} else if (key == 'u') {
			String s = nf(random(0, 100), 4, 2);
			if (true == ON) {
				parse("AAARD-10,88555550525125512939,1.1.068,2018/10/30 13:10:44,0," + s + ",0,370,0,4.1,2BBB");

			}

		}
	}

	/**
	 * Writes one line to the file named set in the sketch folder, such as
	 * DATA1R=100.0;DATA1Y=100.0;DATA2R=... ending in SOUND=true;, which loadSettings reads back
	 * with readBetween.
	 */
	public void saveSettings() {
		settingsFile = createWriter("set");
		for (int i = 0; i < 3; i++) {
			settingsFile.print("DATA" + (i + 1) + "R=" + redVals[i] + ";");
			settingsFile.print("DATA" + (i + 1) + "Y=" + yellowVals[i] + ";");

		}
		settingsFile.println("SOUND=" + soundEnable + ";");

		settingsFile.flush();
		settingsFile.close();

	}

	public void loadSettings() {
		// loadStrings returns null when the file is missing, leaving the defaults; only the first
		// line is read.
		String[] str = loadStrings("set");

		if (str != null) {
			for (int i = 0; i < 3; i++) {
				redVals[i] = parseFloat(readBetween(str[0], "DATA" + (i + 1) + "R=", ";"));
				yellowVals[i] = parseFloat(readBetween(str[0], "DATA" + (i + 1) + "Y=", ";"));
			}

			soundEnable = parseBoolean(readBetween(str[0], "SOUND=", ";"));

		}

	}

	/**
	 * Returns the address the local host name resolves to, or the text IP UNKNOWN when it cannot
	 * be resolved.
	 */
	public static final String findLanIp() {
		try {

			return InetAddress.getLocalHost().getHostAddress();

		} catch (UnknownHostException e) {
			System.err.println("No LAN IP found!");
			return "IP UNKNOWN";
		}
	}

	/**
	 * One step of the port search, called each frame while connecting: after PORT_TIMEOUT ms on a
	 * port it closes it and opens the next lower index, giving up below 0; it then draws the popup
	 * and accepts the port as soon as a line framed by AAA and BBB arrives.
	 */
	public void findPort() {

		if (millis() - portTimer > PORT_TIMEOUT) {
			portID--;
			// Every port has been tried: the search ends with an error dialog.
			if (portID < 0) {
				tempPort.clear();
				tempPort.stop();
				connecting = false;
				portStatusLabel.setText("NOT CONNECTED");
				errorMsg("NO DEVICES FOUND");
				return;
			} else {
				tempPort.clear();
				tempPort.stop();

				// If opening fails the error is shown and tempPort still refers to the port just
				// stopped; portTimer is reset anyway, so the next index is tried after another
				// timeout.
				try {
					tempPort = new Serial(this, Serial.list()[portID], PORTSPEED);
				} catch (RuntimeException e) {
					e.printStackTrace();
					errorMsg("Error connecting to " + Serial.list()[portID]);
				}

				//PRINT MESSAGE ON CANVAS
				infoStr = "TRYING " + Serial.list()[portID];

				portTimer = millis();

			}
		}

		draw_popup();
		delay(10);

		// Reads at most one line per frame; a partial line without a newline yields null and is
		// skipped.
		if (tempPort.available() > 0) {
			String inString = tempPort.readStringUntil('\n');

			if (inString != null) {
				inString = inString.trim();
				println("-->" + inString);
				if (inString.startsWith("AAA")) {
					if (inString.endsWith("BBB")) {

						connectedTo = Serial.list()[portID];
						dataPort = tempPort;
						// From here the serial library buffers up to each newline and calls
						// serialEvent, which reads from dataPort.
						dataPort.bufferUntil('\n');
						portStatusLabel.setText("connected to \n" + connectedTo);
						connected = true;
						connecting = false;
						// SIMPLE has no recording buttons, so it starts recording and a session
						// table as soon as it connects.
						if (currentInterface == Interface.SIMPLE) {
							ON = true;
							newtable();
						}

					}
				}
			}

		}

	}

	public void mouseWheel(MouseEvent event) {
		int e = event.getCount();
		// At 1000 bars one wheel notch moves 10 rows; with fewer than 100 bars the product is 0
		// and a notch moves one row in its direction.
		int step = e * (numBars / 100);
		if (step == 0) {
			step = e;
		}

		graphPos += step;
		// The upper bound is the row count, where no rows remain to draw.
		graphPos = constrain(graphPos, 0, dataPoints.getRowCount());
	}

	/**
	 * Horizontal drags inside the graph scroll it: dragging right by 10 px adds 2 to graphPos,
	 * showing older rows. The float step is truncated when added to the int, so rightward steps
	 * under 5 px are lost, while small leftward ones still move one row when graphPos is above 0.
	 */
	public void mouseDragged(MouseEvent event) {

		if (mouseX > graphX && mouseX < graphX + graphW && mouseY > graphY && mouseY < graphY + graphH) {
			float e = mouseX - pmouseX;
			graphPos += e / 5;
			graphPos = constrain(graphPos, 0, dataPoints.getRowCount());
		}
	}

	/**
	 * Adds .csv to the chosen path, so choosing data writes data.csv.
	 */
	public void saveData(File file) {
		// null when the dialog was cancelled
		if (file == null) {
			return;
		}
		saveTable(dataPoints, file.getPath() + ".csv");
		userMsg("Saved as " + file.getName());
	}

	/**
	 * Replaces dataPoints with the file's rows, expecting a header row and the same 11 columns,
	 * and in GRAPH refills the Swing table; in the other layouts only the graph shows the new
	 * rows.
	 */
	public void loadData(File data) {
		// null when the dialog was cancelled
		if (data == null) {
			return;
		}
		if (data.exists()) {
			dataPoints = loadTable(data.getPath(), "header");

			tableIndex = 0;
			// Clears the Swing table before refilling it.
			model.setRowCount(0);
			println(dataPoints.getRowCount());
			for (int i = 0; i < dataPoints.getRowCount(); i++) {
				tableIndex++;
				String[] newRow = new String[12];
				newRow[0] = str(tableIndex);
				for (int j = 0; j < 11; j++) {
					newRow[j + 1] = dataPoints.getString(i, j);
				}

				if (currentInterface == Interface.GRAPH) {
					addRow(newRow);
				}
			}

		} else {
			errorMsg("File not found!");
		}
	}

	/**
	 * Appends to the Swing table and scrolls to the bottom so the newest row stays in view.
	 */
	public void addRow(String[] data) {
		model.addRow(data);
		sp.getVerticalScrollBar().setValue(sp.getVerticalScrollBar().getMaximum());
	}

	/**
	 * Reaches the JFrame behind the JAVA2D surface; the casts hold only for that renderer.
	 */
	public JFrame getJFrame() {
		PSurfaceAWT surf = (PSurfaceAWT) getSurface();
		PSurfaceAWT.SmoothCanvas canvas = (PSurfaceAWT.SmoothCanvas) surf.getNative();
		return (JFrame) canvas.getFrame();
	}

	/**
	 * Finds a substring between two elements
	 */
	public String readBetween(String str, String Start, String End) {
		// End is searched only after Start: readBetween("DATA1R=5.0;DATA1Y=2.0;", "DATA1Y=", ";")
		// gets st 18 and en 21 and returns 2.0; when End is not found the result is empty.
		int st = str.indexOf(Start) + Start.length();
		int en = str.indexOf(End, st);
		if (st != -1 && en != -1) {
			return str.substring(st, en);
		} else {
			return "";
		}
	}

	/**
	 * Launches the sketch by class name, appending any command-line arguments for PApplet.main.
	 */
	static public void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "Monitoring_Macos" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {

			PApplet.main(appletArgs);
		}
	}
}
