/*
 * Puts the selected row's content back on the system clipboard and then hides the main window. The
 * row comes from the history table when the first tab is selected and from the snippet table
 * otherwise. A string entry takes priority, then an image, then a file list, and only the first
 * one found is copied. Before each clipboard write, a zero value is added to the main screen's
 * queue. Hiding is always scheduled in the finally block, so the window closes even when nothing
 * was copied or an exception escaped.
 */
package lorronia.gui;

import lorronia.Lorronia;
import lorronia.content.CFileTransferable;
import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.util.DialogUtil;
import lorronia.util.ImageTransferable;
import lorronia.util.TableUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateSystemClipboardListener implements ActionListener {
  static Logger log = LogManager.getLogger(UpdateSystemClipboardListener.class);

  private final JTable clipboardHistoryTable;
  private final Lorronia mainScreen;
  private final JTable clipboardSnippetTable;
  private final JTabbedPane tabbedPane;

  public UpdateSystemClipboardListener(Lorronia mainScreen, JTable clipboardHistoryTable, JTable clipboardSnippetTable, JTabbedPane tabbedPane) {
    this.clipboardHistoryTable = clipboardHistoryTable;
    this.mainScreen = mainScreen;
    this.clipboardSnippetTable = clipboardSnippetTable;
    this.tabbedPane = tabbedPane;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      int rowIndex;
      // Tab index 0 is the history table; any other index uses the snippets table, and the same
      // test is repeated below to read the content.
      if (tabbedPane.getSelectedIndex() == 0) {
        rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);  
      } else {
        rowIndex = TableUtil.getModelSelectedRow(clipboardSnippetTable);
      }

      if (rowIndex > -1) {
        log.trace("Updating clipboard table");

        ClipboardContent clipboardContent;
        if (tabbedPane.getSelectedIndex() == 0) {
          clipboardContent = TableUtil.getClipboardContent(clipboardHistoryTable, rowIndex);
        } else {
          clipboardContent = TableUtil.getClipboardContent(clipboardSnippetTable, rowIndex);
        }

        ClipboardEntry stringEntry = clipboardContent.getClipboardEntry(DataFlavor.stringFlavor);      
        if (stringEntry != null) {          
          String str = (String) stringEntry.getTransferData();
          StringSelection ss = new StringSelection(str);
          // The zero value is queued before setContents, so it is already in the queue when the
          // clipboard changes.
          mainScreen.getQueue().add(BigDecimal.ZERO);
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
          log.trace("New string system clipboard value: "+ss);        
          // Returning here skips the image and file checks, so a row with both text and an image
          // copies only the text.
          return;
        } 

        ClipboardEntry imageEntry = clipboardContent.getClipboardEntry(DataFlavor.imageFlavor);
        if (imageEntry != null) {
          Image image = (Image) imageEntry.getTransferData();
          ImageTransferable imageTransferable = new ImageTransferable(image);
          mainScreen.getQueue().add(BigDecimal.ZERO);
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imageTransferable, null);
          log.trace("New image system clipboard value: "+imageTransferable);        
          return;
        } 
        
        ClipboardEntry fileEntry = clipboardContent.getClipboardEntry(DataFlavor.javaFileListFlavor);
        if (fileEntry != null) {
          List<File> fileList = (List<File>) fileEntry.getTransferData();
          mainScreen.getQueue().add(BigDecimal.ZERO);
          // No return follows, but this is the last flavor checked, so the method still copies at
          // most one entry.
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new CFileTransferable(fileList), null);          
          log.trace("New file system clipboard value: "+fileList);
        } 
        
        if (stringEntry == null && imageEntry == null && fileEntry == null) {
          log.trace("All clipboard null!");
        }

      } else {
        log.warn("rowIndex <= -1");  
      }
    } finally {
      // Deferred to the event dispatch thread so the window is hidden after this action finishes;
      // any failure while hiding is logged as fatal, reported in a dialog, and the application
      // exits with status 0.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            mainScreen.setMainFrameHidden();
          } catch (Throwable t) {
            log.fatal(t.getMessage(), t);
            DialogUtil.showInfoAboutError();
            System.exit(0);
          }
        }
      });                  
    }
  }

}
