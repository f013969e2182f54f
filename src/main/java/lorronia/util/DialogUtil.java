/*
 * Shows fixed modal message dialogs with no parent window; each call blocks the calling thread
 * until the dialog is dismissed.
 */
package lorronia.util;

import javax.swing.JOptionPane;

/**
 * Message dialogs.
 */
public class DialogUtil {

	public static void showAlreadyRunning() {
		JOptionPane.showMessageDialog(null, "Lorronia is already running.", "Lorronia",
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showUnknownArch() {
		JOptionPane.showMessageDialog(null,
				"Unknown JVM data model (sun.arch.data.model), Lorronia can not start.", "Lorronia",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Gives no detail itself; the callers in this code log the cause first.
	 */
	public static void showInfoAboutError() {
		JOptionPane.showMessageDialog(null, "An error occurred. Details are in the log.", "Error",
				JOptionPane.ERROR_MESSAGE);
	}
}
