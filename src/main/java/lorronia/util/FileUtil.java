/*
 * Resolves the per-user data and history directories under "Application Data/Lorronia" in the
 * user's home, creating them when they are missing. It also derives the image file name that pairs
 * with a history file, and deletes both files of a history entry. The version is read from the
 * first line of ver.txt in the working directory and can be parsed as a date. The JIntellitype
 * native library is pointed at a DLL under the working directory.
 */
package lorronia.util;

import lorronia.content.ClipboardContent;

import com.melloware.jintellitype.JIntellitype;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File utility.
 */
public class FileUtil {

	// log
	static Logger log = LogManager.getLogger(FileUtil.class);

	/**
	 * Both paths are fixed when the class loads, so later changes to the system properties have no
	 * effect here.
	 */
	private static File userHome = new File(System.getProperty("user.home"), "Application Data");
	private static File userDir = new File(System.getProperty("user.dir"));

	/**
	 * Returns history directory. If it does not exist, it is created.
	 */
	public static File getHistoryDir() {

		File histDir = new File(getDataDir(), "history");
		if (!histDir.exists()) {
			// mkdirs also creates the Lorronia parent; its result is not checked.
			histDir.mkdirs();
		}
		return histDir;
	}

	/**
	 * Returns Lorronia data directory. If it does not exist, it is created.
	 */
	public static File getDataDir() {

		File dataDir = new File(userHome, "Lorronia");
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}
		return dataDir;
	}

	/**
	 * Returns property file.
	 */
	public static File getPropertyFile() {

		return new File(getDataDir(), "lorronia.cfg");
	}

	/**
	 * Returns image file for history file.
	 */
	public static File getImgFile(File histFile) {
		File dir = histFile.getParentFile();
		String name = histFile.getName();
		// Replaces everything after the last dot with "png": "a.b.txt" gives lastDot 3 and
		// "a.b.png", while a name without a dot gives lastDot -1 and just "png".
		int lastDot = name.lastIndexOf(".");
		String newName = name.substring(0, lastDot + 1) + "png";
		return new File(dir, newName);
	}

	/**
	 * Deletes history and related image file on disk. Returns true, when history
	 * file was deleted.
	 */
	public static boolean deleteHistoryFromDisk(ClipboardContent cc) {

		// The result only says whether the history file existed, not whether delete succeeded.
		boolean ret = true;
		File file = new File(FileUtil.getHistoryDir(), cc.getFileName());
		if (file.exists()) {
			log.trace("Deleting history file " + file.getAbsolutePath());
			file.delete();
		} else {
			ret = false;
			log.warn("Unable to delete history file, does not exist, " + file.getAbsolutePath());
		}

		// The image is removed whether or not the history file was found, and its absence changes
		// nothing.
		File imgFile = new File(FileUtil.getHistoryDir(), cc.getImageFileName());
		if (imgFile.exists()) {
			log.trace("Deleting image history file " + imgFile.getAbsolutePath());
			imgFile.delete();
		}

		return ret;
	}

	/**
	 * Returns version string.
	 */
	public static String getLorroniaVersion() {

		// A relative path, resolved against the working directory.
		File verFile = new File("ver.txt");
		if (!verFile.exists()) {
			return "-Unknown version-";
		}

		FileInputStream fstream = null;
		BufferedReader br = null;

		try {
			// Open the file
			fstream = new FileInputStream(verFile);
			br = new BufferedReader(new InputStreamReader(fstream));

			// Only the first line is returned; an empty file yields null.
			return br.readLine();

		} catch (FileNotFoundException e) {
			log.error(e.getMessage(), e);
			DialogUtil.showInfoAboutError();
			return null;

		} catch (IOException e) {
			log.error(e.getMessage(), e);
			DialogUtil.showInfoAboutError();
			return null;

		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (fstream != null) {
					fstream.close();
				}
			} catch (IOException e) {
				log.error("Exception ignored: " + e.getMessage(), e);
			}
		}
	}

	/** Returns date of current version. */
	public static Date getLorroniaVersionDate() throws ParseException {
		String datum = getLorroniaVersion();
		// Must match the marker string returned above for a missing file.
		if (datum == null || "-Unknown version-".equals(datum)) {
			return null;
		}
		// parse reads from the start and may ignore trailing text; input not starting with a
		// yy.MM.dd date throws ParseException to the caller.
		return new SimpleDateFormat("yy.MM.dd", Locale.ENGLISH).parse(datum);
	}

	/**
	 * Setting for inner Win32 libraries.
	 */
	public static void setWin32() throws IOException {
		log.info("Setting Win32 environment.");

		File win32 = new File(userDir, "win32");
		File jIntellitypeDll32 = new File(win32, "JIntellitype.dll");
		// The canonical path gives JIntellitype an absolute location, independent of later
		// directory changes.
		JIntellitype.setLibraryLocation(jIntellitypeDll32.getCanonicalPath());
	}

	/**
	 * Setting for inner Win64 libraries.
	 */
	public static void setWin64() throws IOException {
		log.info("Setting Win64 environment.");

		File win64 = new File(userDir, "win64");
		File jIntellitypeDll64 = new File(win64, "JIntellitype64.dll");
		JIntellitype.setLibraryLocation(jIntellitypeDll64.getCanonicalPath());
	}
}
