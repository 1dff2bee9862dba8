/*
 * Builds a two-column form from the stored attach side, align side, switch delay and data path.
 * Cancel only disposes the dialog, while OK runs save and then disposes it. save writes the delay
 * and path. When devices are docked, it finds or creates the profile that matches the current
 * displays and those devices, gives each device the chosen side and alignment, and saves the store
 * before the default sides are written.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Lets the user choose where devices are docked, the switch delay and the data folder. With
 * devices connected, OK also stores their placement in the profile for these displays and devices.
 */
@SuppressWarnings("serial")
public final class SettingsDialog extends JDialog {
	private DeviceHub hub;
	/**
	 * Each box gets its own four DockSide items, so the two selections stay independent.
	 */
	JComboBox<DockSide> attach = sides();
	JComboBox<DockSide> align = sides();
	JSpinner switchDelay;
	JTextField dataPath;
	JButton okButton = new JButton(Strings.getString("SETTINGS_DIALOG_OK"));

	public SettingsDialog(DeviceHub hub) {
		this.hub = hub;
		setTitle(AppUtils.getTitle() + " - " + Strings.getString("SETTINGS_DIALOG_TITLE"));
		Settings settings = Settings.getInstance();
		// If the stored value is not 1, 2, 4 or 8, select changes nothing and the box keeps its
		// first item.
		select(attach, settings.getInt("PREF_KEY_DEFAULT_ATTACH"));
		select(align, settings.getInt("PREF_KEY_DEFAULT_ALIGN"));
		// SpinnerNumberModel throws IllegalArgumentException if the stored delay lies outside 0 to
		// 100.
		switchDelay = new JSpinner(new SpinnerNumberModel(settings.getInt("PREF_KEY_SWITCH_DELAY"), 0, 100, 1));
		dataPath = new JTextField(settings.getString("PREF_KEY_DATA_PATH"), 24);

		JPanel form = new JPanel(new GridLayout(0, 2, 8, 8));
		form.add(new JLabel(Strings.getString("SETTINGS_DIALOG_ATTACH")));
		form.add(attach);
		form.add(new JLabel(Strings.getString("SETTINGS_DIALOG_ALIGN")));
		form.add(align);
		form.add(new JLabel(Strings.getString("SETTINGS_DIALOG_SWITCH_DELAY")));
		form.add(switchDelay);
		form.add(new JLabel(Strings.getString("SETTINGS_DIALOG_DATA_PATH")));
		form.add(dataPath);

		JButton cancel = new JButton(Strings.getString("SETTINGS_DIALOG_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancel);

		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	private static JComboBox<DockSide> sides() {
		return new JComboBox<DockSide>(new DockSide[] { new DockSide(1), new DockSide(2), new DockSide(4), new DockSide(8) });
	}

	private static void select(JComboBox<DockSide> box, int side) {
		for (int i = 0; i < box.getItemCount(); i++) {
			if (box.getItemAt(i).side == side) box.setSelectedIndex(i);
		}
	}

	private void save() {
		Settings settings = Settings.getInstance();
		int side = ((DockSide) attach.getSelectedItem()).side;
		int alignSide = ((DockSide) align.getSelectedItem()).side;
		// The model was built from ints, so its value is an Integer and the cast holds.
		settings.putInt("PREF_KEY_SWITCH_DELAY", (Integer) switchDelay.getValue());
		settings.putString("PREF_KEY_DATA_PATH", dataPath.getText());
		List<ScreenSpec> devices = hub.screen.windows;
		if (!devices.isEmpty()) {
			// Stored before the defaults, whose change redoes the layout from this profile
			ProfileStore store = ProfileStore.getInstance();
			List<Screen> displays = DesktopUtil.getScreens();
			Profile profile = store.findMatching(displays, devices);
			// No stored profile matches this set of displays and devices, so a new one is added to
			// the store.
			if (profile == null) {
				profile = new Profile(displays, devices);
				store.profiles.add(profile);
			}
			for (ScreenSpec spec : devices) {
				Constraint constraint = new Constraint();
				constraint.side = side;
				constraint.align = alignSide;
				// put replaces any earlier constraint for the same name and display name, so every
				// docked device ends up with the one side and alignment chosen here.
				profile.layouts.put(new ViewKey(spec.getName(), spec.getDisplayName()), constraint);
			}
			store.save();
		}
		settings.putInt("PREF_KEY_DEFAULT_ATTACH", side);
		settings.putInt("PREF_KEY_DEFAULT_ALIGN", alignSide);
	}
}
