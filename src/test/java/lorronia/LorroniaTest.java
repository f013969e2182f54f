/*
 * Drives the running program end to end through its Swing components and the system clipboard. One
 * window is started once for the class, and its history table, snippet table and tab pane are
 * found by their order. Before each test, the preferences that change behaviour are reset and both
 * tables are emptied. Each test copies content in, waits for the history to show it, acts through
 * buttons, menu items and keys, and checks rows, history files, the clipboard or saved
 * preferences. Ui.answer supplies replies to the dialogs a step opens, and get() on its result
 * gives the dialog text the assertions check.
 */
package lorronia;

import static lorronia.Ui.answer;
import static lorronia.Ui.button;
import static lorronia.Ui.copy;
import static lorronia.Ui.run;
import static lorronia.Ui.titles;
import static lorronia.Ui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorronia.content.CFileTransferable;
import lorronia.preference.CPreferences;
import lorronia.util.CConstants;
import lorronia.util.ImageTransferable;
import lorronia.util.TableUtil;

import com.melloware.jintellitype.JIntellitype;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LorroniaTest {

	static Lorronia frame;
	static JTable history;
	static JTable snippets;
	static JTabbedPane tabs;
	/**
	 * The same singleton the program reads, so settings changed here are the ones the program
	 * sees.
	 */
	static CPreferences preferences = CPreferences.getInstance();

	@BeforeAll
	static void startProgram() throws Exception {
		frame = Ui.start(false);
		List<JTable> tables = Ui.all(frame, JTable.class);
		// The first JTable found is taken as the history and the second as the snippets, so the
		// order Ui.all returns must match the layout.
		history = tables.get(0);
		snippets = tables.get(1);
		tabs = Ui.all(frame, JTabbedPane.class).get(0);
		// The listener takes the clipboard over as it starts: copy until it sees a copy.
		for (int i = 0; i < 20 && history.getRowCount() == 0; i++) {
			copy(new StringSelection("warm-up " + i));
			Thread.sleep(500);
		}
	}

	@BeforeEach
	void clear() throws Exception {
		preferences.setConfirmationDeleteEntry(false);
		preferences.setMoveDuplicateEntryTop(false);
		preferences.setHistorySize(100);
		run(() -> {
			frame.setMainFrameVisible();
			tabs.setSelectedIndex(0);
		});
		frame.deleteAllClipboardHistoryEntries();
		// Confirmation was turned off above, so each Delete key press removes the top snippet
		// without a dialog; the loop repeats until no row is left.
		while (Ui.edt(() -> snippets.getRowCount()) > 0) {
			run(() -> {
				snippets.setRowSelectionInterval(0, 0);
				Ui.key(snippets, KeyEvent.VK_DELETE);
			});
			Thread.sleep(100);
		}
		waitFor(() -> history.getRowCount() == 0);
	}

	/** Copies the texts in another program's way, each waited for as the new top row. */
	static void copyTexts(String... texts) throws Exception {
		for (String text : texts) {
			copy(new StringSelection(text));
			// Waiting for the text as the top row, not just for a larger count, also covers copies
			// that a duplicate rule moves rather than adds.
			waitFor(() -> history.getRowCount() > 0 && text.equals(history.getValueAt(0, 2)));
		}
	}

	static void select(JTable table, int row) throws Exception {
		run(() -> table.setRowSelectionInterval(row, row));
	}

	static void click(Class<? extends javax.swing.AbstractButton> type, String text) throws Exception {
		run(() -> button(frame, type, text).doClick(0));
	}

	static int files(String suffix) {
		// Counts history directory files by suffix: .dat for entries and .png for the images
		// stored beside image entries.
		return Ui.historyDir().list((dir, name) -> name.endsWith(suffix)).length;
	}

	/** The preferences as lorronia.cfg holds them. */
	static Properties savedPreferences() throws Exception {
		Properties saved = new Properties();
		// The property file sits in the parent of the history directory, so this reads what
		// saveToFile wrote rather than the values in memory.
		try (FileInputStream in = new FileInputStream(new File(Ui.historyDir().getParentFile(), "lorronia.cfg"))) {
			saved.load(in);
		}
		return saved;
	}

	static BufferedImage image(Color color) {
		// A 4 by 3 image gives the title "Image: width = 4 height = 3" that the tests expect; only
		// pixel (0, 0) takes the color.
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, color.getRGB());
		return image;
	}

	@Test
	void startShowsTheWindowAndASecondStartSaysSoAndQuits() throws Exception {
		assertEquals("Lorronia", frame.getTitle());
		assertEquals(Arrays.asList("Clipborad", "Snippet"), Arrays.asList(tabs.getTitleAt(0), tabs.getTitleAt(1)));
		assertEquals(5, frame.getJMenuBar().getMenuCount());
		assertEquals(600, frame.getWidth());

		var said = answer("OK");
		// A second start in the same JVM must report that the program is already running and leave
		// exactly one Lorronia frame.
		Lorronia.main(new String[0]);
		assertTrue(said.get().contains("already running"));
		Thread.sleep(300);
		assertEquals(1, Arrays.stream(java.awt.Frame.getFrames()).filter(f -> f instanceof Lorronia).count());
	}

	@Test
	void capturesTextImageAndFileListNewestFirstAndSavesThem() throws Exception {
		copyTexts("captured text");
		copy(new ImageTransferable(image(Color.RED)));
		waitFor(() -> history.getRowCount() == 2);
		copy(new CFileTransferable(Arrays.asList(new File("/tmp/a.txt"))));
		waitFor(() -> history.getRowCount() == 3);

		// Newest first, so the file list, copied last, is row 0. Three entries write three .dat
		// files, but only the image writes a PNG.
		assertEquals(Arrays.asList("[/tmp/a.txt]", "Image: width = 4 height = 3", "captured text"), titles(history));
		assertEquals(3, files(".dat"));
		assertEquals(1, files(".png"));
	}

	@Test
	void duplicatesAreIgnoredOrMovedToTopAndTheSizeCapDeletesTheOldest() throws Exception {
		copyTexts("a", "b");
		// This duplicate is copied without waiting, since it adds no row; the order after "c"
		// shows that it was ignored.
		copy(new StringSelection("a"));
		copyTexts("c");
		assertEquals(Arrays.asList("c", "b", "a"), titles(history));

		preferences.setMoveDuplicateEntryTop(true);
		copyTexts("a");
		// With the option on, the duplicate moves to the top instead of adding a row, so there are
		// still three .dat files.
		assertEquals(Arrays.asList("a", "c", "b"), titles(history));
		assertEquals(3, files(".dat"));

		preferences.setHistorySize(2);
		copyTexts("d");
		// The rows were a, c, b; adding "d" with a cap of 2 drops "c" and "b" together with their
		// files.
		assertEquals(Arrays.asList("d", "a"), titles(history));
		assertEquals(2, files(".dat"));
	}

	@Test
	void previewShowsTextFileListAndImageAndRemembersWrapLines() throws Exception {
		// The preview is the lower part of the first split pane; its first text area or label
		// shows the selected entry.
		JPanel preview = (JPanel) Ui.all(frame, JSplitPane.class).get(0).getBottomComponent();
		copy(new CFileTransferable(Arrays.asList(new File("/x"), new File("/y"))));
		waitFor(() -> history.getRowCount() == 1);
		select(history, 0);
		assertEquals("/x" + CConstants.ls + "/y", Ui.all(preview, JTextArea.class).get(0).getText());

		copy(new ImageTransferable(image(Color.BLUE)));
		waitFor(() -> history.getRowCount() == 2);
		select(history, 0);
		assertTrue(Ui.all(preview, JLabel.class).get(0).getIcon() != null);

		copyTexts("preview text");
		select(history, 0);
		JTextArea text = Ui.all(preview, JTextArea.class).get(0);
		assertEquals("preview text", text.getText());
		boolean wrap = preferences.getPreviewWrapLines();
		run(() -> button(preview, JCheckBox.class, "Wrap lines").doClick(0));
		assertEquals(!wrap, preferences.getPreviewWrapLines());
		assertEquals(!wrap, text.getLineWrap());
	}

	@Test
	void pasteBackPutsTheRowOnTheClipboardWithoutANewRowAndHides() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		copyTexts("one", "two");
		select(history, 1);
		// Escape on the selected row puts "one" back on the clipboard and hides the window; three
		// rows after the next copy show that pasting back added none.
		run(() -> Ui.escape(frame.getRootPane()));
		waitFor(() -> !frame.isVisible() && "one".equals(clipboard.getData(DataFlavor.stringFlavor)));
		copyTexts("three");
		assertEquals(Arrays.asList("three", "two", "one"), titles(history));

		BufferedImage image = image(Color.GREEN);
		copy(new ImageTransferable(image));
		waitFor(() -> history.getRowCount() == 4);
		select(history, 0);
		click(JMenuItem.class, "Move to snippet >");
		waitFor(() -> snippets.getRowCount() == 1);
		run(() -> {
			frame.setMainFrameVisible();
			tabs.setSelectedIndex(1);
			snippets.setRowSelectionInterval(0, 0);
			// A double click (click count 2) on a snippet row pastes it back as well.
			snippets.dispatchEvent(new MouseEvent(snippets, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		waitFor(() -> !frame.isVisible() && clipboard.getData(DataFlavor.imageFlavor) == image);
		copyTexts("four");
		// Three texts plus the image, less the image moved to the snippets, plus "four" make four
		// rows; a row added by the paste-back would make five.
		assertEquals(4, history.getRowCount());
	}

	@Test
	void copyOutExportsTextFileListOrTheImageFile() throws Exception {
		File file = new File("/tmp/b.txt");
		copy(new ImageTransferable(image(Color.RED)));
		waitFor(() -> history.getRowCount() == 1);
		copy(new CFileTransferable(Arrays.asList(file)));
		waitFor(() -> history.getRowCount() == 2);
		copyTexts("out");
		// Rows are newest first, so row 2 is the image; its stored file name is what the export
		// should point to.
		String imageFile = TableUtil.getClipboardContent(history, 2).getImageFileName();

		// A private clipboard keeps the export off the system clipboard that the program watches.
		Clipboard clipboard = new Clipboard("drop target");
		Object[] exported = new Object[3];
		for (int row = 0; row < 3; row++) {
			select(history, row);
			run(() -> history.getTransferHandler().exportToClipboard(history, clipboard, TransferHandler.COPY));
			Transferable contents = clipboard.getContents(null);
			exported[row] = contents.getTransferData(contents.getTransferDataFlavors()[0]);
		}
		assertEquals("out", exported[0]);
		assertEquals(Arrays.asList(file), exported[1]);
		// The image exports as a one-element file list naming its PNG in the history directory,
		// not as picture data.
		assertEquals(Arrays.asList(new File(Ui.historyDir(), imageFile)), exported[2]);
	}

	@Test
	void findFiltersTitlesWithAndWithoutCaseAndEmptyShowsAll() throws Exception {
		JTextField find = Ui.all(frame, JTextField.class).get(0);
		copyTexts("Apple pie", "apple tart", "banana");

		run(() -> find.setText("APPLE"));
		// Matching ignores case by default, so "APPLE" keeps both apple entries, newest first.
		assertEquals(Arrays.asList("apple tart", "Apple pie"), titles(history));
		run(() -> {
			button(frame, JCheckBox.class, "Case sensitive").setSelected(true);
			find.setText("Apple");
		});
		assertEquals(Arrays.asList("Apple pie"), titles(history));
		run(() -> find.setText(""));
		assertEquals(3, history.getRowCount());
	}

	@Test
	void deleteRemovesTheSelectedEntryOfEitherTableAfterConfirmation() throws Exception {
		copyTexts("s1", "s2", "h1", "h2");
		for (int i = 0; i < 2; i++) {
			// The history reads h2, h1, s2, s1, so row 2 is "s2" on the first pass and "s1" on the
			// second, after the first move shifts the rows.
			select(history, 2);
			click(JMenuItem.class, "Move to snippet >");
			int moved = i + 1;
			waitFor(() -> snippets.getRowCount() == moved);
		}
		assertEquals(Arrays.asList("s2", "s1"), titles(snippets));
		String s1File = TableUtil.getClipboardContent(snippets, 1).getFileName();

		preferences.setConfirmationDeleteEntry(true);
		select(snippets, 1);
		var said = answer("Yes");
		run(() -> Ui.key(snippets, KeyEvent.VK_DELETE));
		assertTrue(said.get().contains("delete the selected entry"));
		waitFor(() -> snippets.getRowCount() == 1);
		assertEquals(Arrays.asList("h2", "h1"), titles(history));
		assertEquals(Arrays.asList("s2"), titles(snippets));
		assertFalse(new File(Ui.historyDir(), s1File).exists());

		select(history, 0);
		// Ticking the checkbox before Yes turns the confirmation off and saves it at once, as the
		// read-back of lorronia.cfg shows.
		answer("Do not show this dialog again", "Yes");
		click(JMenuItem.class, "Delete");
		waitFor(() -> history.getRowCount() == 1);
		assertEquals(Arrays.asList("h1"), titles(history));
		assertEquals("false", savedPreferences().getProperty("ConfirmationDeleteEntry"));

		run(() -> history.clearSelection());
		said = answer("OK");
		click(JMenuItem.class, "Delete");
		assertTrue(said.get().contains("Please select row"));
	}

	@Test
	void deleteAllEmptiesTheHistoryAndKeepsSnippets() throws Exception {
		copyTexts("kept", "gone", "gone too");
		select(history, 2);
		click(JMenuItem.class, "Move to snippet >");
		waitFor(() -> snippets.getRowCount() == 1);

		answer("Yes");
		click(JMenuItem.class, "Delete All");
		waitFor(() -> history.getRowCount() == 0);
		assertEquals(Arrays.asList("kept"), titles(snippets));
		// Delete All removes the entries' files too; the one .dat file left belongs to the
		// snippet.
		assertEquals(1, files(".dat"));
	}

	@Test
	void snippetsMoveToAndFromByTimeStampAndUpAndDownWithinBounds() throws Exception {
		String a = "Image: width = 4 height = 3";
		copy(new ImageTransferable(image(Color.RED)));
		waitFor(() -> history.getRowCount() == 1);
		copyTexts("b", "c", "d");
		select(history, 2);
		click(JMenuItem.class, "Move to snippet >");
		waitFor(() -> snippets.getRowCount() == 1);
		select(history, 2);
		click(JMenuItem.class, "Move to snippet >");
		waitFor(() -> snippets.getRowCount() == 2);
		// Snippets are ordered by time stamp, newest first, so "b" sits above the older image even
		// though the image moved in later.
		assertEquals(Arrays.asList("b", a), titles(snippets));
		assertEquals(Arrays.asList("d", "c"), titles(history));

		select(snippets, 1);
		// Two quick clicks: the second finds the moved row at the top.
		var said = answer("OK");
		run(() -> {
			button(frame, JButton.class, "Move up").doClick(0);
			button(frame, JButton.class, "Move up").doClick(0);
		});
		assertTrue(said.get().contains("first line"));
		waitFor(() -> a.equals(snippets.getValueAt(0, 2)) && snippets.getSelectedRow() == 0);
		click(JButton.class, "Move down");
		waitFor(() -> "b".equals(snippets.getValueAt(0, 2)) && snippets.getSelectedRow() == 1);
		said = answer("OK");
		click(JButton.class, "Move down");
		assertTrue(said.get().contains("last line"));
		// The text that took the image's time stamp and back left no PNG of it.
		assertEquals(1, files(".png"));

		select(snippets, 0);
		click(JMenuItem.class, "Move from snippet <");
		waitFor(() -> history.getRowCount() == 3);
		assertEquals(Arrays.asList("d", "c", "b"), titles(history));
		assertEquals(Arrays.asList(a), titles(snippets));
	}

	@Test
	void preferencesOkSavesAndRegistersTheHotKeyCancelAndEscapeChangeNothing() throws Exception {
		boolean alt = preferences.getHotKeyAlt();
		// Cancel after ticking Shift and Escape after ticking Alt must both leave the preferences
		// as they were; the Alt flag is the one checked.
		var said = answer("Shift", "Cancel");
		click(JMenuItem.class, "Preferences");
		said.get();
		said = answer("Alt", "Escape");
		click(JMenuItem.class, "Preferences");
		said.get();
		assertEquals(alt, preferences.getHotKeyAlt());

		preferences.setHotKeyCtrl(true);
		preferences.setHotKeyShift(false);
		preferences.setHotKeyWin(false);
		preferences.setHotKeyChar('K');
		// Starting from Ctrl with 'K' alone, ticking Alt in the dialog gives Ctrl+Alt+K.
		preferences.setHotKeyAlt(false);
		said = answer("Alt", "OK");
		click(JMenuItem.class, "Preferences");
		said.get();
		assertEquals("true", savedPreferences().getProperty("HotKeyAlt"));

		run(() -> frame.setMainFrameHidden());
		// Mask 2, Ctrl alone, was the hot key before the dialog and must no longer show the
		// window, while mask 3, Ctrl plus Alt, must.
		JIntellitype.getInstance().press(2, 'K');
		Thread.sleep(300);
		assertFalse(frame.isVisible());
		JIntellitype.getInstance().press(3, 'K');
		waitFor(() -> frame.isVisible());
	}

	@Test
	void hotKeyMaskSumsCtrlAltShiftWinAndDotIsItsKeyCode() throws Exception {
		preferences.setHotKeyCtrl(true);
		preferences.setHotKeyAlt(false);
		preferences.setHotKeyShift(true);
		preferences.setHotKeyWin(false);
		preferences.setHotKeyChar('Q');
		// addGlobalHotkey rereads the preferences; Ctrl counts 2 and Shift 4 in the mask, so
		// Ctrl+Shift+Q is pressed as 6.
		frame.addGlobalHotkey();
		run(() -> frame.setMainFrameHidden());
		JIntellitype.getInstance().press(6, 'Q');
		waitFor(() -> frame.isVisible());

		preferences.setHotKeyCtrl(false);
		preferences.setHotKeyAlt(true);
		preferences.setHotKeyShift(false);
		preferences.setHotKeyWin(true);
		preferences.setHotKeyChar('.');
		frame.addGlobalHotkey();
		run(() -> frame.setMainFrameHidden());
		// Alt counts 1 and Win 8, summing to 9, and '.' is expected under key code 190 rather than
		// its char value.
		JIntellitype.getInstance().press(9, 190);
		waitFor(() -> frame.isVisible());
	}

	@Test
	void helpChecksForUpdateAndAboutShowsTheVersion() throws Exception {
		String[] version = { "27.01.05" };
		// Port 0 lets the system pick a free port, which is read back below to build the version
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = version[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("lorronia.versionUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt");
		try {
			var said = answer("No");
			click(JMenuItem.class, "Check for update");
			assertTrue(said.get().contains("new version"));

			// This second answer is the version About reports; a date equal to the current one is
			// not after it, so the check says the newest version is installed.
			version[0] = "26.12.18";
			said = answer("OK");
			click(JMenuItem.class, "Check for update");
			assertTrue(said.get().contains("newest version"));
		} finally {
			server.stop(0);
		}
		var said = answer("OK");
		// With the server stopped the check fails, and because the menu check is not quiet, the
		// error dialog appears.
		click(JMenuItem.class, "Check for update");
		assertTrue(said.get().contains("error"));

		said = answer("Escape");
		click(JMenuItem.class, "About");
		assertTrue(said.get().contains("Lorronia 26.12.18"));
	}
}
