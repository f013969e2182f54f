package lorronia.gui;

import lorronia.Lorronia;
import lorronia.preference.CPreferences;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Confirm delete dialog.
 * 
 * This will display dialog to confirm clipboard entry delete from history.
 */
public class ConfirmDeleteDialog
{
	private final Lorronia mainFrame;

	public ConfirmDeleteDialog(final Lorronia mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	/*
	 * Will display Confirm Delete Dialog.
	 * 
	 * @return true if user want to delete entry, false if user does not delete
	 *         entry
	 */
	public boolean showDialog()
	{
		// Returns only after the user answers, because showConfirmDialog is modal.
		JCheckBox checkbox = new JCheckBox("Do not show this dialog again");
		checkbox.setMnemonic(KeyEvent.VK_D);

		final String message =
		    "Do you want to delete the selected entry from clipboard history?";
		Object[] params = { message, checkbox };

		final int response =
		    JOptionPane.showConfirmDialog(mainFrame, params, "Delete entry",
		        JOptionPane.YES_NO_OPTION);

		// The opt-out is saved whatever the answer, even when the user picks No or closes the
		// dialog.
		final boolean dontShow = checkbox.isSelected();

		if (dontShow)
		{
			CPreferences.getInstance().setConfirmationDeleteEntry(false);
			CPreferences.getInstance().saveToFile();
		}

		// Closing the dialog gives CLOSED_OPTION, which counts as No.
		if (response == JOptionPane.YES_OPTION)
		{
			return true;
		}

		return false;
	}
}
