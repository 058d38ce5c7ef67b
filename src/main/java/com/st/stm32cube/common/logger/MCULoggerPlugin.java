package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes exceptions to the platform log under the plug-in that reports them.
 */
public class MCULoggerPlugin {

	/**
	 * Logs an error entry with the exception's message and stack trace under the given plug-in id.
	 */
	public static void logException(String pluginId, Exception e) {
		ILog.of(Platform.getBundle(pluginId)).log(new Status(IStatus.ERROR, pluginId, e.getMessage(), e));
	}
}
