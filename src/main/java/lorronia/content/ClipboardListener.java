package lorronia.content;

import lorronia.Lorronia;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ClipboardListener listen to clipboard.
 * When new entry appear in clipboard method lostOwnership will 
 * be raised and handled here.
 */
public class ClipboardListener extends Thread implements ClipboardOwner
{
	static Logger log = LogManager.getLogger(ClipboardListener.class);

	private final Clipboard sysClip;
	private final Lorronia mainScreen;

	/**
	 * Constructor - gets the system's clipboard.
	 * 
	 * @param _mainScreen Lorronia the main screen.
	 */
	public ClipboardListener(Lorronia _mainScreen)
	{
		// The listener works only while it owns the clipboard. Each change by another program
		// takes ownership away and calls lostOwnership.
		sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		mainScreen = _mainScreen;
	}

	/**
	 * Run method: takes ownership of the clipboard to start listening.
	 */
	public void run()
	{
		// First, makes a copy of the current clipboard
		Transferable trans = sysClip.getContents(this);
		// Now it regains ownership
		regainOwnership(trans);
		// run ends here. Listening goes on through the lostOwnership callbacks, not through this
		// thread.
		log.info("Listening to climcomarde...");
	}

	/**
	 * lostOwnership: called whenever something new is placed on the clipboard.
	 * 
	 * We get a new ownership of the clipboard.
	 */
	public void lostOwnership(Clipboard c, Transferable t)
	{
		// Sleep a little bit.
		try
		{
			// A short pause before the new contents are read. An interrupt is only logged, and
			// processing goes on.
			Thread.sleep(20);
		}
		catch (Exception e)
		{
			log.fatal("Exception: "+e, e);
		}

		log.trace("lostOwnership");

		Transferable contents = sysClip.getContents(this);

		final Runnable cbChangedGui = new Runnable()
		{
			public void run()
			{
				mainScreen.grabClipboard();
			}
		};
		// grabClipboard touches the GUI, so it runs on the event dispatch thread rather than in
		// this callback.
		SwingUtilities.invokeLater(cbChangedGui);

		// Taking ownership back is what makes the next copy call lostOwnership again. Without it
		// only the first change would be seen.
		regainOwnership(contents);
	}

	/**
	 * regainOwnership
	 * 
	 * @param t Transferable
	 */
	public synchronized void regainOwnership(Transferable t)
	{
		// Synchronized so the calls from run and from lostOwnership cannot overlap.
		sysClip.setContents(t, this);
	}
}
