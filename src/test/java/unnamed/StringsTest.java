/*
 * Checks the string table: known keys keep their trailing separators and ellipsis, an unknown key
 * comes back as itself, and every literal key used in the main sources resolves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class StringsTest {

	@Test
	public void valuesKeepTheirSeparatorsAndSpaces() {
		assertEquals("Dock Server", Strings.getString("PROGRAM_NAME_KEY"));
		assertEquals("Device connected: ", Strings.getString("DEVICE_CONNECTED_KEY"));
		assertEquals("Settings…", Strings.getString("TRAY_SETTINGS"));
		assertEquals("NO_SUCH_KEY", Strings.getString("NO_SUCH_KEY"));
	}

	@Test
	public void everyKeyTheCodeAsksForIsThere() throws Exception {
		Pattern call = Pattern.compile("Strings\\.getString\\(\"([A-Z_]+)\"\\)");
		int keys = 0;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The path is relative, so the test must run from the project root, and only calls
			// with a literal upper-case key are found.
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find()) {
					keys++;
					// A value equal to the key means the key is missing, and the assertion message
					// names it.
					assertNotEquals(m.group(1), m.group(1), Strings.getString(m.group(1)));
				}
			}
		}
		// Keeps the test from passing when the scan finds no calls at all.
		assertNotEquals(0, keys);
	}
}
