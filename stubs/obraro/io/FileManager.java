// Stand-in for the FileManager class of the obraro library.
package obraro.io;

import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;

public class FileManager {
	public static void writeFile(URI uri, String text, boolean append) throws IOException {
		try (FileWriter writer = new FileWriter(uri.getPath(), append)) {
			writer.write(text);
		}
	}
}
