/*
 * Wraps java.awt.Desktop to open files and browse pages, and checks a version file over HTTP. Each
 * failure these methods catch is logged and then reported through DialogUtil's error dialog;
 * checkVersion leaves the dialog out when quiet is set.
 */
package lorronia.util;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Desktop utility: opens files and pages, checks for a newer version.
 */
public class DesktopUtil {

	static Logger log = LogManager.getLogger(DesktopUtil.class);

	/**
	 * Opens a file or directory with the desktop's program.
	 */
	public void open(File file) {
		try {
			// Throwing here sends an unsupported desktop through the same catch as an IO failure,
			// so the user sees the error dialog either way.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				throw new UnsupportedOperationException("Desktop open is not supported");
			}
			Desktop.getDesktop().open(file);
		} catch (Exception e) {
			log.error("Unable to open " + file.getAbsolutePath() + ": " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	/**
	 * Opens a page in the browser.
	 */
	public void browse(URI uri) {
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				throw new UnsupportedOperationException("Desktop browse is not supported");
			}
			Desktop.getDesktop().browse(uri);
		} catch (Exception e) {
			log.error("Unable to browse " + uri + ": " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	/**
	 * Reads the newest version date from the website (property lorronia.versionUrl) and offers the
	 * website when it is later than current. Failures are shown unless quiet.
	 */
	public void checkVersion(Date current, boolean tellWhenNewest, boolean quiet) {
		// The system property lets the address be replaced without a rebuild, as the test does
		// with a local server.
		String url = System.getProperty("lorronia.versionUrl", "http://lorronia.example/version.txt");
		try {
			URLConnection connection = new URL(url).openConnection();
			// Three seconds to connect and three to read keep the check from hanging on a slow or
			// unreachable host.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			String line;
			try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				line = br.readLine();
			}
			// Only the first line is parsed. An empty response becomes an empty string, which
			// fails to parse and lands in the catch as a ParseException.
			Date newest = new SimpleDateFormat("yy.MM.dd", Locale.ENGLISH).parse(line == null ? "" : line.trim());
			// A date equal to the current one is not after it, so it counts as the newest version.
			if (newest.after(current)) {
				int n = JOptionPane.showConfirmDialog(null,
						"A new version of Lorronia is available. Do you want to open the website?",
						"Check for update", JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION) {
					browse(new URI("http://lorronia.example/"));
				}
			} else if (tellWhenNewest) {
				JOptionPane.showMessageDialog(null, "You have the newest version of Lorronia.",
						"Check for update", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException | ParseException | URISyntaxException e) {
			log.error("Unable to check version at " + url + ": " + e.getMessage(), e);
			if (!quiet) {
				DialogUtil.showInfoAboutError();
			}
		}
	}
}
