package lorronia.gui;

import lorronia.Lorronia;
import lorronia.util.DialogUtil;

import com.melloware.jintellitype.HotkeyListener;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Windows global hotkey listener.
 * 
 * This listen to pressing the global hot key in windows environment
 * (the hot key can be changed in preferences).
 */
public class JIntellitypeHotkeyListener implements HotkeyListener
{
	static Logger log = LogManager.getLogger(JIntellitypeHotkeyListener.class);

	private final Lorronia mainScreen;

	/**
	 * Constructor.
	 * 
	 * @param mainScreen
	 *            Lorronia mainScreen
	 */
	public JIntellitypeHotkeyListener(Lorronia mainScreen)
	{
		this.mainScreen = mainScreen;
	}

	/**
	 * Only hotkey id 1 is handled; other ids are ignored.
	 */
	public void onHotKey(int hotkeyId)
	{
		// if it is hotkeyId = 1
		if (hotkeyId == 1)
		{
			// The callback comes from outside Swing, so showing the frame is moved to the event
			// dispatch thread.
			final Runnable showMainFrame = new Runnable()
			{
				public void run()
				{
					try
					{
						mainScreen.setMainFrameVisible();
					} 
					catch (Throwable t)
					{
						// Any failure while showing the frame ends the application.
						log.fatal(t.getMessage(), t);
						DialogUtil.showInfoAboutError();

						// exit application
						System.exit(0);
					}
				}
			};
			SwingUtilities.invokeLater(showMainFrame);
		}
	}
}
