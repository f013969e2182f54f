/*
 * Disposes the given dialog whenever its action fires, so binding it to a key closes that dialog.
 */
package lorronia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Disposes the dialog; bound to Escape.
 */
public class EscDisposeListener implements ActionListener
{
	private final JDialog dialog;

	public EscDisposeListener(JDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}
}
