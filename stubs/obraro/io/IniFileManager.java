// Stand-in for the IniFileManager class of the obraro library.
package obraro.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class IniFileManager {
	private final String fileName;
	private final Map<String, String> values = new HashMap<>();

	public IniFileManager(String fileName) { this.fileName = fileName; }

	public void readIni() throws IOException {
		for (String line : Files.readAllLines(Path.of(fileName))) {
			int equals = line.indexOf('=');
			if (equals > 0)
				values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
		}
	}

	public boolean hasKey(String key) { return values.containsKey(key); }

	public String getValue(String key) { return values.get(key); }

	public boolean getBoolean(String key) { return Boolean.parseBoolean(getValue(key)); }
}
