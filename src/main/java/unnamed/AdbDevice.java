package unnamed;

/**
 * A device as listed by adb.
 */
public final class AdbDevice {
	public String serial;
	/**
	 * The model from "adb devices -l" with '_' as space, else the serial.
	 */
	public String displayName;

	public AdbDevice(String serial, String displayName) {
		this.serial = serial;
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return serial;
	}
}
