// Stand-in for the Processing Serial library, which no registry reached here serves; it hands
// on to jssc. After bufferUntil() the sketch's serialEvent(Serial) is called on the sketch's
// own thread, once a line.
package processing.serial;

import java.io.ByteArrayOutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;
import processing.core.PApplet;

public class Serial {
	final PApplet parent;
	final SerialPort port;
	final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	int until = -1;

	public static String[] list() {
		return SerialPortList.getPortNames();
	}

	public Serial(PApplet parent, String portName, int baudRate) {
		this.parent = parent;
		port = new SerialPort(portName);
		try {
			port.openPort();
			// a pseudo-terminal takes no baud rate: the answer is not needed to read it
			port.setParams(baudRate, 8, 1, 0);
		} catch (SerialPortException e) {
			if (!port.isOpened()) {
				throw new RuntimeException(e);
			}
		}
		try {
			port.addEventListener(event -> {
				try {
					byte[] bytes = port.readBytes();
					if (bytes != null) {
						synchronized (buffer) {
							buffer.write(bytes, 0, bytes.length);
						}
					}
				} catch (SerialPortException e) {
					e.printStackTrace();
				}
			}, SerialPort.MASK_RXCHAR);
		} catch (SerialPortException e) {
			throw new RuntimeException(e);
		}
		parent.registerMethod("pre", this);
	}

	public int available() {
		synchronized (buffer) {
			return buffer.size();
		}
	}

	public String readStringUntil(int inByte) {
		synchronized (buffer) {
			byte[] bytes = buffer.toByteArray();
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] == inByte) {
					buffer.reset();
					buffer.write(bytes, i + 1, bytes.length - i - 1);
					return new String(bytes, 0, i + 1);
				}
			}
			return null;
		}
	}

	public void bufferUntil(int inByte) {
		until = inByte;
	}

	public void clear() {
		synchronized (buffer) {
			buffer.reset();
		}
	}

	public void stop() {
		parent.unregisterMethod("pre", this);
		try {
			port.closePort();
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands each whole line to the sketch's serialEvent() before its draw().
	 */
	public void pre() {
		for (int n = lines(); n > 0; n--) {
			try {
				parent.getClass().getMethod("serialEvent", Serial.class).invoke(parent, this);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	int lines() {
		int n = 0;
		synchronized (buffer) {
			for (byte b : buffer.toByteArray()) {
				if (until != -1 && b == until) {
					n++;
				}
			}
		}
		return n;
	}
}
