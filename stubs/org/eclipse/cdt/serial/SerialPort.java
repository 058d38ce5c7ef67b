/*
 * Stand-in for org.eclipse.cdt.serial.SerialPort, the native serial support of the C/C++ tools,
 * which is not served here. It lists the system's serial ports through jSerialComm.
 */
package org.eclipse.cdt.serial;

import java.io.IOException;
import java.util.Arrays;

public class SerialPort {

	/**
	 * Returns the device paths of the system's serial ports, in jSerialComm's order.
	 */
	public static String[] list() throws IOException {
		try {
			return Arrays.stream(com.fazecast.jSerialComm.SerialPort.getCommPorts())
					.map(com.fazecast.jSerialComm.SerialPort::getSystemPortPath).toArray(String[]::new);
		} catch (RuntimeException | LinkageError e) {
			throw new IOException("Serial ports cannot be listed", e);
		}
	}
}
