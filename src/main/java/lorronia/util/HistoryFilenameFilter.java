package lorronia.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the history entry files (ClipboardContent.getFileName()), not the images beside them.
 */
public class HistoryFilenameFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		return name.endsWith(".dat");
	}
}
