/*
 * Exercises the serial preference page inside the started framework, with socat providing a
 * pseudo-terminal linked at DEVICE as the connected board. socat, the framework and one Display
 * are started once for the class. Before each test, both preferences in the plug-in's shared store
 * return to their defaults. A test then opens a non-blocking dialog, reads the page's private
 * widgets by reflection, drives them and checks the store, and the dialog is closed afterwards.
 */
package com.st.stm32cube.ide.mpu.remote.serial.prefs;

import static com.st.stm32cube.ide.mpu.remote.serial.prefs.SerialPreferenceInitializer.*;
import static org.junit.Assert.*;

import com.st.stm32cube.ide.mpu.remote.serial.MPUSerialPlugin;

import java.io.File;

import org.eclipse.cdt.serial.SerialPort;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;

/**
 * Runs the page as the host does, with a pseudo-terminal made by socat as the connected board.
 */
public class SerialPreferencePageTest {

	private static final String DEVICE = "/dev/ttyACM7";

	private static Process board;

	private IPreferenceStore store;
	private PreferenceDialog dialog;
	private SerialPreferencePage page;

	@BeforeClass
	public static void startHost() throws Exception {
		board = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + DEVICE, "pty,raw,echo=0").start();
		// Polls until socat has created the link; if socat exits first, the loop ends and the
		// tests run without the device.
		while (!new File(DEVICE).exists() && board.isAlive()) {
			Thread.sleep(50);
		}
		SerialPreferenceExample.start(new File("target/test-workspace"));
		new Display();
	}

	@AfterClass
	public static void stopBoard() {
		board.destroy();
	}

	@Before
	public void resetStore() {
		// The store belongs to the running plug-in and outlives each test, so values set by an
		// earlier test are reset here.
		store = MPUSerialPlugin.getDefault().getPreferenceStore();
		store.setToDefault(PREF_SERIAL_UNLOCK);
		store.setToDefault(PREF_SERIAL_DEVICE);
	}

	@After
	public void closeDialog() {
		// JUnit makes a new instance for each test, so dialog stays null when a test never opens
		// one.
		if (dialog != null) {
			dialog.close();
		}
	}

	private void open() {
		dialog = SerialPreferenceExample.dialog();
		// Without blocking, open returns at once instead of running an event loop.
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (SerialPreferencePage) dialog.getSelectedPage();
	}

	@SuppressWarnings("unchecked")
	private <T> T widget(String name) throws ReflectiveOperationException {
		var field = SerialPreferencePage.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(page);
	}

	private void pressOk() {
		// With no event loop running, firing Selection on the default button runs the OK handling
		// synchronously.
		dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void registeredInitializerSetsDefaults() {
		assertFalse(store.getBoolean(PREF_SERIAL_UNLOCK));
		assertEquals("", store.getString(PREF_SERIAL_DEVICE));
	}

	@Test
	public void pageListsPortsWithStoredDeviceSelectedWhileFiltered() throws Exception {
		store.setValue(PREF_SERIAL_DEVICE, DEVICE);
		open();
		Combo combo = widget("serialCombo");
		assertArrayEquals(SerialPort.list(), combo.getItems());
		assertEquals(DEVICE, combo.getText());
		assertFalse(combo.getEnabled());
		assertFalse(this.<Label>widget("preferedSerialLabel").getEnabled());
	}

	@Test
	public void removeFilterEnablesDeviceChoiceAndOkStoresIt() throws Exception {
		open();
		Button button = widget("serialUnlockButton");
		button.setSelection(true);
		// setSelection fires no listeners, so the Selection event is sent by hand.
		button.notifyListeners(SWT.Selection, new Event());
		Combo combo = widget("serialCombo");
		assertTrue(combo.getEnabled());
		assertTrue(this.<Label>widget("preferedSerialLabel").getEnabled());
		combo.select(combo.indexOf(DEVICE));
		pressOk();
		assertTrue(store.getBoolean(PREF_SERIAL_UNLOCK));
		assertEquals(DEVICE, store.getString(PREF_SERIAL_DEVICE));
	}

	@Test
	public void restoreDefaultsResetsWidgets() throws Exception {
		store.setValue(PREF_SERIAL_UNLOCK, true);
		store.setValue(PREF_SERIAL_DEVICE, DEVICE);
		open();
		page.performDefaults();
		assertFalse(this.<Button>widget("serialUnlockButton").getSelection());
		assertEquals("", this.<Combo>widget("serialCombo").getText());
	}

	@Test
	public void storedDeviceNotConnectedStaysSelectedAndOkWhileFilteredKeepsIt() throws Exception {
		store.setValue(PREF_SERIAL_DEVICE, "/dev/ttyUSB9");
		open();
		Combo combo = widget("serialCombo");
		// A stored device missing from the port list is added as the last item: with N ports
		// listed, the count is N+1 and the selection index is N.
		assertEquals(combo.getItemCount() - 1, combo.getSelectionIndex());
		assertEquals("/dev/ttyUSB9", combo.getText());
		combo.select(combo.indexOf(DEVICE));
		pressOk();
		assertEquals("/dev/ttyUSB9", store.getString(PREF_SERIAL_DEVICE));
	}

	@Test
	public void validationChecksDeviceOnlyWithoutFilter() throws Exception {
		open();
		Combo combo = widget("serialCombo");
		combo.setText("/dev/ttyUSB9");
		assertTrue(page.isValid());
		// No event is sent here; the assertions expect isValid to read the button's state itself.
		this.<Button>widget("serialUnlockButton").setSelection(true);
		assertFalse(page.isValid());
		assertEquals("The selected serial device does not exist", page.getErrorMessage());
		combo.setText("");
		assertFalse(page.isValid());
		assertEquals("Prefered serial device not selected", page.getErrorMessage());
		combo.setText(DEVICE);
		assertTrue(page.isValid());
		assertNull(page.getErrorMessage());
	}
}
