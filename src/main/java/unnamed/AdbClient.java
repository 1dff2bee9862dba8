package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the adb program.
 */
public final class AdbClient {
	private String adbPath;

	public AdbClient(String adbPath) {
		this.adbPath = adbPath;
	}

	public void startServer() {
		run(true, false, "start-server");
	}

	public List<AdbDevice> listDevices() {
		List<AdbDevice> devices = new ArrayList<AdbDevice>();
		Result result = run(false, false, "devices", "-l");
		if (result == null) return devices;
		// Lines look like "SERIAL   device product:x model:Pixel_7 device:y"; the header has no state.
		for (String line : result.output.split(OsUtils.getLineSeparator() + "|\n")) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 2 || !parts[1].equals("device")) continue;
			String name = parts[0];
			for (String part : parts) {
				if (part.startsWith("model:")) name = part.substring(6).replace('_', ' ');
			}
			devices.add(new AdbDevice(parts[0], name));
		}
		return devices;
	}

	/**
	 * Forwards a free local port to the device's port.
	 * @return the local port, -1 on failure
	 */
	public int forward(AdbDevice device, int remotePort) {
		Result result = run(false, false, "-s", device.serial, "forward", "tcp:0", "tcp:" + remotePort);
		try {
			return Integer.parseInt(result.output.trim());
		} catch (Exception e) {
			Logger2.info(this, "Forward failed for " + device + ": " + (result == null ? "" : result.output.trim()));
			return -1;
		}
	}

	public void runCommandWithArgs(AdbDevice device, boolean logOutput, boolean background, String... args) {
		List<String> command = new ArrayList<String>(Arrays.asList("-s", device.serial, "shell"));
		for (String arg : args) {
			// Spaces not already escaped by a backslash are escaped, so the device shell reads one word.
			command.add(arg.trim().replaceAll("(?<!\\\\) ", "\\\\ "));
		}
		run(logOutput, background, command.toArray(new String[0]));
	}

	public void executeShell(AdbDevice device, String command, boolean logOutput, boolean background) {
		run(logOutput, background, "-s", device.serial, "shell", command);
	}

	public void runFileCommand(AdbDevice device, boolean logOutput, String devicePath, String localFolder) {
		run(logOutput, false, "-s", device.serial, "pull", devicePath, localFolder);
	}

	/**
	 * @return the trimmed output of a shell command, null when it failed or printed nothing
	 */
	public String runProbe(AdbDevice device, String command) {
		Result result = run(false, false, "-s", device.serial, "shell", command);
		if (result == null || result.exitCode != 0 || result.output.trim().length() == 0) return null;
		return result.output.trim();
	}

	public void setTcpPort(AdbDevice device, boolean tcp, int port, boolean startServer, boolean block) {
		if (startServer) startServer();
		if (tcp) {
			run(true, !block, "-s", device.serial, "tcpip", String.valueOf(port));
		} else {
			run(true, !block, "-s", device.serial, "usb");
		}
	}

	public boolean connectTcp(String ip, int port, boolean startServer, boolean retry) {
		if (startServer) startServer();
		Result result = run(true, false, "connect", ip + ":" + port);
		if (result != null && result.output.contains("connected to")) return true;
		if (retry) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return false;
			}
			return connectTcp(ip, port, false, false);
		}
		return false;
	}

	private static final class Result {
		int exitCode;
		String output;
	}

	/**
	 * Runs adb with the arguments. In the background it returns null at once; otherwise it waits
	 * and returns the exit code and output (stdout and stderr), or null when adb could not run.
	 */
	private Result run(final boolean logOutput, boolean background, String... args) {
		List<String> command = new ArrayList<String>();
		command.add(adbPath);
		command.addAll(Arrays.asList(args));
		try {
			final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			if (background) {
				DesktopUtil.startTask(new ThreadTask() {
					@Override
					public void execute() {
						read(process, logOutput);
					}
				});
				return null;
			}
			return read(process, logOutput);
		} catch (IOException e) {
			Logger2.info(this, "Could not run adb: " + e);
			return null;
		}
	}

	private Result read(Process process, boolean logOutput) {
		Result result = new Result();
		try (InputStream in = process.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			result.output = out.toString(StandardCharsets.UTF_8);
			result.exitCode = process.waitFor();
		} catch (IOException | InterruptedException e) {
			result.output = "";
			result.exitCode = -1;
		}
		if (logOutput && result.output.trim().length() > 0) {
			Logger2.info(this, result.output.trim());
		}
		return result;
	}
}
