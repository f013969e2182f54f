/*
 * Main window of a clipboard history tool: it watches the system clipboard, keeps recent entries
 * and separately kept snippets in two lists shown in two tables, and persists every entry to a
 * history directory by Java serialization, with any image stored beside it as a PNG. A clipboard
 * change goes through grabClipboard, readClipboard and updateClipboardHistory, which removes
 * duplicates, caps the list, refreshes the table on the event thread and saves the entry. The
 * constructor must load preferences before building anything and must load history before the
 * clipboard listener starts. Tokens placed in the shared queue make grabClipboard skip clipboard
 * changes, one per token.
 */
package lorronia;

import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.content.ClipboardListener;
import lorronia.gui.AboutDialog;
import lorronia.gui.ClipboardHistoryTableModel;
import lorronia.gui.ConfirmDeleteDialog;
import lorronia.gui.DeleteClipboardEntryKeyListener;
import lorronia.gui.JIntellitypeHotkeyListener;
import lorronia.gui.PreferencesDialog;
import lorronia.gui.PreviewTableHistoryListener;
import lorronia.gui.SearchFilterText;
import lorronia.gui.TableTransferHandler;
import lorronia.gui.UpdateSystemClipboardListener;
import lorronia.preference.CPreferences;
import lorronia.util.DesktopUtil;
import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;
import lorronia.util.HistoryFilenameFilter;
import lorronia.util.ImageUtil;
import lorronia.util.Lock;
import lorronia.util.TableUtil;

import com.melloware.jintellitype.JIntellitype;
import com.melloware.jintellitype.JIntellitypeException;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds both entry lists, both tables and the window state; most public methods are synchronized
 * on this frame, so the listener thread and the UI serialize their changes to the lists.
 */
public class Lorronia extends JFrame {

	private static final long serialVersionUID = -1936638332323134541L;
	/**
	 * Log4j Logger
	 */
	static Logger log = LogManager.getLogger(Lorronia.class);

	private final JSplitPane splitPane;

	/**
	 * History row to reselect when the frame is shown again; setMainFrameHidden stores it and
	 * setTableData resets it to 0 after every table refresh.
	 */
	private int rowIndex = 0;
	private final JTable clipboardHistoryTable = new JTable();
	private final JTable clipboardSnippetTable = new JTable();

	private final JTextField searchField = new JTextField();
	/**
	 * Suppression tokens, exposed through getQueue: each element removed by one grabClipboard call
	 * makes that call ignore one clipboard change.
	 */
	private volatile PriorityBlockingQueue<Object> queue = new PriorityBlockingQueue<Object>();

	/**
	 * History entries, newest at index 0; the same list object is handed to the history table
	 * model, so the table reads it after each refresh.
	 */
	private volatile List<ClipboardContent> vClipboardContent = new Vector<ClipboardContent>();
	/**
	 * Snippet entries, kept in descending time stamp order by the insertion loops in moveUp,
	 * moveDown and copyTo; the order is what the snippet table shows.
	 */
	private volatile List<ClipboardContent> vClipboardSnippet = new Vector<ClipboardContent>();

	private ClipboardListener clipboardListener = null;
	private final JPanel previewPanel = new JPanel(new MigLayout("fill"));

