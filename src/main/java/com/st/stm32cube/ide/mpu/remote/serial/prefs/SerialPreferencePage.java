/*
 * Shows a preference page where the user can turn off the default serial device filter and pick a
 * preferred device instead, backed by the plugin's preference store. createContents builds the
 * widgets, then load fills the combo from SerialPort.list() and restores the stored state, then
 * initListeners wires the controls. The checkbox decides whether the combo and its label are
 * enabled, whether isValid checks the chosen device, and whether performOk saves it. Any change to
 * either control goes through updateApplyButton, which uses isValid to enable or disable Apply.
 */
package com.st.stm32cube.ide.mpu.remote.serial.prefs;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mpu.remote.serial.MPUSerialPlugin;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.cdt.serial.SerialPort;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class drive the serial device preference page. It allows the user to select the default serial device for the application.
 */
public class SerialPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	protected final static String ID = "com.st.stm32cube.ide.mpu.remote.serial.prefs";

	private Group serialFilterGroup;

	private Button serialUnlockButton;
	private Combo serialCombo;
	private Label preferedSerialLabel;

	/** {@inheritDoc} */
	@Override
	public void init(IWorkbench workbench) {
		// The store must be set here, before createContents runs, because load and performOk read
		// and write it through getPreferenceStore().
		setPreferenceStore(MPUSerialPlugin.getDefault().getPreferenceStore());
		setDescription("MPU serial device preferences");
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite mainComp = new Composite(parent, SWT.NONE);
		mainComp.setLayout(new GridLayout());
		mainComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		serialFilterGroup = new Group(mainComp, SWT.SHADOW_NONE);
		serialFilterGroup.setLayout(new GridLayout(2, false));
		serialFilterGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		serialFilterGroup.setText("Serial filter");

		Label serialFilterLabel = new Label(serialFilterGroup, SWT.NONE);
		serialFilterLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		serialFilterLabel.setText(
				"By default STM32CubeIDE filters STMicroelectronics and FTDI devices as prefered serial devices.\nThis behavior can be turned off to select you own prefered device.");

		serialUnlockButton = new Button(serialFilterGroup, SWT.CHECK);
		serialUnlockButton.setText("Remove filter");

		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gridData.verticalIndent = 8;
		serialUnlockButton.setLayoutData(gridData);

		preferedSerialLabel = new Label(serialFilterGroup, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalIndent = 15;
		preferedSerialLabel.setText("Prefered device: ");

		preferedSerialLabel.setLayoutData(gridData);

		serialCombo = new Combo(serialFilterGroup, SWT.NONE);

		// load must run after the combo and checkbox exist, and before the listeners are added, so
		// that setting the restored selection does not go through the listeners.
		load();
		initListeners();

		return mainComp;
	}

	private void initListeners() {
		serialUnlockButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabling or disabling the combo first keeps it in step with the new checkbox
				// state before validity is rechecked.
				updateOptionsGroup();
				updateApplyButton();
			}

		});

		serialCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateApplyButton();
			}
		});
	}

	@Override
	public boolean isValid() {
		// Clearing both messages first keeps an error from an earlier check from remaining once
		// the input is corrected; the result is then read back from the error message alone.
		setErrorMessage(null);
		setMessage(null);

		if (serialUnlockButton.getSelection()) {
			String selectedDevice = serialCombo.getText();
			try {
				if (selectedDevice.isEmpty()) {
					setErrorMessage("Prefered serial device not selected");
				} else if(!Arrays.asList(SerialPort.list()).contains(selectedDevice)){
					setErrorMessage("The selected serial device does not exist");
				}
			} catch (IOException e) {
				// If the port list cannot be read, the exception is only logged, no error message
				// is set, and the page counts as valid.
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.serial", e);
			}
		}

		if (getErrorMessage() == null) {
			return true;
		}
		return false;
	}

	private void updateOptionsGroup() {
		// The combo and its label are enabled only while the filter is removed.
		serialCombo.setEnabled(serialUnlockButton.getSelection());
		preferedSerialLabel.setEnabled(serialUnlockButton.getSelection());
	}

	private void load() {
		try {
			Arrays.stream(SerialPort.list()).forEach(s -> serialCombo.add(s));
		} catch (IOException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.serial", e);
		}

		serialUnlockButton.setSelection(getPreferenceStore().getBoolean(SerialPreferenceInitializer.PREF_SERIAL_UNLOCK));

		String device = getPreferenceStore().getString(SerialPreferenceInitializer.PREF_SERIAL_DEVICE);

		if (!device.isEmpty()) {
			// Every item is compared, so if the name appears twice, the last match ends up
			// selected.
			for (int i = 0; i < serialCombo.getItemCount(); i++) {
				if (serialCombo.getItem(i).equals(device)) {
					serialCombo.select(i);
				}
			}
		}

		// Keep the stored device selectable even if it is not currently connected
		if (serialCombo.getSelectionIndex() < 0) {
			// If no stored device is set, this adds an empty entry. For example, with an empty
			// stored value and ports A and B, the items become A, B and an empty entry, and index
			// 2 is selected.
			serialCombo.add(device);
			serialCombo.select(serialCombo.getItemCount() - 1);
		}

		updateOptionsGroup();
	}

	/**
	 * This method is called when the selection on the Preferences page is
	 * confirmed (for example by pressing the OK button).
	 */
	@Override
	public boolean performOk() {
		getPreferenceStore().setValue(SerialPreferenceInitializer.PREF_SERIAL_UNLOCK, serialUnlockButton.getSelection());
		// With the filter on, the device value is not written, so the previously stored device
		// stays in the store.
		if (serialUnlockButton.getSelection()) {
			getPreferenceStore().setValue(SerialPreferenceInitializer.PREF_SERIAL_DEVICE, serialCombo.getText());
		}
		return true;
	}

	/**
	 * Sets the widgets to their default values.
	 */
	@Override
	protected void performDefaults() {

		// Sets default values for the serial communication
		serialUnlockButton.setSelection(getPreferenceStore().getDefaultBoolean(SerialPreferenceInitializer.PREF_SERIAL_UNLOCK));
		// Sets the combo's text rather than selecting an item, so it works even if the default
		// value is not in the list.
		serialCombo.setText(getPreferenceStore().getDefaultString(SerialPreferenceInitializer.PREF_SERIAL_DEVICE));
		updateOptionsGroup();

		// The superclass call runs after the widgets are reset, so the Apply button state reflects
		// the default values.
		super.performDefaults();
	}
}
