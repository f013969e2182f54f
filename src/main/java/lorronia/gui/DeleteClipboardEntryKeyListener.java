/*
 * Handles the Delete key on the clipboard history table. It removes the selected row through the
 * main frame, first asking for confirmation when the preference for that is on. It then reselects
 * a neighbouring row on a later event-queue pass, after the table has changed.
 */
package lorronia.gui;

import lorronia.Lorronia;
import lorronia.preference.CPreferences;
import lorronia.util.DialogUtil;
import lorronia.util.TableUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listen to pressing Delete key.
 */
public class DeleteClipboardEntryKeyListener extends KeyAdapter
{
	static Logger log = LogManager.getLogger(DeleteClipboardEntryKeyListener.class);

	JTable clipboardHistoryTable = null;
	private final Lorronia mainFrame;

	/**
	 * Constructor.
	 * 
	 * @param mainFrame
	 *            Lorronia mainFrame
	 * @param clipboardHistoryTable
	 *            JTable clipboardHistoryTable
	 */
	public DeleteClipboardEntryKeyListener(final Lorronia mainFrame,
			JTable clipboardHistoryTable)
	{
		this.clipboardHistoryTable = clipboardHistoryTable;
		this.mainFrame = mainFrame;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			// get selected row index
			final int rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);

			// is some row selected?
			if (rowIndex > -1)
			{
				// Deletion goes ahead by default, so with confirmation turned off no dialog is
				// shown.
				boolean deleteEntry = true;
				if (CPreferences.getInstance().getConfirmationDeleteEntry())
				{
					// The dialog can also switch the confirmation preference off for later
					// deletes, whatever the answer is.
					deleteEntry = new ConfirmDeleteDialog(mainFrame)
							.showDialog();
				}

				if (deleteEntry)
				{
					// set clipboard history
					mainFrame.deleteClipboardEntry(clipboardHistoryTable, rowIndex);

					// synchronize selection with table change!!!
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								int rc = clipboardHistoryTable.getRowCount();
								if (rc == 0)
									return;

								// if delete is last - select last
								int ri = rowIndex + 1 > rc ? rc - 1 : rowIndex;
								// The same index is kept unless the last row was deleted. For
								// example, with 5 rows and row 4 deleted, rc becomes 4, and 4 + 1
								// > 4 gives ri = 3.
								clipboardHistoryTable.setRowSelectionInterval(ri, ri);
							} 
							catch (Throwable t)
							{
								// Any failure while reselecting is logged and reported to the
								// user, and then the application exits with status 0.
								log.fatal(t.getMessage(), t);
								DialogUtil.showInfoAboutError();

								// exit application
								System.exit(0);
							}
						}
					});
				}
			}
		}
	}
}
