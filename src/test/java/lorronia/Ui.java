/*
 * Test helpers that start the real program through main and act on its Swing frame from the test
 * thread. Reads and clicks go through edt, which runs a callable on the event thread and rethrows
 * what it throws, and waitFor polls such a check until it holds. answer runs on a pool thread, so
 * the test can open a modal dialog, which blocks the thread showing it, while the dialog is found
 * and its buttons clicked.
 */
package lorronia;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** Drives the real program the way a user does: its frame, menus, keys and modal dialogs. */
final class Ui {

	static File historyDir() {
		// Both start and the restore test delete this folder's parent to begin from a known state.
		return new File(System.getProperty("user.home"), "Application Data/Lorronia/history");
	}

	/** Starts the program through main, with an empty data folder unless keepData. */
	static Lorronia start(boolean keepData) throws Exception {
		if (!keepData) {
			delete(historyDir().getParentFile());
		}
		Lorronia.main(new String[0]);
		// The frame is looked up among the open frames until one of the program's class is
		// visible.
		waitFor(() -> frame() != null && frame().isVisible());
		return frame();
	}

	static Lorronia frame() {
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof Lorronia) {
				return (Lorronia) frame;
			}
		}
		return null;
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because a directory is deleted only when empty; failed
				// deletions are ignored.
				delete(child);
			}
		}
		file.delete();
	}

	static <T> T edt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		// An exception from the callable is caught on the event thread and rethrown here, on the
		// caller's thread.
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	static void run(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Waits up to ten seconds for the condition, checked on the event thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 tries 50 ms apart make the ten seconds; a check that throws a RuntimeException
		// counts as not met yet.
		for (int i = 0; i < 200; i++) {
			try {
				if (edt(condition)) {
					return;
				}
			} catch (RuntimeException e) {
				// a list changed under the table: look again
			}
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}

	static void copy(Transferable transferable) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
	}

	static List<String> titles(JTable table) throws Exception {
		return edt(() -> {
			List<String> titles = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				// Column 2 holds each row's title text.
				titles.add((String) table.getValueAt(row, 2));
			}
			return titles;
		});
	}

	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			// A menu's items live in its popup, so getMenuComponents is searched instead of the
			// menu's own children.
			Component[] children = root instanceof JMenu
					? ((JMenu) root).getMenuComponents() : ((Container) root).getComponents();
			for (Component child : children) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
		for (T button : all(root, type)) {
			// The first match in depth-first order wins.
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no " + text);
	}

	static void key(JTable table, int keyCode) {
		// Listeners are called directly on the calling thread, without the event queue, so only
		// key listeners see the press.
		KeyEvent event = new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
		for (java.awt.event.KeyListener listener : table.getKeyListeners()) {
			listener.keyPressed(event);
		}
	}

	static void escape(JComponent root) {
		// Runs the action the root's input maps bind to Escape, as pressing the key would.
		root.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
	}

	/**
	 * Answers the next modal dialog: clicks the buttons named, in order ("Escape" presses Escape),
	 * and yields the texts of its labels.
	 */
	static CompletableFuture<String> answer(String... buttons) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							JDialog dialog = (JDialog) window;
							StringBuilder text = new StringBuilder();
							for (JLabel label : all(dialog, JLabel.class)) {
								text.append(label.getText()).append('\n');
							}
							for (String name : buttons) {
								// Each click runs on the event thread and is waited for, so the
								// buttons are pressed one after another in the order given.
								SwingUtilities.invokeAndWait(() -> {
									if ("Escape".equals(name)) {
										escape(dialog.getRootPane());
									} else {
										button(dialog, AbstractButton.class, name).doClick();
									}
								});
							}
							return text.toString();
						}
					}
					Thread.sleep(50);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// After 200 polls 50 ms apart with no dialog showing, the future fails.
			throw new IllegalStateException("no dialog");
		});
	}
}