	/**
	 * Loaded by relative path, so it resolves against the working directory; used only as the tray
	 * icon image.
	 */
	private final Image icon16 = Toolkit.getDefaultToolkit().getImage(
			"icon16.png");
	private JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Startup runs here before any window exists: a failure at any step ends the process rather
	 * than leaving a half-built frame.
	 */
	public static void main(String[] args) {
		try {
			// Uses Nimbus when it is installed; otherwise the default look and feel stays in
			// effect.
			for (LookAndFeelInfo feelInfo : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(feelInfo.getName())) {
					UIManager.setLookAndFeel(feelInfo.getClassName());
					break;
				}
			}
			// Makes the default button follow keyboard focus, so Enter activates the focused
			// button in dialogs.
			UIManager.getLookAndFeelDefaults().put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
			// Check for another instance running
			if (! Lock.solitaire("Clipcomrade2", false)) {
				log.info("Another instance is running, exiting");
				DialogUtil.showAlreadyRunning();
				return;
			}

			// 32bit or 64bit JVM
			String sunArchDataModel = System.getProperty("sun.arch.data.model");

			// The JVM data model decides which FileUtil setup is used; a missing or other value
			// shows a dialog and returns without creating the frame.
			if ("32".equals(sunArchDataModel)) {
				FileUtil.setWin32();
			} else if ("64".equals(sunArchDataModel)) {
				FileUtil.setWin64();
			} else {
				DialogUtil.showUnknownArch();
				return;
			}

			// The frame is built on the event dispatch thread, as Swing requires for component
			// creation.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					new Lorronia();
				}
			});
		} catch (Throwable t) {
			// Any throwable during startup is logged as fatal, shown to the user, the global
			// hotkey is released and the process exits with status 0.
			log.fatal(t.getMessage(), t);
			DialogUtil.showInfoAboutError();
			cleanGlobalHotkey();
			System.exit(0);
		}
	}
	/**
	 * Preferences load first because every later step reads CPreferences; history is loaded before
	 * the listener starts so the first captured entry is checked against persisted entries for
	 * duplicates.
	 */
	public Lorronia() {
		log.trace("Starting " + FileUtil.getLorroniaVersion());

		// Load properties
		log.trace("Loading properties");
		CPreferences.getInstance().loadFromFile();

		// Tooltips stay visible three times longer than the shared default dismiss delay.
		ToolTipManager.sharedInstance().setDismissDelay(
				3 * ToolTipManager.sharedInstance().getDismissDelay());

		setTitle("Lorronia");
		setIconImage(ImageUtil.icon32);

		// Handle closing
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Because closing does nothing by default, this listener is the only close path, and it
		// runs exitApp so window geometry is saved before exit.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				log.trace("Lorronia exit from window close");
				exitApp();
			}

			// With minimize-to-tray enabled, minimizing also hides the frame, which records the
			// selected row and clears the search filter.
			public void windowIconified(WindowEvent e) {
				// Hide/minimize to system tray
				if (CPreferences.getInstance().getMinimizeToTray()) {
					setMainFrameHidden();
				}
			}
		});
		
		// Escape anywhere in the window runs the same action as a double-click on a history row,
		// with both tables and the tabbed pane passed so it can choose the active one.
		getRootPane().registerKeyboardAction( new UpdateSystemClipboardListener(this, clipboardHistoryTable, clipboardSnippetTable, tabbedPane),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

		setLayout(new BorderLayout());
		setJMenuBar(buildMenu());

		// Parepare clipboard JTable specification
		buildClipboardHistoryTable();
		JScrollPane spHistory = new JScrollPane(clipboardHistoryTable);

		previewPanel.setPreferredSize(new Dimension(100, 100));
		
		// History sits above the preview panel; a resize weight of 1.0 gives all extra height to
		// the history when the window grows.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, spHistory,
				previewPanel);
		splitPane.setDividerLocation(CPreferences.getInstance()
				.getMainDividerLocation());
		// The saved divider position is restored first, then resizing keeps the preview at its
		// height.
		splitPane.setResizeWeight(1.0);
		
		JScrollPane spSnippet = new JScrollPane(clipboardSnippetTable);
		
		JPanel historyPanel = new JPanel();
		historyPanel.setLayout(new MigLayout("fill"));
		historyPanel.add(buildToolbar(), "dock north");
		historyPanel.add(splitPane, "grow");
		
		JPanel snippetPanel = new JPanel();
		snippetPanel.setLayout(new MigLayout("fill"));
		snippetPanel.add(buildSnippetToolbar(), "dock north");
		snippetPanel.add(spSnippet, "grow");

		// The history panel is tab index 0, which setMainFrameHidden selects so the next show
		// always starts on history.
		tabbedPane.add("Clipborad", historyPanel);
		tabbedPane.add(snippetPanel, "Snippet");

		add(tabbedPane, BorderLayout.CENTER);

		
		
		setSize(CPreferences.getInstance().getMainWindowWidth(),
				CPreferences.getInstance().getMainWindowHeight());
		// A saved location is used only when both coordinates are at least 0; any negative value
		// centers the window on screen.
		if (CPreferences.getInstance().getMainWindowLocationX() > -1
				&& CPreferences.getInstance().getMainWindowLocationY() > -1) {
			setLocation(
					CPreferences.getInstance().getMainWindowLocationX(),
					CPreferences.getInstance().getMainWindowLocationY());
		} else {
			setLocationRelativeTo(null);
		}

		// Add JIntellitype global hotkey listener
		addGlobalHotkey();

		// System tray
		createSystemTray();

		// Load clipboard history
		log.trace("Loading clipboard history");
		// Fills both lists from disk; this must precede startClipboardListener so duplicate checks
		// see the stored entries.
		loadClipboardHistory();

		// Start clipboard listener
		startClipboardListener();

		// When starting minimized the frame stays invisible until shown from the tray icon or by
		// another caller of setMainFrameVisible.
		if (! CPreferences.getInstance().getStartMinimized()) {
			setMainFrameVisible();
		}

		// A null version date skips the check; a date that fails to parse is logged and otherwise
		// ignored.
		try {
			Date verDate = FileUtil.getLorroniaVersionDate();
			if (verDate != null) {
				new DesktopUtil().checkVersion(verDate, false, true);
			}
		} catch (ParseException e) {
			// Cannot check version, do nothing
			log.error("Exception ignored: " + e.getMessage(), e);
		}
	}

	/**
	 * The listener gets this frame so it can call back on clipboard changes; it is created once,
	 * at the end of construction.
	 */
	private void startClipboardListener() {
		log.debug("Starting clipboard listener");
		clipboardListener = new ClipboardListener(this);
		clipboardListener.start();
	}

	/**
	 * Grabs the clipboard and applies current configurations to what is done with the clipboard entry. This function also manages
	 * the syncronization of the clipboard history queue
	 */
	public synchronized void grabClipboard() {
		// Each token removed here cancels handling of one change; with two tokens queued, the next
		// two changes are ignored and the third is processed.
		if (queue.poll() != null) {
			log.trace("Queue size is not null.");
			return;
		}

		log.trace("System clipboard changed");
		// Null means no supported flavor was present, and the history stays unchanged.
		ClipboardContent clipboardContent = readClipboard();
		if (clipboardContent != null) {
			// updateClipboardHistory
			updateClipboardHistory(clipboardContent);
		} else {
			log.trace("clipboardContent == null");
		}
	}

	/**
	 * Duplicate detection uses ClipboardContent equality through indexOf, so the result depends on
	 * how that class defines equals.
	 */
	private void updateClipboardHistory(ClipboardContent clipboardContent) {
		// Check if vClipboardContent already contains new clipboard entry
		int existingIndex = vClipboardContent.indexOf(clipboardContent);
		// With the move-to-top preference the older copy is removed from disk and list so the new
		// one lands at index 0; without it the change is dropped and the old entry keeps its
		// place.
		if (existingIndex > -1) {
			// Clipboard history already contains new clipboard entry.
			// Move already existing entry at the top
			if (CPreferences.getInstance().getMoveDuplicateEntryTop()) {
				log.trace("Removing older duplicate entry");
				ClipboardContent cc = vClipboardContent.get(existingIndex);
				FileUtil.deleteHistoryFromDisk(cc);
				vClipboardContent.remove(existingIndex);
			} else {
				// Just ignore.
				log.trace("Clipboard history already contains new clipboard entry, nothing added");
				return;
			}
		}

		// Store new clipboard entry
		// Add to vector
		log.trace("Adding new clipboard entry in clipboard history");
		// Index 0 is always the newest entry in the history list.
		vClipboardContent.add(0, clipboardContent);

		// Is max history size reached?
		while (vClipboardContent.size() > CPreferences.getInstance().getHistorySize()) {
			log.trace("Maximum size of clipboard history reached.");
			int i = vClipboardContent.size() - 1;
			ClipboardContent cc = vClipboardContent.get(i);
			FileUtil.deleteHistoryFromDisk(cc);
			vClipboardContent.remove(vClipboardContent.size() - 1);
		}

		// The refresh is posted to the event thread, while saving continues on the calling thread.
		setTableData();

		saveClipboardHistory(clipboardContent);
	}

	/**
	 * Writes one entry to the history directory; it is also called after a snippet flag or time
	 * stamp change so the persisted state follows the in-memory entry.
	 */
	private void saveClipboardHistory(ClipboardContent clipboardContent) {
		// Store in history file
		try {
			// The clone lets the image entry be stripped for serialization while the in-memory
			// entry keeps its image for the preview.
			clipboardContent = (ClipboardContent) clipboardContent.clone();
		} catch (CloneNotSupportedException e) {
			log.error("Error while save history: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
			return;
		}
		ClipboardEntry entry = clipboardContent
				.getClipboardEntry(DataFlavor.imageFlavor);
		// Non-null only for image entries; the image goes to its own PNG file because the object
		// file is written without it.
		boolean isImage = entry != null;
		if (isImage) {
			clipboardContent.removeEntry(DataFlavor.imageFlavor);
		}
		File histDir = FileUtil.getHistoryDir();
		// The object file name comes from the entry itself, so saving the same entry again writes
		// to the name it reports at that moment.
		File histFile = new File(histDir, clipboardContent.getFileName());
		log.trace("Saving clipboard history to " + histFile.getAbsolutePath());
		try {
			FileOutputStream fout = new FileOutputStream(histFile);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(clipboardContent);
			oos.close();
			if (isImage) {
				// The PNG is written only after the object file is closed; loadClipboardHistory
				// reattaches it from the file FileUtil.getImgFile derives from the object file.
				ImageIO.write((BufferedImage) entry.getTransferData(),
						"png", new File(histDir, clipboardContent
								.getImageFileName()));
			} else {
				// A PNG left under this name by an image entry that had this time stamp before a
				// Move up or Move down would be reattached to this entry at the next start.
				new File(histDir, clipboardContent.getImageFileName()).delete();
			}
		} catch (FileNotFoundException e) {
			log.error("Error while save history: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		} catch (IOException e) {
			log.error("Error while save history: " + e.getMessage(), e);
			DialogUtil.showInfoAboutError();
		}
	}

	/**
	 * Flavors are tried in a fixed order: text, then image, then file list, and the first that
	 * reads without error wins, so content offering both text and an image is stored as text only.
	 */
	private ClipboardContent readClipboard() {
		// Retrieve content from clipboard
		ClipboardContent clipboardContent = new ClipboardContent();
		// The requestor argument to getContents is unused by the clipboard, so null is passed.
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Get current clipboard content
		Transferable contents = clip.getContents(null);

		if ((contents != null)
				&& contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				// Use a String data flavor
				String text = (String) contents
						.getTransferData(DataFlavor.stringFlavor);
				clipboardContent.addClipboardEntry(DataFlavor.stringFlavor,
						text);
				log.trace("Added stringFlavor to ClipboardContent: " + text);
				return clipboardContent;
			} catch (UnsupportedFlavorException e) {
				// Should never happen
				log.error(e.getMessage(), e);
			} catch (IOException e) {
				// Should never happen
				log.error(e.getMessage(), e);
			}
		}

		// Reached when there is no text flavor or reading the text failed, since each failed
		// flavor falls through to the next check.
		if ((contents != null)
				&& contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			try {
				// Use an Image data flavor
				BufferedImage bufferedImage = (BufferedImage) clip
						.getData(DataFlavor.imageFlavor);
				clipboardContent.addClipboardEntry(DataFlavor.imageFlavor,
						bufferedImage);
				log.trace("Added imageFlavor to ClipboardContent: " + bufferedImage);
				return clipboardContent;
			} catch (UnsupportedFlavorException e) {
				// Should never happen
				log.error(e.getMessage(), e);
			} catch (IOException e) {
				// Should never happen
				log.error(e.getMessage(), e);
			}
		}

		if ((contents != null)
				&& contents.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			try {
				// Use a list of files data flavor
				@SuppressWarnings("unchecked")
				List<File> fileList = (List<File>) clip.getData(DataFlavor.javaFileListFlavor);
				
				clipboardContent.addClipboardEntry(
						DataFlavor.javaFileListFlavor, fileList);
				log.trace("Added javaFileListFlavor to ClipboardContent: " + fileList);
				return clipboardContent;
			} catch (UnsupportedFlavorException e) {
				// Should never happen
				log.error(e.getMessage(), e);
			} catch (IOException e) {
				// Should never happen
				log.error(e.getMessage(), e);
			}
		}

		// Reached for empty clipboard contents or when no flavor could be read.
		log.trace("ClipboardContent is null");
		return null;
	}

	/**
	 * Restores both lists from serialized files; each file goes to the snippet or history list by
	 * its snippet flag. The files are sorted by name, which is their time stamp, so adding at
	 * index 0 puts the newest first.
	 */
	private void loadClipboardHistory() {
		File histDir = FileUtil.getHistoryDir();
		File[] files = histDir.listFiles(new HistoryFilenameFilter());
		Arrays.sort(files);

		boolean hasError = false;
		for (File file : files) {
			try (FileInputStream fin = new FileInputStream(file);
					ObjectInputStream ois = new ObjectInputStream(fin)) {
				ClipboardContent clipboardContent = (ClipboardContent) ois.readObject();
				// The flag saved by copyTo and copyFrom decides which list a restored entry
				// returns to.
				if (clipboardContent.getSnippet()) {
					vClipboardSnippet.add(0, clipboardContent);
				} else {
					vClipboardContent.add(0, clipboardContent);
				}

				// Check and read image
				File imgFile = FileUtil.getImgFile(file);
				if (imgFile.exists()) {
					BufferedImage image = ImageIO.read(imgFile);
					clipboardContent.addClipboardEntry(
							DataFlavor.imageFlavor, image);
				}
			} catch (FileNotFoundException e) {
				log.error("Error while loading clipboard history '" + e.getMessage() + "' from file " + file.getAbsolutePath(), e);
				hasError = true;
			} catch (IOException e) {
				log.error("Error while loading clipboard history '" + e.getMessage() + "' from file " + file.getAbsolutePath(), e);
				log.error("Deleting " + file.getAbsolutePath());
				// An unreadable file is only scheduled for removal at JVM exit, so it stays on
				// disk for the rest of the session.
				file.deleteOnExit();
			} catch (ClassNotFoundException e) {
				log.error("Error while loading clipboard history '" + e.getMessage() + "' from file " + file.getAbsolutePath(), e);
				hasError = true;
			}
		}

		// At most one dialog is shown, however many files failed.
		if (hasError) {
			DialogUtil.showInfoAboutError();
		}
	}

	/**
	 * Both tables share one layout: column 0 collapsed to zero width, column 1 fixed at 20 pixels
	 * and column 3 showing dates in up to 130 pixels; only the history table drives the preview
	 * panel.
	 */
	private void buildClipboardHistoryTable() {
		ClipboardHistoryTableModel model = new ClipboardHistoryTableModel(
				vClipboardContent);
		// Each model wraps its live list, so refreshing through setTableData shows the current
		// list contents.
		clipboardHistoryTable.setModel(model);
		// Set drag & drop table from/to another application support
		clipboardHistoryTable.setDragEnabled(true);
		clipboardHistoryTable.setTransferHandler(new TableTransferHandler());
		clipboardHistoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		clipboardHistoryTable.setRowHeight(20);
		clipboardHistoryTable.setIntercellSpacing(new Dimension(0, 0));
		
		ClipboardHistoryTableModel modelSnippet = new ClipboardHistoryTableModel(
				vClipboardSnippet);
		clipboardSnippetTable.setModel(modelSnippet);
		// Set drag & drop table from/to another application support
		clipboardSnippetTable.setDragEnabled(true);
		clipboardSnippetTable.setTransferHandler(new TableTransferHandler());
		clipboardSnippetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		clipboardSnippetTable.setRowHeight(20);
		clipboardSnippetTable.setIntercellSpacing(new Dimension(0, 0));
		
		// One renderer instance serves column 3 of both tables; Date values are formatted year
		// first to the second, anything else is rendered unchanged.
		TableCellRenderer dateCellRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = -6757591023216277366L;
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy.MM.dd HH:mm:ss");

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				if (value instanceof Date) {
					value = dateFormat.format(value);
				}
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}
		};

		// The width is pinned in both the column model and the header's column model so the column
		// cannot be dragged open.
		clipboardHistoryTable.getColumnModel().getColumn(0)
				.setMaxWidth(0);
		clipboardHistoryTable.getColumnModel().getColumn(0)
				.setMinWidth(0);
		clipboardHistoryTable.getTableHeader().getColumnModel().getColumn(0)
				.setMaxWidth(0);
		clipboardHistoryTable.getTableHeader().getColumnModel().getColumn(0)
				.setMinWidth(0);
		clipboardHistoryTable.getColumnModel().getColumn(1)
				.setPreferredWidth(20);
		clipboardHistoryTable.getColumnModel().getColumn(1).setMaxWidth(20);
		clipboardHistoryTable.getColumnModel().getColumn(3)
				.setCellRenderer(dateCellRenderer);
		clipboardHistoryTable.getColumnModel().getColumn(3)
				.setPreferredWidth(130);
		clipboardHistoryTable.getColumnModel().getColumn(3).setMaxWidth(130);
		// Row selection in the history table fills the preview panel.
		clipboardHistoryTable
				.getSelectionModel()
				.addListSelectionListener(
						new PreviewTableHistoryListener(
								clipboardHistoryTable, previewPanel, this));

		clipboardHistoryTable.addKeyListener(new DeleteClipboardEntryKeyListener(
				this, clipboardHistoryTable));
	
		clipboardSnippetTable.getColumnModel().getColumn(0)
				.setMaxWidth(0);
		clipboardSnippetTable.getColumnModel().getColumn(0)
				.setMinWidth(0);
		clipboardSnippetTable.getTableHeader().getColumnModel().getColumn(0)
				.setMaxWidth(0);
		clipboardSnippetTable.getTableHeader().getColumnModel().getColumn(0)
				.setMinWidth(0);
		clipboardSnippetTable.getColumnModel().getColumn(1)
				.setPreferredWidth(20);
		clipboardSnippetTable.getColumnModel().getColumn(1).setMaxWidth(20);
		clipboardSnippetTable.getColumnModel().getColumn(3)
				.setCellRenderer(dateCellRenderer);
		clipboardSnippetTable.getColumnModel().getColumn(3)
				.setPreferredWidth(130);
		clipboardSnippetTable.getColumnModel().getColumn(3).setMaxWidth(130);

		clipboardSnippetTable.addKeyListener(new DeleteClipboardEntryKeyListener(
				this, clipboardSnippetTable));
		
		
		// Needed because inside the anonymous listeners below, this refers to the listener, not
		// the frame.
		final Lorronia owner = this;
		
		clipboardHistoryTable.addMouseListener(new MouseAdapter() {
			 
			@Override
			public void mouseClicked(MouseEvent e) {
			    // Only a left-button double-click acts; single clicks just change the selection.
			    if( e.getButton() == MouseEvent.BUTTON1
			          && e.getClickCount() == 2) {
			    	new UpdateSystemClipboardListener(owner,clipboardHistoryTable, clipboardSnippetTable, tabbedPane).actionPerformed(null);
			    }
			         
			}
		});
		
		clipboardSnippetTable.addMouseListener(new MouseAdapter() {
			 
			@Override
			public void mouseClicked(MouseEvent e) {
			    if( e.getButton() == MouseEvent.BUTTON1
			          && e.getClickCount() == 2) {
			    	new UpdateSystemClipboardListener(owner,clipboardSnippetTable, clipboardSnippetTable, tabbedPane).actionPerformed(null);
			    }
			         
			}
		});
	}

	/**
	 * Without tray support the frame can still be minimized, but there is no tray icon to bring
	 * back a hidden frame.
	 */
	private void createSystemTray() {
		// Verify if system tray is supported
		if (!SystemTray.isSupported()) {
			log.warn("SystemTray is not supported");
			return;
		}

		// get the SystemTray instance
		SystemTray tray = SystemTray.getSystemTray();

		// Create popup menu
		final PopupMenu popup = new PopupMenu();
		final TrayIcon trayIcon = new TrayIcon(icon16, "Lorronia", popup);
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// A left click toggles visibility; other buttons fall through to the popup menu.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (isVisible()) {
						log.trace("Hide from tray icon left click");
						setMainFrameHidden();
					} else {
						log.trace("Show from tray icon left click");
						setMainFrameVisible();
					}
				}
			}
		});
		// Add system tray icon
		try {
			// A failure to add the icon is reported, but the menu is still built.
			tray.add(trayIcon);
		} catch (AWTException e) {
			log.error("Unable to add icon on tray", e);
			DialogUtil.showInfoAboutError();
		}

		MenuItem menuHide = new MenuItem("Hide");
		popup.add(menuHide);
		ActionListener menuHideListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isVisible()) {
					log.trace("Hide from tray icon");
					setMainFrameHidden();
				}
			}
		};
		menuHide.addActionListener(menuHideListener);

		MenuItem menuShow = new MenuItem("Show");
		popup.add(menuShow);
		ActionListener menuShowListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Show also brings the frame to the front when it was already visible but behind
				// other windows.
				if (!isVisible()) {
					log.trace("Show from tray icon");
					setMainFrameVisible();
				}
				toFront();
			}
		};
		menuShow.addActionListener(menuShowListener);

		popup.addSeparator();

		MenuItem menuExit = new MenuItem("Exit");
		popup.add(menuExit);
		ActionListener menuExitListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.info("Exit from tray icon");
				exitApp();
			}
		};
		menuExit.addActionListener(menuExitListener);

	}

	/**
	 * Builds the snippet tab's buttons; each click does the move on the event thread, so quick
	 * clicks run one after another.
	 */
	private JToolBar buildSnippetToolbar() {
		JToolBar toolBar = new JToolBar("Search2");
		toolBar.setFloatable(false);
		toolBar.setLayout(new MigLayout());

		JButton up = new JButton("Move up");
		toolBar.add(up, "width 95");
		up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveUp();
			}
		});
		
		JButton down = new JButton("Move down");
		toolBar.add(down, "width 95");
		down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveDown();
			}
		});
		return toolBar;
	}
	
	/**
	 * Snippet order comes from time stamps, so moving swaps the two stamps and reinserts both by
	 * position. Example: A(t3), B(t2), C(t1) with A selected: A gets t2, B gets t3, both are
	 * removed leaving [C]; B goes in at 0 since no entry is newer than t3, giving [B, C]; A goes
	 * in at 1 because only B is newer, giving [B, A, C], and row 1 is selected.
	 */
	private void moveDown() {
		if (-1 ==  clipboardSnippetTable.getSelectedRow()) {
			JOptionPane
			.showMessageDialog(
					this,
					"There is no line. Add it first.",
					"No rows",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// Stops at the last row, where there is no next entry to swap with.
		if ( vClipboardSnippet.size() == clipboardSnippetTable.getSelectedRow() +1) {
			JOptionPane
			.showMessageDialog(
					this,
					"You are at last line.",
					"Last line",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		int rowSelected = clipboardSnippetTable.getSelectedRow();
		ClipboardContent clipboardContent1 = TableUtil.getClipboardContent(clipboardSnippetTable, rowSelected);
		ClipboardContent clipboardContent2 = TableUtil.getClipboardContent(clipboardSnippetTable, rowSelected+1);
		
		// Swap the time stamps, which determine the order of snippets
		Date timeStamp1 = clipboardContent1.getTimeStamp();
		Date timeStamp2 = clipboardContent2.getTimeStamp();
		vClipboardSnippet.remove(clipboardContent1);
		vClipboardSnippet.remove(clipboardContent2);
		
		clipboardContent1.setTimeStamp(timeStamp2);
		clipboardContent2.setTimeStamp(timeStamp1);
		
		// Both entries are saved because both time stamps changed.
		saveClipboardHistory(clipboardContent2);
		saveClipboardHistory(clipboardContent1);
		
		int i = 0;
		// The insertion index is the count of entries with a later time stamp, which keeps the
		// list in descending time order.
		for (ClipboardContent cc : vClipboardSnippet) {
			if (clipboardContent2.getTimeStamp().before(cc.getTimeStamp())) {
				i++;
			}
		}
		vClipboardSnippet.add(i, clipboardContent2);
		
		i = 0;
		for (ClipboardContent cc : vClipboardSnippet) {
			if (clipboardContent1.getTimeStamp().before(cc.getTimeStamp())) {
				i++;
			}
		}
		vClipboardSnippet.add(i, clipboardContent1);
		
		setTableSnippet(vClipboardSnippet);
		clipboardSnippetTable.setRowSelectionInterval(rowSelected + 1, rowSelected+1);
	}
	/**
	 * Mirror of moveDown with the previous row. Example: [B(t3), A(t2), C(t1)] with A selected at
	 * row 1: A gets t3, B gets t2, leaving [C]; A goes in at 0, B then counts one newer entry and
	 * goes in at 1, giving [A, B, C] with row 0 selected.
	 */
	private void moveUp() {
		
		if (-1 ==  clipboardSnippetTable.getSelectedRow()) {
			JOptionPane
			.showMessageDialog(
					this,
					"There is no line. Add it first.",
					"No rows",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// Row 0 has no previous entry to swap with.
		if (0 == clipboardSnippetTable.getSelectedRow()) {
			JOptionPane
			.showMessageDialog(
					this,
					"You are at first line.",
					"First line",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		int rowSelected = clipboardSnippetTable.getSelectedRow();
		ClipboardContent clipboardContent1 = TableUtil.getClipboardContent(clipboardSnippetTable, rowSelected);
		ClipboardContent clipboardContent2 = TableUtil.getClipboardContent(clipboardSnippetTable, rowSelected-1);
		
		// Swap the time stamps, which determine the order of snippets
		Date timeStamp1 = clipboardContent1.getTimeStamp();
		Date timeStamp2 = clipboardContent2.getTimeStamp();
		vClipboardSnippet.remove(clipboardContent1);
		vClipboardSnippet.remove(clipboardContent2);
		
		clipboardContent1.setTimeStamp(timeStamp2);
		clipboardContent2.setTimeStamp(timeStamp1);
		
		saveClipboardHistory(clipboardContent1);
		saveClipboardHistory(clipboardContent2);
		
		int i = 0;
		for (ClipboardContent cc : vClipboardSnippet) {
			if (clipboardContent1.getTimeStamp().before(cc.getTimeStamp())) {
				i++;
			}
		}
		vClipboardSnippet.add(i, clipboardContent1);
		
		i = 0;
		for (ClipboardContent cc : vClipboardSnippet) {
			if (clipboardContent2.getTimeStamp().before(cc.getTimeStamp())) {
				i++;
			}
		}
		vClipboardSnippet.add(i, clipboardContent2);
		
		setTableSnippet(vClipboardSnippet);
		clipboardSnippetTable.setRowSelectionInterval(rowSelected - 1, rowSelected-1);
		
	}
	
	/**
	 * Builds the search bar for the history table; each text change replaces the row sorter, and
	 * the case checkbox is read only when the text changes.
	 */
	private JToolBar buildToolbar() {
		JCheckBox caseSensitive = new JCheckBox("Case sensitive");
		caseSensitive.setMnemonic(KeyEvent.VK_C);

		JToolBar toolBar = new JToolBar("Search");
		toolBar.setFloatable(false);
		toolBar.setLayout(new MigLayout("fill"));

		JLabel find = new JLabel("Find:");
		toolBar.add(find, "dock west, gapx 3 3");

		toolBar.add(searchField, "grow 200");
		searchField.getDocument().addDocumentListener(
				new DocumentListener() {
					// Plain text fields fire this only for attribute changes, which do not affect
					// the search text.
					@Override
					public void changedUpdate(DocumentEvent e) {
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						find();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						find();
					}

					private void find() {
						String s = searchField.getText();
						// Empty text removes the sorter, so every row is shown again in list
						// order.
						if (s.length() == 0) {
							clipboardHistoryTable.setRowSorter(null);
						} else {
							ClipboardHistoryTableModel model = (ClipboardHistoryTableModel) clipboardHistoryTable
									.getModel();
							TableRowSorter<ClipboardHistoryTableModel> sorter = new TableRowSorter<ClipboardHistoryTableModel>(
									model);
							clipboardHistoryTable.setRowSorter(sorter);
							// Matching is done on column 2 of the history model with the
							// checkbox's current case setting.
							sorter.setRowFilter(new SearchFilterText(s,
									caseSensitive.isSelected(), 2));
						}
					}
				});

		toolBar.add(caseSensitive, "dock east, gapx 0 3");
		return toolBar;
	}

	/**
	 * Builds the modifier mask by summing the flag values listed below; for example Ctrl and Shift
	 * give 2 + 4 = 6, and all four give 15.
	 */
	public void addGlobalHotkey() {
		int hotKey = 0;

		// Modifier: 0 = No modifier(ked/s) 
		// 1 = ALT 
		// 2 = CTRL 
		// 4 = SHIFT 
		// 8 = WIN
		if (CPreferences.getInstance().getHotKeyCtrl()) {
			hotKey = hotKey + JIntellitype.MOD_CONTROL;
		}
		if (CPreferences.getInstance().getHotKeyAlt()) {
			hotKey = hotKey + JIntellitype.MOD_ALT;
		}
		if (CPreferences.getInstance().getHotKeyWin()) {
			hotKey = hotKey + JIntellitype.MOD_WIN;
		}
		if (CPreferences.getInstance().getHotKeyShift()) {
			hotKey = hotKey + JIntellitype.MOD_SHIFT;
		}

		char c = CPreferences.getInstance().getHotKeyChar();
		
		// '.' is registered by its virtual key code
		if (c == '.') {
			c = 190;
		}
		
		// Hotkey id 1 is unregistered before registering, so calling this again after a preference
		// change replaces the old combination.
		JIntellitype.getInstance().unregisterHotKey(1);
		JIntellitype.getInstance().registerHotKey(1, hotKey, c);
		JIntellitype.getInstance().addHotKeyListener(
				new JIntellitypeHotkeyListener(this));
	}

	/**
	 * Focus goes to the table so arrow keys and Enter work right after the window appears.
	 */
	public void setClipboardHistoryTableInFocus() {
		clipboardHistoryTable.requestFocusInWindow();
	}

	/**
	 * The sorter is removed when hiding, so the stored model row equals the view row and can be
	 * reselected directly; NORMAL undoes a minimized state.
	 */
	public synchronized void setMainFrameVisible() {
		setVisible(true);
		setExtendedState(Lorronia.NORMAL);
		setClipboardHistoryTableInFocus();

		// Reselect the row
		if (clipboardSnippetTable.getRowCount() > 0) {
			clipboardSnippetTable.setRowSelectionInterval(0, 0);
		}
		if (clipboardHistoryTable.getRowCount() > 0) {
			clipboardHistoryTable.setRowSelectionInterval(rowIndex, rowIndex);
		}
	}

	/**
	 * Builds the menu bar; the Snippet menu moves entries between the two lists and the Edit menu
	 * acts only on the history list.
	 */
	private JMenuBar buildMenu() {
		JMenuBar menuBar = new JMenuBar();
		final Lorronia owner = this;

		// Build the file menu.
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fileMenu);

		JMenuItem preferencesMenuItem = new JMenuItem("Preferences",
				KeyEvent.VK_E);
		fileMenu.add(preferencesMenuItem);
		preferencesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new PreferencesDialog(owner);
			}
		});

		fileMenu.addSeparator();

		JMenuItem exitMenuItem = new JMenuItem("Exit", KeyEvent.VK_X);
		fileMenu.add(exitMenuItem);
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.trace("Exit from menu");
				exitApp();
			}
		});

		// Build the edit menu.
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);

		menuBar.add(editMenu);

		JMenuItem findMenuItem = new JMenuItem("Find", KeyEvent.VK_F);
		findMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
				ActionEvent.CTRL_MASK));
		editMenu.add(findMenuItem);
		findMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSearchFieldInFocus();
			}
		});

		editMenu.addSeparator();

		JMenuItem deleteMenuItem = new JMenuItem("Delete", KeyEvent.VK_D);
		editMenu.add(deleteMenuItem);
		deleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The returned index is passed to deleteClipboardHistoryEntry, which uses it
				// directly as an index into vClipboardContent.
				int rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
				if (rowIndex < 0) {
					JOptionPane
							.showMessageDialog(
									owner,
									"Please select row that you want to delete.",
									"Information",
									JOptionPane.INFORMATION_MESSAGE);
				} else {
					boolean deleteEntry = true;
					// The confirmation dialog appears only when the preference asks for it;
					// otherwise the row is deleted at once.
					if (CPreferences.getInstance()
							.getConfirmationDeleteEntry()) {
						deleteEntry = new ConfirmDeleteDialog(owner)
								.showDialog();
					}

					if (deleteEntry) {
						deleteClipboardHistoryEntry(rowIndex);
					}
				}
			}

		});

		JMenuItem deleteAllEntriesMenuItem = new JMenuItem("Delete All", KeyEvent.VK_A);
		editMenu.add(deleteAllEntriesMenuItem);
		deleteAllEntriesMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Delete All clears only history entries; snippets are untouched.
                int n = JOptionPane.showConfirmDialog(
                    owner,
                    "Do you want do delete all from clipboard history?",
                    "Remove all",
                    JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.YES_OPTION) {
                	deleteAllClipboardHistoryEntries();
                }
            }
        });
		
		// Build the snippet menu.
		JMenu snippetMenu = new JMenu("Snippet");
		snippetMenu.setMnemonic(KeyEvent.VK_S);

		menuBar.add(snippetMenu);
		
		// Moves rather than copies: copyTo removes the entry from history after adding it to the
		// snippets.
		JMenuItem copyToMenuItem = new JMenuItem("Move to snippet >", KeyEvent.VK_T);
		snippetMenu.add(copyToMenuItem);
		copyToMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				copyTo();
			}
		});
		
		JMenuItem copyFromMenuItem = new JMenuItem("Move from snippet <", KeyEvent.VK_F);
		snippetMenu.add(copyFromMenuItem);
		copyFromMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				copyFrom();
			}
		});
		
		// Build the tools menu.
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic(KeyEvent.VK_T);

		menuBar.add(toolsMenu);

		JMenuItem dataDirMenuItem = new JMenuItem("Open Data directory", KeyEvent.VK_D);
		toolsMenu.add(dataDirMenuItem);
		dataDirMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new DesktopUtil().open(FileUtil.getDataDir());
			}
		});

		// Build the help menu.
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);

		menuBar.add(helpMenu);

		JMenuItem update = new JMenuItem("Check for update");
		helpMenu.add(update);

		// The update item is enabled only when a version date exists and parses.
		try {
			final Date verDate = FileUtil.getLorroniaVersionDate();
			if (verDate == null) {
				update.setEnabled(false);
			} else {
				update.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						new DesktopUtil().checkVersion(verDate, true, false);
					}
				});
			}
		} catch (ParseException e) {
			update.setEnabled(false);
		}

		helpMenu.addSeparator();

		JMenuItem helpWeb = new JMenuItem("Help/Website", KeyEvent.VK_W);
		helpMenu.add(helpWeb);
		helpWeb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					new DesktopUtil()
							.browse(new URI("http://lorronia.example/"));
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		});

		JMenuItem support = new JMenuItem("Support", KeyEvent.VK_S);
		helpMenu.add(support);
		support.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					new DesktopUtil().browse(new URI(
							"http://lorronia.example/support"));
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		});

		JMenuItem featureRequest = new JMenuItem("Feature Request", KeyEvent.VK_F);
		helpMenu.add(featureRequest);
		featureRequest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					new DesktopUtil()
							.browse(new URI(
									"http://lorronia.example/feature-request"));
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}
		});

		helpMenu.addSeparator();

		JMenuItem history = new JMenuItem("History", KeyEvent.VK_H);
		helpMenu.add(history);
		history.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file is resolved against the working directory.
				new DesktopUtil().open(new File("history.txt"));
			}
		});

		helpMenu.addSeparator();

		JMenuItem aboutMenuItem = new JMenuItem("About", KeyEvent.VK_A);
		helpMenu.add(aboutMenuItem);
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(owner);
			}
		});

		return menuBar;
	}

	/**
	 * Moves the selected snippet back into history at the position given by its time stamp.
	 * Example: history stamps [t9, t5, t2] and a snippet at t4: two entries are newer, so it is
	 * inserted at index 2. The history size limit is not applied here.
	 */
	private void copyFrom() {
		
		int rowIdx = TableUtil.getModelSelectedRow(clipboardSnippetTable);
		if (rowIdx < 0 || rowIdx > vClipboardSnippet.size()) {
			JOptionPane.showMessageDialog(this, "Please select row in snippet that you want copy from.", "Select row", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		ClipboardContent clipboardContent = vClipboardSnippet.get(rowIdx);
		// The flag is cleared and saved before the move, so a restart loads the entry into
		// history.
		clipboardContent.setSnippet(false);
		
		saveClipboardHistory(clipboardContent);
		
		int i = 0;
		for (ClipboardContent cc : vClipboardContent) {
			if (clipboardContent.getTimeStamp().before(cc.getTimeStamp())) {
				i++;
			}
		}
		vClipboardContent.add(i, clipboardContent);
		// The snippet is removed by index after insertion into the other list; setTableData and
		// setTableSnippet then post both refreshes.
		vClipboardSnippet.remove(rowIdx);
		
		setTableData();
		setTableSnippet();
	}
	
	/**
	 * Mirror of copyFrom: sets the snippet flag, saves, inserts into the snippet list at its time
	 * stamp position and removes it from history.
	 */
	private void copyTo() {
		
		int rowIdx = TableUtil.getModelSelectedRow(clipboardHistoryTable);
		if (rowIdx < 0 || rowIdx > vClipboardContent.size()) {
			JOptionPane.showMessageDialog(this, "Please select row in clipboard that you want to copy.", "Select row", JOptionPane.ERROR_MESSAGE);
			
			return;
		}
		
		ClipboardContent clipboardContent = vClipboardContent.get(rowIdx);
		clipboardContent.setSnippet(true);
		
		saveClipboardHistory(clipboardContent);
		
		int i = 0;
		for (ClipboardContent cc : vClipboardSnippet) {
			if (clipboardContent.getTimeStamp().before(cc.getTimeStamp())) {
				i++;
			}
		}
		vClipboardSnippet.add(i, clipboardContent);
		vClipboardContent.remove(rowIdx);
		
		setTableData();
		setTableSnippet();
	}
	
	
	
	private void setSearchFieldInFocus() {
		searchField.requestFocusInWindow();
	}

	/**
	 * Other code adds tokens here to make grabClipboard ignore the next clipboard change.
	 */
	public PriorityBlockingQueue<Object> getQueue() {
		return queue;
	}

	/**
	 * Removes the file first, then the list entry, then posts a refresh, which also resets the
	 * remembered row to 0.
	 */
	public synchronized void deleteClipboardHistoryEntry(int rowIndex) {
		if (rowIndex > vClipboardContent.size() || rowIndex < 0) {
			log.trace("RowIndex greater than vClipboardContent or rowIndex greater than 0.");
			return;
		}
		log.trace("Deleting row " + rowIndex + " from history");
		
		// Remove from vector
		ClipboardContent clipboardContent = vClipboardContent.get(rowIndex);
		FileUtil.deleteHistoryFromDisk(clipboardContent);
		vClipboardContent.remove(rowIndex);

		setTableData();

	}

	/**
	 * Deletes the entry at rowIndex of the given table: a snippet when it is the snippet table,
	 * otherwise a history entry.
	 */
	public synchronized void deleteClipboardEntry(JTable table, int rowIndex) {
		if (table != clipboardSnippetTable) {
			deleteClipboardHistoryEntry(rowIndex);
			return;
		}
		FileUtil.deleteHistoryFromDisk(vClipboardSnippet.get(rowIndex));
		vClipboardSnippet.remove(rowIndex);
		setTableSnippet();
	}

	/**
	 * Posts the refresh to the event thread; any throwable during the refresh ends the process
	 * after showing an error.
	 */
	private void setTableData() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					setTableData(vClipboardContent);
				} catch (Throwable t) {
					log.fatal(t.getMessage(), t);
					DialogUtil.showInfoAboutError();
					System.exit(0);
				}
			}
		});
	}
	
	/**
	 * Same as setTableData but for the snippet list and table.
	 */
	private void setTableSnippet() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					setTableSnippet(vClipboardSnippet);
				} catch (Throwable t) {
					log.fatal(t.getMessage(), t);
					DialogUtil.showInfoAboutError();
					System.exit(0);
				}
			}
		});
	}
	
	/**
	 * Hands the list to the model, then selects the first row and resets rowIndex so a later show
	 * does not reselect a row that no longer exists.
	 */
	public synchronized void setTableData(List<ClipboardContent> vClipboardContent) {
		ClipboardHistoryTableModel model = (ClipboardHistoryTableModel) clipboardHistoryTable.getModel();
		model.setTableData(vClipboardContent);

		rowIndex = 0;
		if (clipboardHistoryTable.getRowCount() > 0) {
			clipboardHistoryTable.setRowSelectionInterval(rowIndex, rowIndex);
		}
	}
	
	private synchronized void setTableSnippet(List<ClipboardContent> vClipboardSnippet) {
		ClipboardHistoryTableModel model = (ClipboardHistoryTableModel) clipboardSnippetTable.getModel();
		model.setTableData(vClipboardSnippet);

		// Selection is reset to the first row after every snippet refresh; moveUp and moveDown
		// then select the moved row.
		if (clipboardSnippetTable.getRowCount() > 0) {
			clipboardSnippetTable.setRowSelectionInterval(0, 0);
		}
	}
	

	/**
	 * Files are deleted while iterating, then the list is cleared, so no entry stays on disk
	 * without a list entry.
	 */
	public void deleteAllClipboardHistoryEntries() {
		log.trace("Deleting all entries from history");
		for (ClipboardContent clipboardContent: vClipboardContent) {
			FileUtil.deleteHistoryFromDisk(clipboardContent);
		}
		vClipboardContent.clear();

		setTableData();
	}
	
	/**
	 * Stores the model row before the sorter is removed, then clears the filter and returns to the
	 * history tab so the next show starts unfiltered.
	 */
	public synchronized void setMainFrameHidden() {
		rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
		if (rowIndex < 0) {
			rowIndex = 0;
		}

		setVisible(false);

		// Remove filters
		clipboardHistoryTable.setRowSorter(null);
		searchField.setText("");
		
		tabbedPane.setSelectedIndex(0);

	}

	/**
	 * Saves window size, location and divider position through CPreferences before exiting; every
	 * exit path in the frame comes through here.
	 */
	private final void exitApp() {
		// Save size and location
		Dimension size = getSize();
		Point location = getLocation();

		CPreferences.getInstance().setMainWindowWidth(size.width);
		CPreferences.getInstance().setMainWindowHeight(size.height);
		CPreferences.getInstance().setMainWindowLocationX(location.x);
		CPreferences.getInstance().setMainWindowLocationY(location.y);

		// Save the divider location
		CPreferences.getInstance().setMainDividerLocation(
				splitPane.getDividerLocation());

		// Save preferences
		CPreferences.getInstance().saveToFile();

		System.exit(0);
	}

	/**
	 * Any JIntellitype failure is ignored so that the startup error path in main still reaches
	 * System.exit.
	 */
	private static void cleanGlobalHotkey() {
		try {
			JIntellitype intellitype = JIntellitype.getInstance();
			if (intellitype != null) {
				intellitype.cleanUp();
			}
		} catch (JIntellitypeException e) {

		}
	}
	
	
}
