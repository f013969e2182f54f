/*
 * Keeps the program's settings in one Properties object backed by a table of defaults, shared
 * through a single eagerly created instance. loadFromFile lays the file's values over the
 * defaults. The typed getters and setters read and write string values by key, and saveToFile
 * writes every current value back. Values live only in memory until saveToFile runs, so a setter
 * alone changes nothing on disk.
 */
package lorronia.preference;

import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * User preferences, kept in lorronia.cfg in the data directory.
 */
public class CPreferences {

	static Logger log = LogManager.getLogger(CPreferences.class);

	/**
	 * Created when the class loads, so every caller of getInstance shares the same values.
	 */
	private static final CPreferences instance = new CPreferences();

	private final Properties properties;

	private CPreferences() {
		Properties defaults = new Properties();
		defaults.setProperty("MainWindowWidth", "600");
		defaults.setProperty("MainWindowHeight", "500");
		defaults.setProperty("MainWindowLocationX", "-1");
		defaults.setProperty("MainWindowLocationY", "-1");
		defaults.setProperty("MainDividerLocation", "250");
		defaults.setProperty("HistorySize", "100");
		defaults.setProperty("StartMinimized", "false");
		defaults.setProperty("MinimizeToTray", "false");
		defaults.setProperty("MoveDuplicateEntryTop", "false");
		defaults.setProperty("ConfirmationDeleteEntry", "true");
		defaults.setProperty("PreviewWrapLines", "false");
		defaults.setProperty("HotKeyCtrl", "true");
		defaults.setProperty("HotKeyAlt", "false");
		defaults.setProperty("HotKeyWin", "false");
		defaults.setProperty("HotKeyShift", "true");
		defaults.setProperty("HotKeyChar", "V");
		// Passing the defaults to the constructor makes getProperty fall back to them for any key
		// not set, so each getter has a value before any file is read.
		properties = new Properties(defaults);
	}

	public static CPreferences getInstance() {
		return instance;
	}

	/**
	 * Reads the property file; without one the defaults stay.
	 */
	public void loadFromFile() {
		File file = FileUtil.getPropertyFile();
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			// load adds or replaces only the keys the file holds; keys missing from it keep their
			// current or default value.
			properties.load(in);
		} catch (IOException e) {
			// An IO failure is logged and reported by dialog rather than thrown, so the caller
			// goes on with whatever values are in memory.
			log.error("Error while loading preferences: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	/**
	 * Writes every value to the property file.
	 */
	public void saveToFile() {
		Properties all = new Properties();
		// stringPropertyNames includes keys that exist only in the defaults, while store writes
		// only a table's own entries. Copying into a flat Properties is what puts the default
		// values into the file as well.
		for (String key : properties.stringPropertyNames()) {
			all.setProperty(key, properties.getProperty(key));
		}
		try (OutputStream out = new FileOutputStream(FileUtil.getPropertyFile())) {
			all.store(out, "Lorronia preferences");
		} catch (IOException e) {
			log.error("Error while saving preferences: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	private int getInt(String key) {
		// Throws NumberFormatException when the stored text is not an integer, for example a value
		// edited by hand in the file.
		return Integer.parseInt(properties.getProperty(key));
	}

	private boolean getBoolean(String key) {
		// Only "true", in any letter case, gives true; any other text, including an empty value,
		// gives false.
		return Boolean.parseBoolean(properties.getProperty(key));
	}

	private void set(String key, Object value) {
		// String.valueOf turns ints, booleans and chars into their text; for example, 'K' becomes
		// "K".
		properties.setProperty(key, String.valueOf(value));
	}

	public int getMainWindowWidth() {
		return getInt("MainWindowWidth");
	}

	public void setMainWindowWidth(int value) {
		set("MainWindowWidth", value);
	}

	public int getMainWindowHeight() {
		return getInt("MainWindowHeight");
	}

	public void setMainWindowHeight(int value) {
		set("MainWindowHeight", value);
	}

	public int getMainWindowLocationX() {
		return getInt("MainWindowLocationX");
	}

	public void setMainWindowLocationX(int value) {
		set("MainWindowLocationX", value);
	}

	public int getMainWindowLocationY() {
		return getInt("MainWindowLocationY");
	}

	public void setMainWindowLocationY(int value) {
		set("MainWindowLocationY", value);
	}

	public int getMainDividerLocation() {
		return getInt("MainDividerLocation");
	}

	public void setMainDividerLocation(int value) {
		set("MainDividerLocation", value);
	}

	public int getHistorySize() {
		return getInt("HistorySize");
	}

	public void setHistorySize(int value) {
		set("HistorySize", value);
	}

	public boolean getStartMinimized() {
		return getBoolean("StartMinimized");
	}

	public void setStartMinimized(boolean value) {
		set("StartMinimized", value);
	}

	public boolean getMinimizeToTray() {
		return getBoolean("MinimizeToTray");
	}

	public void setMinimizeToTray(boolean value) {
		set("MinimizeToTray", value);
	}

	public boolean getMoveDuplicateEntryTop() {
		return getBoolean("MoveDuplicateEntryTop");
	}

	public void setMoveDuplicateEntryTop(boolean value) {
		set("MoveDuplicateEntryTop", value);
	}

	public boolean getConfirmationDeleteEntry() {
		return getBoolean("ConfirmationDeleteEntry");
	}

	public void setConfirmationDeleteEntry(boolean value) {
		set("ConfirmationDeleteEntry", value);
	}

	public boolean getPreviewWrapLines() {
		return getBoolean("PreviewWrapLines");
	}

	public void setPreviewWrapLines(boolean value) {
		set("PreviewWrapLines", value);
	}

	public boolean getHotKeyCtrl() {
		return getBoolean("HotKeyCtrl");
	}

	public void setHotKeyCtrl(boolean value) {
		set("HotKeyCtrl", value);
	}

	public boolean getHotKeyAlt() {
		return getBoolean("HotKeyAlt");
	}

	public void setHotKeyAlt(boolean value) {
		set("HotKeyAlt", value);
	}

	public boolean getHotKeyWin() {
		return getBoolean("HotKeyWin");
	}

	public void setHotKeyWin(boolean value) {
		set("HotKeyWin", value);
	}

	public boolean getHotKeyShift() {
		return getBoolean("HotKeyShift");
	}

	public void setHotKeyShift(boolean value) {
		set("HotKeyShift", value);
	}

	public char getHotKeyChar() {
		// Only the first character counts; an empty stored value makes charAt throw
		// StringIndexOutOfBoundsException.
		return properties.getProperty("HotKeyChar").charAt(0);
	}

	public void setHotKeyChar(char value) {
		set("HotKeyChar", value);
	}
}
