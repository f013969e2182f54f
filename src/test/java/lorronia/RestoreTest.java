/*
 * Checks that history saved by earlier runs comes back at start-up. It writes serialized entries
 * and one PNG-backed image straight into the history folder, adds an unreadable file, starts the
 * program keeping that folder, and checks the two tables. Snippet entries land in the second table
 * and the rest in the first, each newest first.
 */
package lorronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import lorronia.content.ClipboardContent;
import lorronia.util.TableUtil;

import java.awt.Color;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RestoreTest {

	@Test
	void savedEntriesComeBackNewestFirstBySnippetFlagWithImagesAndAnUnreadableFileIsSkipped() throws Exception {
		// Wiping the parent folder and recreating the history folder leaves only the files written
		// below.
		File dir = Ui.historyDir();
		Ui.delete(dir.getParentFile());
		dir.mkdirs();
		long now = System.currentTimeMillis();
		// Saved as the program saves them (an image in its PNG alone), listed out of order.
		for (int i : new int[] { 3, 0, 5, 1, 4, 2, 6 }) {
			ClipboardContent content = new ClipboardContent();
			// Higher i is newer: i = 6 is stamped four minutes ago and i = 0 ten minutes ago, so
			// each expected order runs from the highest i down.
			content.setTimeStamp(new Date(now - 60000 * (10 - i)));
			// The image entry gets no clipboard data, only its PNG, so the 4 by 3 title and the
			// red pixel checked below must come from that file.
			if (i == 4) {
				BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
				image.setRGB(0, 0, Color.RED.getRGB());
				ImageIO.write(image, "png", new File(dir, content.getImageFileName()));
			} else if (i % 2 == 0) {
				content.addClipboardEntry(DataFlavor.javaFileListFlavor, new ArrayList<File>(Arrays.asList(new File("/f" + i))));
				content.setSnippet(true);
			} else {
				content.addClipboardEntry(DataFlavor.stringFlavor, "t" + i);
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, content.getFileName())))) {
				out.writeObject(content);
			}
		}
		Files.write(new File(dir, "20000101_000000_000.dat").toPath(), "not an entry".getBytes());

		// keepData is true, so start leaves the files just written in place.
		Lorronia frame = Ui.start(true);
		List<JTable> tables = Ui.all(frame, JTable.class);
		assertEquals(Arrays.asList("t5", "Image: width = 4 height = 3", "t3", "t1"), Ui.titles(tables.get(0)));
		assertEquals(Arrays.asList("[/f6]", "[/f2]", "[/f0]"), Ui.titles(tables.get(1)));
		BufferedImage image = (BufferedImage) TableUtil.getClipboardContent(tables.get(0), 1)
				.getClipboardEntry(DataFlavor.imageFlavor).getTransferData();
		assertEquals(Color.RED.getRGB(), image.getRGB(0, 0));
		// The unreadable file must be passed over with no dialog left showing.
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
	}
}
