package lorronia.util;

import javax.swing.ImageIcon;

/**
 * Constants.
 */
public class CConstants {

	/** Line separator. */
	public static final String ls = System.getProperty("line.separator");

	/**
	 * Icons of the history table rows, loaded from the working directory.
	 */
	public static class HistoryTable {
		public static final ImageIcon iconText = new ImageIcon("iconText.png");
		public static final ImageIcon iconFile = new ImageIcon("iconFile.png");
		public static final ImageIcon iconImage = new ImageIcon("iconImage.png");
	}
}
