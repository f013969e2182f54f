/*
 * Shows a modal preferences dialog whose controls start from the current values of the shared
 * CPreferences singleton. Only OK writes every control back into that singleton, saves it to file
 * and asks the main frame to register the global hot key again. Cancel, Escape and the close box
 * dispose the dialog without touching the preferences. The constructor blocks until the dialog
 * closes, because the dialog is modal.
 */
package lorronia.gui;

import lorronia.Lorronia;
import lorronia.preference.CPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class is used to display dialog for set user preferences.
 */
public class PreferencesDialog
{
	static Logger log = LogManager.getLogger(PreferencesDialog.class);

	/**
	 * Constructor.
	 * 
	 * Will launch dialog to set preferences.
	 */
	public PreferencesDialog(final Lorronia mainFrame)
	{
		final JDialog dialog = new JDialog(mainFrame, "Preferences", true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.getRootPane().registerKeyboardAction(
		    new EscDisposeListener(dialog),
		    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		    JComponent.WHEN_IN_FOCUSED_WINDOW);
		// One column and seven rows. Each component is placed with "cell 0 n", and the history
		// label and spinner share row 3.
		dialog.setLayout(new MigLayout("", "[]", "[][][][][][][]"));

		final JCheckBox startMin = new JCheckBox("Hide main window on start");
		startMin.setMnemonic(KeyEvent.VK_M);
		startMin.setToolTipText("When Lorronia starts hide main window");
		startMin.setSelected(CPreferences.getInstance().getStartMinimized());
		dialog.add(startMin, "cell 0 0");

		final JCheckBox minToTray =
		    new JCheckBox("Minimize to system tray");
		minToTray.setMnemonic(KeyEvent.VK_T);
		minToTray.setToolTipText("Minimize Lorronia to system tray insted of taskbar");
		minToTray.setSelected(CPreferences.getInstance().getMinimizeToTray());
		dialog.add(minToTray, "cell 0 1");

		final JCheckBox moveDuplicateTop = new JCheckBox(
		    "Move duplicate entry to the top");
		moveDuplicateTop.setMnemonic(KeyEvent.VK_V);
		moveDuplicateTop
		    .setToolTipText("<html>If clipboard entry exist in history<br> it will not be added again in history.<br> Select this option if you want to<br> duplicated entry become first in the list.</html>");
		moveDuplicateTop.setSelected(CPreferences.getInstance()
		    .getMoveDuplicateEntryTop());
		dialog.add(moveDuplicateTop, "cell 0 2");

		final JLabel lHistorySize = new JLabel("Number of items in history:");
		dialog.add(lHistorySize, "cell 0 3");

		// step 50, min 1, max 1000
		SpinnerModel historySizeModel =
		    new SpinnerNumberModel(CPreferences.getInstance().getHistorySize(),
		        1, 1000, 50);
		// The spinner runs from 1 to 1000 in steps of 50, so the arrow goes 1, 51, 101 and so on.
		// SpinnerNumberModel rejects a stored history size outside that range with an
		// IllegalArgumentException.
		final JSpinner historySize = new JSpinner(historySizeModel);
		dialog.add(historySize, "cell 0 3");

		final JPanel hotKeyPanel = new JPanel();
		hotKeyPanel.setLayout(new MigLayout("", "[]10[]", ""));
		// The title notes that AltGr counts as Ctrl plus Alt, so the user can pick those two boxes
		// for it.
		hotKeyPanel.setBorder(BorderFactory
		    .createTitledBorder("Hot key (AltGr = Ctrl + Alt)"));
		dialog.add(hotKeyPanel, "cell 0 4");

		// ctrl
		final JCheckBox ctrl = new JCheckBox("Ctrl");
		ctrl.setMnemonic(KeyEvent.VK_C);
		ctrl.setSelected(CPreferences.getInstance().getHotKeyCtrl());
		hotKeyPanel.add(ctrl);

		// alt
		final JCheckBox alt = new JCheckBox("Alt");
		alt.setMnemonic(KeyEvent.VK_A);
		alt.setSelected(CPreferences.getInstance().getHotKeyAlt());
		hotKeyPanel.add(alt);

		// win
		final JCheckBox win = new JCheckBox("Win");
		win.setMnemonic(KeyEvent.VK_W);
		win.setSelected(CPreferences.getInstance().getHotKeyWin());
		hotKeyPanel.add(win);

		// shift
		final JCheckBox shift = new JCheckBox("Shift");
		shift.setMnemonic(KeyEvent.VK_S);
		shift.setSelected(CPreferences.getInstance().getHotKeyShift());
		hotKeyPanel.add(shift);

		// char
		final JLabel lChar = new JLabel("Char:");
		hotKeyPanel.add(lChar);

		// A - Z
		final Vector<Character> chars = new Vector<Character>();
		// The key codes VK_A to VK_Z equal the character codes of 'A' to 'Z', so the cast gives
		// the uppercase letters. With the '.' added below, the list has 27 entries.
		for (int i = KeyEvent.VK_A; i <= KeyEvent.VK_Z; i++)
		{
			chars.add((char) i);
		}
		// dot
		chars.add('.');

		final JComboBox<Character> hotKeyChar = new JComboBox<Character>(chars);
		hotKeyPanel.add(hotKeyChar);
		// The stored hot key character is matched against these Character items, so only an
		// uppercase letter or '.' can show as selected.
		hotKeyChar.setSelectedItem(CPreferences.getInstance().getHotKeyChar());

		final JPanel confirmationPanel = new JPanel();
		confirmationPanel.setLayout(new MigLayout("", "", ""));
		confirmationPanel
		    .setBorder(BorderFactory.createTitledBorder("Confirmation"));
		// grow makes the confirmation panel fill its cell.
		dialog.add(confirmationPanel, "cell 0 5,grow, wrap");

		// confirm entry delete
		final JCheckBox confirmDel = new JCheckBox("Confirm entry delete");
		confirmDel.setMnemonic(KeyEvent.VK_D);
		confirmDel.setSelected(CPreferences.getInstance()
		    .getConfirmationDeleteEntry());
		confirmDel
		    .setToolTipText("<html>Select this if you want to be ask<br> are you shure when deleting entry<br> from history. You can delete with<br> Delete key or menu action.</html>");
		confirmationPanel.add(confirmDel, "wrap");

		JButton ok = new JButton("OK");
		// split puts OK and Cancel side by side in one centred cell, each 75 pixels wide.
		dialog.add(ok, "alignx center, split, width 75");
		dialog.getRootPane().setDefaultButton(ok);
		JButton cancel = new JButton("Cancel");
		dialog.add(cancel, "width 75, wrap");
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		// The order matters. All values are set first, then saved, and only then is the hot key
		// registered again, once the new modifiers and character are in the preferences.
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				log.trace("Preferences changed in gui");

				CPreferences.getInstance().setStartMinimized(startMin.isSelected());
				CPreferences.getInstance().setMinimizeToTray(minToTray.isSelected());
				CPreferences.getInstance().setMoveDuplicateEntryTop(moveDuplicateTop.isSelected());
				// The cast holds because a SpinnerNumberModel built from int arguments keeps
				// Integer values.
				CPreferences.getInstance().setHistorySize((Integer) historySize.getModel().getValue());
				CPreferences.getInstance().setHotKeyCtrl(ctrl.isSelected());
				CPreferences.getInstance().setHotKeyAlt(alt.isSelected());
				CPreferences.getInstance().setHotKeyWin(win.isSelected());
				CPreferences.getInstance().setHotKeyShift(shift.isSelected());
				// Every combo item is a Character, so the selected item casts directly.
				CPreferences.getInstance().setHotKeyChar((Character) hotKeyChar.getSelectedItem());
				CPreferences.getInstance().setConfirmationDeleteEntry(confirmDel.isSelected());

				// save preferences to file
				CPreferences.getInstance().saveToFile();

				// set hot key
				mainFrame.addGlobalHotkey();

				dialog.dispose();
			}
		});

		// Sizing comes before centring. Showing comes last, since the modal dialog blocks the
		// constructor until it is disposed.
		dialog.pack();
		dialog.setLocationRelativeTo(mainFrame);
		dialog.setVisible(true);
	}
}
