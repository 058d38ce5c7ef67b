package com.st.stm32cube.ide.mpu.remote.serial.prefs;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

/**
 * Runs in a JVM of its own, because a serial library that failed to load stays so.
 */
public class SerialPreferencePageLogTest {

	@Test
	public void failingPortListIsLogged() throws Exception {
		Framework framework = SerialPreferenceExample.start(new File("target/log-workspace"));
		new Display();
		// No folder is left where jSerialComm can unpack its native library.
		System.setProperty("java.io.tmpdir", "/dev/null/none");
		System.setProperty("user.home", "/dev/null/none");
		List<IStatus> logged = new ArrayList<>();
		Platform.addLogListener((status, plugin) -> logged.add(status));
		PreferenceDialog dialog = SerialPreferenceExample.dialog();
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Stopping the framework hands the logged entries on to the listener.
		framework.stop();
		framework.waitForStop(0);
		assertEquals(1, logged.size());
		assertEquals("com.st.stm32cube.ide.mpu.remote.serial", logged.get(0).getPlugin());
		assertTrue(logged.get(0).getException() instanceof IOException);
	}
}
