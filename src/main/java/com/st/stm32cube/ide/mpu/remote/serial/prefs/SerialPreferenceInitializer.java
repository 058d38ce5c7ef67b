package com.st.stm32cube.ide.mpu.remote.serial.prefs;

import com.st.stm32cube.ide.mpu.remote.serial.MPUSerialPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default value initializer for the serial filter and the selected serial device.
 */
public class SerialPreferenceInitializer extends AbstractPreferenceInitializer {

	/** Preference identifier for the list filter */
	public static final String PREF_SERIAL_UNLOCK = "serial_unlock";

	/** Preference identifier for the preferred serial device */
	public static final String PREF_SERIAL_DEVICE = "serial_device_name";

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = MPUSerialPlugin.getDefault().getPreferenceStore();
		// The filter is on by default, so the page opens with the device combo disabled.
		store.setDefault(PREF_SERIAL_UNLOCK, false);
		// An empty default means no preferred device, and the page only looks up a stored name
		// that is non-empty.
		store.setDefault(PREF_SERIAL_DEVICE, "");
	}
}
