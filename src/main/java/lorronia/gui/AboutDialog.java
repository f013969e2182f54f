package lorronia.gui;

import lorronia.Lorronia;
import lorronia.util.DesktopUtil;
import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;
import lorronia.util.ImageUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialog
{
	static Logger log = LogManager.getLogger(AboutDialog.class);

	public AboutDialog(final Lorronia mainFrame)
	{
		final JDialog dialog = new JDialog(mainFrame, "About Lorronia", true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Registering on the root pane with WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog
		// whichever child component has focus.
		dialog.getRootPane().registerKeyboardAction(
		    new EscDisposeListener(dialog),
		    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		    JComponent.WHEN_IN_FOCUSED_WINDOW);
		dialog.setLayout(new MigLayout());

		// top panel

		JPanel topPanel = new JPanel(new MigLayout());
		dialog.add(topPanel, "wrap");
		topPanel.add(new JLabel(new ImageIcon(ImageUtil.icon32)), "spany 3");
		JLabel versionLabel = new JLabel("Lorronia " + FileUtil.getLorroniaVersion());
		topPanel.add(versionLabel, "wrap");
		Calendar cal = Calendar.getInstance();
		int startYear = 2010;
		int year = cal.get(Calendar.YEAR);
		// When the current year equals startYear, only that one year is shown. In any later year
		// the text becomes "start-current", with the current year read from the local clock each
		// time the dialog opens.
		JLabel copyright =
		    new JLabel("\u00A9 Copyright "
		        + (startYear == year ? startYear : startYear + "-" + year) + "  Pero Peric");
		topPanel.add(copyright, "wrap");
		final JLabel url = new JLabel("http://project.example/");
		topPanel.add(url);
		url.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		url.setForeground(Color.BLUE);
		// Pressing the link turns it red and releasing it turns it blue again. Entering and
		// exiting do nothing, so there is no hover effect.
		url.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				url.setForeground(Color.BLUE);
			}
			
			@Override
			public void mousePressed(MouseEvent e)
			{
				url.setForeground(Color.RED);
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				
			}
			
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a malformed URI is caught here. It is logged and the user gets the generic
				// error dialog.
				try
				{
					new DesktopUtil().browse(
					    new URI("http://project.example/"));
				}
				catch (URISyntaxException ex)
				{
					log.error(ex, ex);
					DialogUtil.showInfoAboutError();
				}
			}
		});

		// the message panel
		JPanel messagePanel = new JPanel(new MigLayout());
		dialog.add(messagePanel, "wrap");
		JLabel freeSW = new JLabel("Lorronia is free software.");
		messagePanel.add(freeSW);

		JPanel propertiesPanel = new JPanel(new MigLayout());
		dialog.add(propertiesPanel, "wrap");

		JLabel vendor = new JLabel("java.vendor:");
		propertiesPanel.add(vendor);
		JLabel fvendor = new JLabel(System.getProperty("java.vendor"));
		propertiesPanel.add(fvendor, "wrap");

		JLabel javaVer = new JLabel("java.runtime.version:");
		propertiesPanel.add(javaVer);
		JLabel fjavaVer =
		    new JLabel(System.getProperty("java.runtime.version"));
		// growx lets the runtime version value widen with its column, since this value can be
		// longer than the others.
		propertiesPanel.add(fjavaVer, "growx, wrap");

		JLabel osArch = new JLabel("os.arch:");
		propertiesPanel.add(osArch);
		JLabel fosArch = new JLabel(System.getProperty("os.arch"));
		propertiesPanel.add(fosArch, "wrap");

		JLabel sunArchDataModel = new JLabel("sun.arch.data.model:");
		propertiesPanel.add(sunArchDataModel);
		JLabel fsunArchDataModel =
		    new JLabel(System.getProperty("sun.arch.data.model"));
		propertiesPanel.add(fsunArchDataModel, "wrap");

		JButton ok = new JButton("OK");
		dialog.add(ok, "center, width 75, wrap");
		// As the default button, OK also fires on Enter.
		dialog.getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});

		// pack sizes the dialog first so that setLocationRelativeTo can centre it by its real
		// size. setVisible comes last because it blocks until the modal dialog closes.
		dialog.pack();
		dialog.setLocationRelativeTo(mainFrame);
		dialog.setVisible(true);
	}
}
