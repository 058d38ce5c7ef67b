package com.st.stm32cube.ide.mpu.remote.serial.prefs;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

public class SerialPreferenceInitializerTest {

	@Test
	public void registeredInitializerSetsDefaults() throws Exception {
		Framework framework = SerialPreferenceExample.start(new File("target/test-workspace"));
		try {
			var defaults = DefaultScope.INSTANCE.getNode("com.st.stm32cube.ide.mpu.remote.serial");
			assertEquals("false", defaults.get(SerialPreferenceInitializer.PREF_SERIAL_UNLOCK, null));
			assertEquals("", defaults.get(SerialPreferenceInitializer.PREF_SERIAL_DEVICE, null));
		} finally {
			framework.stop();
			framework.waitForStop(0);
		}
	}
}
