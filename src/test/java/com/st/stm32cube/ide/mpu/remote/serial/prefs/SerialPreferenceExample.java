/*
 * Starts the plug-in as the Eclipse IDE would: an Atomos-built OSGi framework with its instance
 * area and storage under the given workspace, with every non-fragment bundle started. It then
 * builds a preference dialog whose only node is a SerialPreferencePage. The tests call start and
 * dialog separately. main creates the Display before opening the blocking dialog, and disposes it
 * and stops the framework after the dialog closes.
 */
package com.st.stm32cube.ide.mpu.remote.serial.prefs;

import java.io.File;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Does the part of the Eclipse IDE that loads this plug-in: starts it in an OSGi framework, then opens its
 * preference page in a dialog. Preferences are saved under the workspace folder.
 */
public class SerialPreferenceExample {

	public static Framework start(File workspace) throws BundleException {
		// Storage is wiped only on the framework's first initialisation. The system bundle also
		// exports the listed extra packages and bundle capability, so bundles that require them
		// can resolve.
		Framework framework = Atomos.newAtomos().newFramework(Map.of(
				"osgi.instance.area", workspace.toURI().toString(),
				"org.osgi.framework.storage", new File(workspace, "osgi").getPath(),
				"org.osgi.framework.storage.clean", "onFirstInit",
				"org.osgi.framework.system.packages.extra", "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0,javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input",
				"org.osgi.framework.system.capabilities.extra", "osgi.wiring.bundle;osgi.wiring.bundle=org.apache.batik.css;bundle-version:Version=1.17"));
		framework.start();
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			// Fragments carry a Fragment-Host header and cannot be started; starting one throws a
			// BundleException.
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start();
			}
		}
		return framework;
	}

	public static PreferenceDialog dialog() {
		SerialPreferencePage page = new SerialPreferencePage();
		page.init(null);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode(SerialPreferencePage.ID, page));
		return new PreferenceDialog(null, manager);
	}

	public static void main(String[] args) throws Exception {
		Framework framework = start(new File("target/workspace"));
		Display display = new Display();
		dialog().open();
		display.dispose();
		framework.stop();
		// stop only begins shutdown, and waitForStop(0) waits with no timeout until shutdown ends.
		framework.waitForStop(0);
	}
}
