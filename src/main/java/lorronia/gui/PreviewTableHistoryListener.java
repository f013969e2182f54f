/*
 * Shows a preview of the clipboard history row that is currently selected, rebuilding the preview
 * panel each time the table's selection changes. The row's content is checked for image, string
 * and file-list entries in that order, and each flavor found clears the panel and puts its own
 * view in, so when several are present the last one found is the one left showing. A text preview
 * adds a wrap-lines checkbox whose state is read from and saved to the shared preferences. If
 * nothing could be shown, the panel is emptied.
 */
package lorronia.gui;

import lorronia.Lorronia;
import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.preference.CPreferences;
import lorronia.util.CConstants;
import lorronia.util.TableUtil;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listener for the history table's selection model; it holds only the table and panel it was built
 * with, plus the main screen.
 */
public class PreviewTableHistoryListener implements ListSelectionListener {
  JTable clipboardHistoryTable = null;
  JPanel previewPanel = null;
  
  static Logger log = LogManager.getLogger(PreviewTableHistoryListener.class);

  /**
   * Used only so the wrap checkbox can hand focus back to the history table.
   */
  private final Lorronia mainScreen;
  
  public PreviewTableHistoryListener(JTable clipboardHistoryTable, JPanel previewPanel, Lorronia mainScreen) {
    this.clipboardHistoryTable = clipboardHistoryTable;
    this.previewPanel = previewPanel;
    this.mainScreen = mainScreen;
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Set by any flavor branch that puts a view in the panel; decides whether the panel is cleared
    // at the end.
    boolean updated = false;
    // Converts the table's selected row to a model index, so sorting or filtering does not change
    // which content is shown; a negative value means no usable selection.
    int rowIndex = TableUtil.getModelSelectedRow(clipboardHistoryTable);
    if (rowIndex > -1) {
      ClipboardContent clipboardContent = TableUtil.getClipboardContent(clipboardHistoryTable, rowIndex);

      ClipboardEntry imageEntry = clipboardContent.getClipboardEntry(DataFlavor.imageFlavor);    
      if (imageEntry != null) {
        updated = true;
        // The transfer data is cast by flavor, so a stored image entry must hold an Image.
        Image image = (Image) imageEntry.getTransferData();
        log.trace("image "+image);
        JScrollPane sp = new JScrollPane(new JLabel(new ImageIcon(image)));
        
        // Each branch clears the panel before adding, which is why a later flavor replaces an
        // earlier one rather than stacking below it.
        previewPanel.removeAll();
        previewPanel.add(sp, "grow");
        previewPanel.repaint();
      }
      
      ClipboardEntry stringEntry = clipboardContent.getClipboardEntry(DataFlavor.stringFlavor);      
      if (stringEntry != null) {
        updated = true;
        String str = (String) stringEntry.getTransferData();
        log.trace("string '"+str+"'");        
        final JTextArea textArea = new JTextArea(str);
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        JScrollPane sp = new JScrollPane(textArea);

        final JCheckBox cbWrapLine = new JCheckBox("Wrap lines");
        cbWrapLine.setMnemonic(KeyEvent.VK_W);
        // The checkbox and the text area both start from the same saved preference, so they agree
        // when the preview opens.
        cbWrapLine.setSelected(CPreferences.getInstance().getPreviewWrapLines());
        textArea.setLineWrap(CPreferences.getInstance().getPreviewWrapLines());
        cbWrapLine.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) { 
            if (cbWrapLine.isSelected()) {
              textArea.setLineWrap(true);  
              CPreferences.getInstance().setPreviewWrapLines(true);
            } else {
              textArea.setLineWrap(false);  
              CPreferences.getInstance().setPreviewWrapLines(false);
            }      
            // After the toggle, focus goes back to the history table so keyboard navigation of the
            // rows continues.
            mainScreen.setClipboardHistoryTableInFocus();
          }
        });
        JPanel textPanel = new JPanel(new MigLayout("fill"));
        textPanel.add(cbWrapLine, "dock north");
        textPanel.add(sp, "grow");
        
        previewPanel.removeAll();
        previewPanel.add(textPanel, "grow");
      }    
      
      ClipboardEntry fileEntry = clipboardContent.getClipboardEntry(DataFlavor.javaFileListFlavor);      
      if (fileEntry != null) {
        updated = true;
        List<File> fileList = (List<File>) fileEntry.getTransferData();
        log.trace("file list "+fileList);
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        JScrollPane sp = new JScrollPane(textArea);
        // Puts the line separator only between entries, so two files a and b give "a", separator,
        // "b" with nothing trailing; an empty list leaves the area blank.
        for (int i = 0; i < fileList.size(); i++) {
          if (i > 0) {
            textArea.append(CConstants.ls);                
          }
          File f = fileList.get(i);
          textArea.append(f.toString());                   
        }
        
        previewPanel.removeAll();
        previewPanel.add(sp, "grow");
      }          
      
      if (imageEntry == null && stringEntry == null && fileEntry == null) {
        log.trace("All clipboard null!");
      }
    } else {
      log.trace("escaping rowIndex = "+rowIndex+" [>-1]");
    }
    // Covers both no selection and a selected row with none of the three flavors, so an old
    // preview is not left on screen.
    if (!updated) { //if nothing is displayed (e.g. when unknown data flavor), then clear the panel
      previewPanel.removeAll();
      previewPanel.repaint();
    }
    // Runs on every path so the layout is recomputed after the panel's children change.
    previewPanel.revalidate();
  }
  

}
