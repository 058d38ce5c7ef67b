package com.st.stm32cube.ide.mpu.remote.serial;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the remote serial plug-in. It holds the preference store of the serial device page.
 */
public class MPUSerialPlugin extends AbstractUIPlugin {

	private static MPUSerialPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the running instance of the plug-in.
	 */
	public static MPUSerialPlugin getDefault() {
		return plugin;
	}
}
